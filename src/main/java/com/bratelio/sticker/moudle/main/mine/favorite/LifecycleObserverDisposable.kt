package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
): DisposableEffectResult {
    /**
     * Removing the observer here means a disposed effect stops receiving lifecycle events.
     */
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
