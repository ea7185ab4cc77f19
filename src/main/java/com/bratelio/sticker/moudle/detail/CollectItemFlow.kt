package com.bratelio.sticker.moudle.detail

/** Collects the pack-detail view model's list state. */
internal class CollectItemFlow(private val activity: PackDetailReceivePushActivity) {
    /**
     * Suspends until the flow completes or the calling coroutine is cancelled.
     */
    suspend fun run() {
        activity.viewModel
            .packListStateFlow()
            .collect(PushItemFlowCollector(activity))
    }
}
