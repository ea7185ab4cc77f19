/*
 * Logs a CreateSticker click, then, if an activity exists, opens the maker gallery with flag 128
 * on its fragment manager under the tag Make.
 */
package com.bratelio.sticker.moudle.maker.kit

import app.analytics2.Analytics
import androidx.fragment.app.FragmentActivity
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess

internal class CreateStickerDirectAction(private val activity: FragmentActivity?) {
    suspend operator fun invoke() {
        Analytics.logEvent("Main_Make_Action_Click", hashMapOf("portal" to "CreateSticker"))

        activity ?: return
        ToolsMakerProcess.create().addFlags(128)
            .showGallery(activity.supportFragmentManager, "Make")
    }
}
