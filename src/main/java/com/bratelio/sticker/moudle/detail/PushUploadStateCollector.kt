package com.bratelio.sticker.moudle.detail

import com.bratelio.sticker.R
import com.bratelio.sticker.utils.DebugToast
import core.AppContext
import kotlinx.coroutines.flow.FlowCollector

internal class PushUploadStateCollector(
    private val activity: PackDetailReceivePushActivity,
) : FlowCollector<UploadState> {
    suspend fun handleUploadState(state: UploadState) {
        // Every state except loading dismisses progress, so the loader doesn't outlive the upload.
        when (state) {
            is UploadState.LoadingState -> {
                activity.showLoadingWithText(activity.getString(R.string.sticker_receive_creating))
            }
            is UploadState.SuccessState -> {
                activity.onDismissProgress()
                // Share is requested only after progress is dismissed.
                activity.onShareRequested()
            }
            is UploadState.FailureState -> {
                activity.onDismissProgress()
                // Failure only dismisses progress and shows a debug toast; nothing is retried.
                DebugToast.showShortToast(AppContext.getContext(), "Upload Failed")
            }
            is UploadState.IdleState -> {
                activity.onDismissProgress()
            }
        }
    }

    override suspend fun emit(value: UploadState) {
        handleUploadState(value)
    }
}
