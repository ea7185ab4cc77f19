package com.bratelio.sticker.moudle.detail

/** Collects the pack-detail view model's sticker update events. */
internal class CollectPayloadFlow(private val activity: PackDetailReceivePushActivity) {
    /**
     * Suspends until the flow completes or the calling coroutine is cancelled.
     */
    suspend fun run() {
        activity.viewModel
            .stickersUpdatedFlow()
            .collect(PayloadFlowCollector(activity))
    }
}
