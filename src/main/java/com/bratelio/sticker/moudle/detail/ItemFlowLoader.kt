/*
 * Collects the view model's item flow into a SimulateFlowCollector, suspending while collection
 * runs.
 */
package com.bratelio.sticker.moudle.detail

internal class ItemFlowLoader(private val activity: PackDetail2Activity) {
    suspend fun load() {
        PackDetail2Activity.getViewModelStatic(activity).itemFlow().collect(SimulateFlowCollector(activity))
    }
}
