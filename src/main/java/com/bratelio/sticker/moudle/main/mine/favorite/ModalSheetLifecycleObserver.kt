/*
 * Forwards the host's resume and pause events to a callback, but only while the modal bottom sheet
 * is visible.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.material.ModalBottomSheetState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import callbacks.PauseResumeCallback

internal class ModalSheetLifecycleObserver(
    private val state: ModalBottomSheetState,
    private val callback: PauseResumeCallback
) :
    LifecycleEventObserver {

    /**
     * Other lifecycle events are ignored, and while the sheet is hidden even resume and pause are
     * dropped.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            if (state.isVisible) callback.onResume()
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            if (state.isVisible) callback.onPause()
        }
    }
}
