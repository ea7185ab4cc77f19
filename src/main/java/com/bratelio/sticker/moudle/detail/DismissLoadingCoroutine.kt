/*
 * Waits 500 milliseconds, then dismisses the titled loading fragment through the activity's
 * support fragment manager.
 */
package com.bratelio.sticker.moudle.detail

import com.calrolin.uikit.widget.loading.LoadingWithTitleFragment
import kotlinx.coroutines.delay

internal class DismissLoadingCoroutine(
    private val activity: PackDetailReceivePushActivity,
) {
    suspend fun run() {
        delay(500)
        LoadingWithTitleFragment.dismissLoading(activity.supportFragmentManager)
    }
}
