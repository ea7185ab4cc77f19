package com.bratelio.sticker.moudle.detail

/** Collects the pack-detail view model's pack-info events. */
internal class CollectStatusFlow(private val activity: PackDetailReceivePushActivity) {
    /**
     * Suspends until the flow completes or the calling coroutine is cancelled.
     */
    suspend fun run() {
        activity.viewModel
            .packInfoFlow()
            .collect(PushStatusFlowCollector(activity))
    }
}
