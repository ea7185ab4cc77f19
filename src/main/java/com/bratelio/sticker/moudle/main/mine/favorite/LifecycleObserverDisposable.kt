/*
 * Returned from a DisposableEffect block, dispose runs when the effect leaves composition or
 * restarts, and it detaches the observer from the owner's lifecycle.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 功能：生命周期观察者在 Compose DisposableEffect 中的解绑封装
 */
class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
): DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
