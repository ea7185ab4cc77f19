/*
 * Callable starting the maker with a null draft and MineSticker; the activity must be non-null or
 * !! throws.
 */
package com.bratelio.sticker.moudle.main.mine

import android.app.Activity
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess

class StartMakerWithDraftAction(private val activity: Activity?) : () -> Unit {
    override fun invoke() {
        val process = ToolsMakerProcess.getInstance()
        process.startMakerWithDraft(activity!!, null, "MineSticker")
    }
}
