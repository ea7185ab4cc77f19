package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.FlowCollector

class AutoPlayFlowCollector(
    private val activity: PackDetailReceivePushActivity
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // The dialog is only updated while the view model does not suppress it
        if (!activity.getViewModelOf().dialogUpdateSuppressed().value) {
            // With no dialog present, the progress value is dropped, not kept for later.
            activity.getDownloadDialog()?.updateProgress(value)
        }
    }
}
