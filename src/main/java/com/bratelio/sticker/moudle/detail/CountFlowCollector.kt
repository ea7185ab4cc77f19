/*
 * Receives save events from a flow and passes each one, in order, to the activity's download-state
 * handler together with the activity.
 */
package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.FlowCollector

internal class CountFlowCollector(private val activity: PackDetail2Activity) : FlowCollector<PackEvent.SaveEvent> {
    override suspend fun emit(value: PackEvent.SaveEvent) {
        applyCount(value)
    }

    private suspend fun applyCount(count: PackEvent.SaveEvent) {
        PackDetail2Activity.handleDownloadStateStatic(activity, count)
    }
}
