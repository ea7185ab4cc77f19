package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.FlowCollector

/** Passes each save event to the activity. */
internal class PushResultFlowCollector(private val activity: PackDetailReceivePushActivity) : FlowCollector<PackEvent.SaveEvent> {
    override suspend fun emit(value: PackEvent.SaveEvent) = handleResult(value)

    private suspend fun handleResult(event: PackEvent.SaveEvent) {
        // Each save event is forwarded unchanged, in the order the flow emits them.
        activity.onDownloadState(event)
    }
}
