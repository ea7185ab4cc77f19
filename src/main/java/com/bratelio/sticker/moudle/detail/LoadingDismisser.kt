/*
 * Waits half a second, then dismisses the titled loading fragment from the activity's fragment
 * manager.
 */
package com.bratelio.sticker.moudle.detail

import com.calrolin.uikit.widget.loading.LoadingWithTitleFragment
import kotlinx.coroutines.delay

internal class LoadingDismisser(private val activity: PackDetail2Activity) {
    suspend fun execute() {
        delay(500L)
        LoadingWithTitleFragment.dismissLoading(activity.supportFragmentManager)
    }
}
