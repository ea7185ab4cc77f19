/*
 * Behaves the same as RewardLoadFailedNotifier: it dismisses the activity's progress, then shows a
 * short toast asking to retry.
 */
package com.bratelio.sticker.moudle.detail

import core.AppContext
import com.bratelio.sticker.utils.ToastUtils

class RewardLoadFailedRetry(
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
