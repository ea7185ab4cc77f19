/*
 * Collects the view model's report-pack flow and passes each emission to FinishOnDetachCollector,
 * which may finish the activity.
 */
package com.bratelio.sticker.moudle.detail

import ui.sendshare.SendShareDialog

internal class ObserveFinishCoroutine(
    private val activity: PackDetailReceivePushActivity,
    private val dialog: SendShareDialog,
) {
    suspend fun run() {
        activity.viewModel.reportPackFlow()
            .collect(FinishOnDetachCollector(dialog, activity))
    }
}
