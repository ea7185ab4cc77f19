/*
 * Collects upload states for the activity's "portal" intent extra into PushUploadStateCollector.
 * The catch operator hands any upstream error to IgnoreErrorHandler, which emits nothing.
 */
package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.catch

internal class UploadCollectCoroutine(
    private val activity: PackDetailReceivePushActivity,
) {
    suspend fun run() {
        val flow = activity.viewModel.observeOpenPack(
            activity,
            activity.intent.getStringExtra("portal")
        ).catch { IgnoreErrorHandler().invoke(this, it) }
        flow.collect(PushUploadStateCollector(activity))
    }
}
