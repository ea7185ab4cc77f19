package com.bratelio.sticker.moudle.main.mine

import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A lifecycle-aware observer class that wraps lifecycle callbacks
 *
 * @param currentOnEvent Current state holding the lifecycle event callback
 */
class LifecycleStateObserver(
    private val currentOnEvent: State<(owner: LifecycleOwner, event: Lifecycle.Event) -> Unit>,
) : LifecycleEventObserver {
    /**
     * The lambda is read at event time, so the most recent callback given to OnLifecycleEvent
     * runs.
     */
    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        currentOnEvent.value(owner, event)
    }
}
