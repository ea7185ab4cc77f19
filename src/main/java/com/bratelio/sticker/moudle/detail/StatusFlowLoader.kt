/*
 * Collects the view model's status flow into a StatusFlowCollector, suspending while collection
 * runs.
 */
package com.bratelio.sticker.moudle.detail

internal class StatusFlowLoader(private val activity: PackDetail2Activity) {
    suspend fun load() {
        PackDetail2Activity.getViewModelStatic(activity).statusFlow().collect(StatusFlowCollector(activity))
    }
}
