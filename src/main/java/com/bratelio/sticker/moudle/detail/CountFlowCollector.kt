package com.bratelio.sticker.moudle.detail

import DetailState
import kotlinx.coroutines.flow.FlowCollector

internal class CountFlowCollector(private val activity: PackDetail2Activity) : FlowCollector<DetailState.CountInfo> {
    override suspend fun emit(value: DetailState.CountInfo) {
        applyCount(value)
    }

    /**
     * Every CountInfo emission is forwarded unchanged, with no filtering or deduplication here.
     */
    private suspend fun applyCount(count: DetailState.CountInfo) {
        PackDetail2Activity.handleDownloadStateStatic(activity, count)
    }
}
