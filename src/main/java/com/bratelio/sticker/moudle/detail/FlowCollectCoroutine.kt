/*
 * Collects the detail view model's finish event and closes PackDetail2Activity on each emission;
 * execute stays suspended for as long as that flow is collected.
 */
package com.bratelio.sticker.moudle.detail

import com.bratelio.sticker.utils.ActivityUtils
import kotlinx.coroutines.flow.FlowCollector
import ui.sendshare.SendShareDialog

internal class FlowCollectCoroutine(
    private val dialog: SendShareDialog,
    private val activity: PackDetail2Activity
) {
    suspend fun execute() {
        PackDetail2Activity.getViewModelStatic(activity).finishEvent().collect(ActivityFinisher(dialog, activity))
    }

    private class ActivityFinisher(
        private val dialog: SendShareDialog,
        private val activity: PackDetail2Activity
    ) : FlowCollector<Unit> {
        override suspend fun emit(value: Unit) {
            // The activity is finished only while ActivityUtils does not report the dialog's
            // activity as gone.
            if (!ActivityUtils.isActivityGone(dialog.activity)) activity.finish()
        }
    }
}
