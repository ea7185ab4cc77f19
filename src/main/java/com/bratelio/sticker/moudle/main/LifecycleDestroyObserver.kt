/*
 * Ties a CmpHelper to a lifecycle, calling its destroy() when the observed owner reaches
 * onDestroy.
 */
package com.bratelio.sticker.moudle.main

import ads.reward.CmpHelper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleDestroyObserver(private val helper: CmpHelper) : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        helper.destroy()
    }
}
