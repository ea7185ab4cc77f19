package com.bratelio.sticker.moudle.detail

import DetailState
import kotlinx.coroutines.flow.FlowCollector

internal class StateFlowCollector(private val activity: PackDetail2Activity) : FlowCollector<DetailState.StateInfo> {
    override suspend fun emit(value: DetailState.StateInfo) {
        applyState(value)
    }

    /**
     * For each state, handleStateInfo runs first and refreshStateUi second, both with the same
     * value.
     */
    private suspend fun applyState(state: DetailState.StateInfo) {
        PackDetail2Activity.handleStateInfo(activity, state)
        PackDetail2Activity.refreshStateUi(activity, state)
    }
}
