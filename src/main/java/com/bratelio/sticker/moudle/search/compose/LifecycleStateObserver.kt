/*
 * Forwards each lifecycle event to whatever lambda handlerState holds at that moment.
 */
package com.bratelio.sticker.moudle.search.compose

import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class LifecycleStateObserver: LifecycleEventObserver {
    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        handlerState.value(owner, event)
    }

    /**
     * Must be set before registration, or the first event throws.
     */
    lateinit var handlerState: State<(LifecycleOwner, Lifecycle.Event) -> Unit>
}
