/*
 * Dismisses the activity's progress indicator first, then renders the given ad into the activity
 * with the fixed string "pdr1".
 */
package com.bratelio.sticker.moudle.detail

import ads.model.AdWrapper
import app.ads2.AdRenderer

internal class ReceiveReportCoroutine(
    private val activity: PackDetailReceivePushActivity,
    private val ad: AdWrapper,
) {
    suspend fun run() {
        activity.onDismissProgress()
        AdRenderer.render(activity, ad, "pdr1")
    }
}
