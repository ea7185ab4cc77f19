/*
 * Callable that starts the maker through ToolsMakerProcess for the held activity with MineSticker;
 * null does nothing.
 */
package com.bratelio.sticker.moudle.main.mine

import android.app.Activity
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess

class StartMakerAction(private val activity: Activity?) : () -> Unit {
    override fun invoke() {
        activity?.let { process->
            ToolsMakerProcess.getInstance().startMaker(process, "MineSticker")
        }
    }
}
