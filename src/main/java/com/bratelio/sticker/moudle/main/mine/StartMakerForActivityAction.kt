/*
 * Callable starting the maker for the held activity via ToolsMakerProcess; a null activity or one
 * that is not a FragmentActivity is passed on as null.
 */
package com.bratelio.sticker.moudle.main.mine

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess

class StartMakerForActivityAction(private val activity: Activity?) : () -> Unit {
    override fun invoke() {
        val process = ToolsMakerProcess.getInstance()
        process.startMakerForActivity(activity as? FragmentActivity, "MineSticker")
    }
}
