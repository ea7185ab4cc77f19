package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.FlowCollector

/** Collector body for [CollectStatusFlow]; passes each non-null emission to the activity. */
internal class PushStatusFlowCollector(private val activity: PackDetailReceivePushActivity) : FlowCollector<PackEvent.PackInfoEvent?> {
    override suspend fun emit(value: PackEvent.PackInfoEvent?) = handleStatus(value)

    private suspend fun handleStatus(event: PackEvent.PackInfoEvent?) {
        // Null emissions are dropped, so onDetailState only ever receives a non-null event.
        if (event == null) return
        activity.onDetailState(event)
    }
}
