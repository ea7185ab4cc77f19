/*
 * When a reward video fails to load, dismisses the activity's progress and shows a short toast
 * asking the user to retry.
 */
package com.bratelio.sticker.moudle.detail

import core.AppContext
import com.bratelio.sticker.utils.ToastUtils

class RewardLoadFailedNotifier(
    private val activity: PackDetailReceivePushActivity
) {
    operator fun invoke() {
        activity.onDismissProgress()
        ToastUtils.showShortToast(
            AppContext.getContext(),
            "Load Reward Video failed, Please try again!"
        )
    }
}
