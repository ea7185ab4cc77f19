/*
 * Binds a pack card that shows up to five medium-size thumbnails, one per image view, in list
 * order.
 */
package app.ui.packitems

import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.bratelio.sticker.R
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.StringUtils

class FivePackItemView : PackItemView(R.layout.item_pack_five) {
    override fun bindContent(view: View, pack: OnlineStickerPack) {
        val images = listOf<SimpleDraweeView>(
            view.findViewById<SimpleDraweeView>(R.id.img_1),
            view.findViewById<SimpleDraweeView>(R.id.img_2),
            view.findViewById<SimpleDraweeView>(R.id.img_3),
            view.findViewById<SimpleDraweeView>(R.id.img_4),
            view.findViewById<SimpleDraweeView>(R.id.img_5)
        )

        pack.getThumbWithSize(OnlineStickerPack.ThumbSize.MEDIUM).let { thumbs ->
            images.forEachIndexed { index, imageView ->
                val thumb = thumbs.getOrNull(index)
                // Slot index matches thumbnail index. With three thumbnails, img_4 and img_5
                // become INVISIBLE but still hold their space, so the row layout stays the same.
                imageView.visibility = if (StringUtils.isEmpty(thumb)) View.INVISIBLE else View.VISIBLE
                if (!StringUtils.isEmpty(thumb)) {
                    // Loads a center-cropped image, with the sticker placeholder drawable shown
                    // until it arrives.
                    ImageLoadUtils.loadCenterCropUrlWithSize(imageView, thumb, R.drawable.sticker_placeholder, 4)
                }
            }
        }
    }
}
