/*
 * Same as the direct action but adds flag 512 to the gallery request; the logged event is
 * identical, so analytics cannot tell the two apart.
 */
package com.bratelio.sticker.moudle.maker.kit

import app.analytics2.Analytics
import androidx.fragment.app.FragmentActivity
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess

internal class CreateStickerSuspendAction(private val activity: FragmentActivity?) {
    suspend operator fun invoke() {
        Analytics.logEvent("Main_Make_Action_Click", hashMapOf("portal" to "CreateSticker"))

        activity ?: return
        ToolsMakerProcess.create().addFlags(128).addFlags(512)
            .showGallery(activity.supportFragmentManager, "Make")
    }
}
