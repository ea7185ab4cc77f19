/*
 * Forwards each simulated-dialog state a flow emits, together with the activity given at
 * construction, to PackDetail2Activity.handleDialogActionStatic, one at a time and in emission
 * order.
 */
package com.bratelio.sticker.moudle.detail

import app.sticker2.SimulateDialog
import kotlinx.coroutines.flow.FlowCollector

internal class SimulateFlowCollector(private val activity: PackDetail2Activity) : FlowCollector<SimulateDialog.SimulateState?> {
    override suspend fun emit(value: SimulateDialog.SimulateState?) {
        applyItem(value)
    }

    /**
     * Null states are ignored; only non-null states are passed to handleDialogActionStatic.
     */
    private suspend fun applyItem(item: SimulateDialog.SimulateState?) {
        item?.let { PackDetail2Activity.handleDialogActionStatic(activity, it) }
    }
}
