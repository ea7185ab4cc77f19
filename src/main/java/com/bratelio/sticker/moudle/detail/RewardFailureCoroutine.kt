/*
 * Handles a failed reward video load: calls PackDetail2Activity.showProgressDelayed on the
 * activity, then shows a short retry toast using the application context.
 */
package com.bratelio.sticker.moudle.detail

import com.bratelio.sticker.utils.ToastUtils
import core.AppContext

internal class RewardFailureCoroutine(private val activity: PackDetail2Activity) {
    fun execute() {
        PackDetail2Activity.showProgressDelayed(activity)
        ToastUtils.showShortToast(
            AppContext.getContext(),
            "Load Reward Video failed, Please try again!"
        )
    }
}
