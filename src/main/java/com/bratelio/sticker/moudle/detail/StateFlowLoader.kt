/*
 * Collects the view model's action events into a StateFlowCollector, suspending while collection
 * runs.
 */
package com.bratelio.sticker.moudle.detail

internal class StateFlowLoader(private val activity: PackDetail2Activity) {
    suspend fun load() {
        PackDetail2Activity.getViewModelStatic(activity).getActionEvents().collect(StateFlowCollector(activity))
    }
}
