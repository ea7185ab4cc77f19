/*
 * Passes each download event from a flow to the activity twice: first to its state-info handler,
 * then to its UI refresh for the same event.
 */
package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.FlowCollector

internal class StateFlowCollector(private val activity: PackDetail2Activity) : FlowCollector<PackEvent.DownloadEvent> {
    override suspend fun emit(value: PackEvent.DownloadEvent) {
        applyState(value)
    }

    private suspend fun applyState(state: PackEvent.DownloadEvent) {
        PackDetail2Activity.handleStateInfo(activity, state)
        PackDetail2Activity.refreshStateUi(activity, state)
    }
}
