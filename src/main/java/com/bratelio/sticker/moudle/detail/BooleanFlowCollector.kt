package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.FlowCollector

/** Collector body for [CollectBooleanFlow]; passes each emission to the activity. */
internal class BooleanFlowCollector(private val activity: PackDetailReceivePushActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) = handleFlag(value)

    private suspend fun handleFlag(flag: Boolean) {
        // Every emission is forwarded, including repeated values; nothing is filtered here.
        activity.onActionLabelChanged(flag)
    }
}
