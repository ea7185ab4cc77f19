package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.FlowCollector
import com.bratelio.sticker.moudle.detail.PackFlags

class PushUpdateFlowCollector(
    private val activity: PackDetailReceivePushActivity
) : FlowCollector<PackFlags> {
    /**
     * Forwards every operation state value to the activity, unfiltered and in order.
     */
    override suspend fun emit(value: PackFlags) {
        activity.onOperationStateChanged(value)
    }
}
