/*
 * Removes the given observer from its owner's lifecycle when disposed, so a DisposableEffect can
 * undo an observer it added.
 */
package com.bratelio.sticker.moudle.main.mine

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposable(private val owner: LifecycleOwner,
                         private val observer: LifecycleEventObserver) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
