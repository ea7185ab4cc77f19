package com.bratelio.sticker.moudle.detail

/** Collects the pack-detail view model's dialog text. */
internal class CollectTextFlow(private val activity: PackDetailReceivePushActivity) {
    /**
     * Suspends until the flow completes or the calling coroutine is cancelled.
     */
    suspend fun run() {
        activity.viewModel
            .downloadTextFlow()
            .collect(TextFlowCollector(activity))
    }
}
