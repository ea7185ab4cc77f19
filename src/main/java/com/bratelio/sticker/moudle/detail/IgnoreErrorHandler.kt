package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.FlowCollector

internal class IgnoreErrorHandler {
    /**
     * Emits nothing, so the flow completes quietly after an upstream error.
     */
    suspend fun invoke(collector: FlowCollector<UploadState>, e: Throwable) {
        // Errors from the upload flow are dropped.
    }
}
