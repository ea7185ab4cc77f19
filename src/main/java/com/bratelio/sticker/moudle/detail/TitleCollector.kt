/*
 * Sets each title string from a flow as the ad dialog's primary text; a title that arrives while
 * the dialog is null is dropped.
 */
package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.FlowCollector

internal class TitleCollector(private val activity: PackDetail2Activity) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        applyTitle(value)
    }

    private suspend fun applyTitle(title: String) {
        PackDetail2Activity.getAdDialog(activity)?.setPrimaryText(title)
    }
}
