package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.FlowCollector

/** Collector body for [CollectItemFlow]; passes each emission to the activity. */
internal class PushItemFlowCollector(private val activity: PackDetailReceivePushActivity) : FlowCollector<PackListState> {
    override suspend fun emit(value: PackListState) = handleItem(value)

    private suspend fun handleItem(state: PackListState) {
        // States arrive one at a time, unchanged and in emission order.
        activity.onStickerListState(state)
    }
}
