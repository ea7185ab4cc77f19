/*
 * Lifecycle observer that runs the loader on every ON_RESUME event and ignores all other events;
 * ObserverDisposable can remove it again.
 */
package com.bratelio.sticker.moudle.main.mine

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class StateObserver(private val loader: Loader) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            loader.invoke()
        }
    }
}
