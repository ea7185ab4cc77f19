/*
 * Maps each collected upload state to the UI. Loading shows loading text. Every other state gets a
 * delayed progress update, followed by a copy of the pack link on success or a short toast on
 * failure.
 */
package com.bratelio.sticker.moudle.detail

import core.AppContext
import com.bratelio.sticker.utils.ToastUtils
import kotlinx.coroutines.flow.FlowCollector

internal class UploadStateCollector(
    private val activity: PackDetail2Activity
) : FlowCollector<UploadState> {
    override suspend fun emit(value: UploadState) {
        handleState(value)
    }

    private fun handleState(state: UploadState) {
        when (state) {
            is UploadState.LoadingState -> showLoadingText(activity, activity.getString(R.string.app_loading_content))
            is UploadState.SuccessState -> {
                showProgressDelayed(activity)
                copyPackLinkAction(activity)
            }

            is UploadState.FailureState -> {
                // Failure and idle reach this call as well, so every non-loading state ends with
                // the same progress update.
                showProgressDelayed(activity)
                ToastUtils.showShortToast(AppContext.get(), "Upload Failed")
            }

            is UploadState.IdleState -> showProgressDelayed(activity)
        }
    }
}
