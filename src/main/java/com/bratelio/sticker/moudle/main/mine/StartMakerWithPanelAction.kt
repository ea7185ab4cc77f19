/*
 * Callable that calls ToolsMakerProcess.startMakerWithPanel with MineSticker; the activity must be
 * non-null, as !! throws otherwise.
 */
package com.bratelio.sticker.moudle.main.mine

import android.app.Activity
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess

class StartMakerWithPanelAction(private val activity: Activity?) : () -> Unit {
    override fun invoke() {
        val process = ToolsMakerProcess.getInstance()
        process.startMakerWithPanel(activity!!, "MineSticker")
    }
}
