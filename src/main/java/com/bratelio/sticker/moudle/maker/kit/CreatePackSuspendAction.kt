/*
 * Logs a click with portal CreatePack and sets the tab's header new flag to true, then opens the
 * pack maker from MainMake and clears new-sticker marks.
 */
package com.bratelio.sticker.moudle.maker.kit

import app.analytics2.Analytics
import androidx.fragment.app.FragmentActivity
import com.bratelio.sticker.pack.update.ui.MakePackActivity
import app.sticker2.LocalStickerHelper
import androidx.compose.runtime.MutableState
import app.storage.PreferenceStore

internal class CreatePackSuspendAction(private val activity: FragmentActivity?,
        private val tab: MutableState<Boolean>) {
    suspend operator fun invoke() {
        Analytics.logEvent("Main_Make_Action_Click", hashMapOf("portal" to "CreatePack"))

        val store = PreferenceStore.getInstance()
        store?.getBoolean("key_make_create_pack_show_new", true)
        KitCenterHeader.setNewFlagState(tab, true)

        // Without an activity, only the event and the flag update take effect.
        activity ?: return
        MakePackActivity.launcher.start(activity, "MainMake")
        LocalStickerHelper.clearNewStickerMarks()
    }
}
