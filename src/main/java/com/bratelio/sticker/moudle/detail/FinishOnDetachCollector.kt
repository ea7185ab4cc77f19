/*
 * Flow collector that finishes the activity on each emission, as long as the share dialog's
 * activity is not reported gone.
 */
package com.bratelio.sticker.moudle.detail

import com.bratelio.sticker.utils.ActivityUtils
import kotlinx.coroutines.flow.FlowCollector
import ui.sendshare.SendShareDialog

internal class FinishOnDetachCollector(
    private val dialog: SendShareDialog,
    private val activity: PackDetailReceivePushActivity,
) : kotlinx.coroutines.flow.FlowCollector<kotlin.Unit> {
    suspend fun finishIfDetached(value: Unit) {
        // The emitted Unit carries no data, so only this activity check decides whether to finish.
        if (!ActivityUtils.isActivityGone(dialog.activity)) {
            activity.finish()
        }
    }

    override suspend fun emit(value: Unit) {
        finishIfDetached(value)
    }
}
