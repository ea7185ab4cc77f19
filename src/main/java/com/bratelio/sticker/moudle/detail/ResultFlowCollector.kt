/*
 * Forwards each non-null pack info event from a collected flow to the activity's handler, and
 * ignores null emissions.
 */
package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.FlowCollector

internal class ResultFlowCollector(
    private val activity: PackDetail2Activity
) : FlowCollector<PackEvent.PackInfoEvent?> {
    override suspend fun emit(value: PackEvent.PackInfoEvent?) {
        handleEvent(value)
    }

    private fun handleEvent(event: PackEvent.PackInfoEvent?) {
        if (event == null) return
        handlePackInfo(activity, event)
    }
}
