package com.bratelio.sticker.moudle.main.mine

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * An implementation of [DisposableEffectResult] for Lifecycle events that ensures
 * proper lifecycle observer cleanup when the effect is disposed.
 *
 * @param lifecycle The Lifecycle instance to remove the observer from
 * @param observer The LifecycleEventObserver to be removed
 */
class LifecycleEffectDisposer(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {

    /**
     * This runs when the owner changes or the effect leaves composition, so no events reach a
     * disposed banner.
     */
    override fun dispose() {
        // Remove the observer when the effect is disposed
        lifecycle.removeObserver(observer)
    }
}
