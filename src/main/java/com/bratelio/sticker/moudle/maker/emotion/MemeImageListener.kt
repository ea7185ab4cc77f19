package com.bratelio.sticker.moudle.maker.emotion

import android.graphics.drawable.Animatable
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo

/**
 * Follows the loading of an item's meme image: once it is shown, the preview remembers its
 * source and the item's caption comes back (saving is allowed again).
 */
class MemeImageListener(
    private val preview: SimpleDraweeView,
    private val source: Uri,
    private val index: Int,
    private val fragment: EmotionEditorFragment
) : BaseControllerListener<ImageInfo>() {

    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
        preview.tag = source
        val activity = fragment.activity ?: return
        ViewModelProvider(activity)[EmotionViewModel::class.java].updateToggle(index, true)
    }
}
