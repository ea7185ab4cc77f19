/*
 * Forwards each download event to the activity, calling onUploadStatusChanged and then
 * onUploadUiState with the same event.
 */
package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.FlowCollector
import com.bratelio.sticker.moudle.detail.DownloadEvent

class PackListFlowCollector(
    private val activity: PackDetailReceivePushActivity
) : FlowCollector<DownloadEvent> {
    override suspend fun emit(value: DownloadEvent) {
        activity.onUploadStatusChanged(value)
        activity.onUploadUiState(value)
    }
}
