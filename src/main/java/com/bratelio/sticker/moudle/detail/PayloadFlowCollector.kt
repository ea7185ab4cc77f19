package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.FlowCollector

/** Collector body for [CollectPayloadFlow]; passes each emission's payload to the activity. */
internal class PayloadFlowCollector(private val activity: PackDetailReceivePushActivity) : FlowCollector<PackEvent.StickersUpdated> {
    override suspend fun emit(value: PackEvent.StickersUpdated) = handlePayload(value)

    private suspend fun handlePayload(event: PackEvent.StickersUpdated) {
        // Only the payload is passed on; the activity is not given the event wrapper.
        activity.onStickerListUpdated(event.payload)
    }
}
