/*
 * Collects the view model's download events into a CountFlowCollector, suspending while collection
 * runs.
 */
package com.bratelio.sticker.moudle.detail

internal class CountFlowLoader(private val activity: PackDetail2Activity) {
    suspend fun load() {
        PackDetail2Activity.getViewModelStatic(activity).getDownloadEvents().collect(CountFlowCollector(activity))
    }
}
