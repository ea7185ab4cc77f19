/*
 * Collects the view model's lock flow into a LockFlowCollector, suspending while collection runs.
 */
package com.bratelio.sticker.moudle.detail

internal class LockFlowLoader(private val activity: PackDetail2Activity) {
    suspend fun load() {
        PackDetail2Activity.getViewModelStatic(activity).lockFlow().collect(LockFlowCollector(activity))
    }
}
