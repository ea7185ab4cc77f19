/*
 * Runs the activity's delayed progress step, then shows a short debug toast saying the reward
 * video failed.
 */
package com.bratelio.sticker.moudle.detail

import core.AppContext
import com.bratelio.sticker.utils.DebugToast

internal class RewardFailedTask(private val activity: PackDetail2Activity) {
    fun execute() {
        PackDetail2Activity.showProgressDelayed(activity)
        DebugToast.showShortToast(AppContext.getContext(), "Load Reward Video failed, Please try again!")
    }
}
