package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.FlowCollector

/** Collector body for [CollectTextFlow]; shows each emitted text in the dialog, if one is open. */
internal class TextFlowCollector(private val activity: PackDetailReceivePushActivity) : FlowCollector<String> {
    override suspend fun emit(value: String) = handleText(value)

    private suspend fun handleText(text: String) {
        // Text emitted while no dialog is open is dropped, not kept for later.
        activity.downloadDialog?.setPrimaryText(text)
    }
}
