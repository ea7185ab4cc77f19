package com.bratelio.sticker.moudle.detail

import app.sticker2.SimulateDialog
import kotlinx.coroutines.flow.FlowCollector

/** Collector body for [CollectEventFlow]; passes each non-null emission to the activity. */
internal class EventFlowCollector(private val activity: PackDetailReceivePushActivity) : FlowCollector<SimulateDialog.SimulateState?> {
    override suspend fun emit(value: SimulateDialog.SimulateState?) = handleEvent(value)

    private suspend fun handleEvent(state: SimulateDialog.SimulateState?) {
        // Null states are skipped, so onDialogState is only called with a non-null state.
        if (state != null) {
            activity.onDialogState(state)
        }
    }
}
