/*
 * Wraps a lifecycle observer registration as a Disposable: disposing removes the observer from the
 * owner's lifecycle and does nothing else.
 */
package com.bratelio.sticker.moudle.maker.kit

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import runtime.Disposable

class LifecycleDisposable(
        private val owner: LifecycleOwner,
        private val observer: LifecycleObserver
) : Disposable {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
