package com.bratelio.sticker.moudle.detail

/** Collects the pack-detail view model's action-label flag events. */
internal class CollectBooleanFlow(private val activity: PackDetailReceivePushActivity) {
    /**
     * Suspends until the flow completes or the calling coroutine is cancelled.
     */
    suspend fun run() {
        activity.viewModel
            .actionLabelFlow()
            .collect(BooleanFlowCollector(activity))
    }
}
