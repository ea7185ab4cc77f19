package com.bratelio.sticker.moudle.detail

/** Collects the pack-detail view model's simulate-dialog states. */
internal class CollectEventFlow(private val activity: PackDetailReceivePushActivity) {
    /**
     * Suspends until the flow completes or the calling coroutine is cancelled.
     */
    suspend fun run() {
        activity.viewModel
            .dialogStateFlow
            .collect(EventFlowCollector(activity))
    }
}
