/*
 * Receives operation states from a flow and hands each one to the activity's operation-state
 * handler, so the activity sees them in emission order.
 */
package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.FlowCollector

internal class StatusFlowCollector(private val activity: PackDetail2Activity) : FlowCollector<DetailState.OperationState> {
    override suspend fun emit(value: DetailState.OperationState) {
        applyStatus(value)
    }

    private suspend fun applyStatus(status: DetailState.OperationState) {
        PackDetail2Activity.onOperationStateStatic(activity, status)
    }
}
