/*
 * Lifecycle observer that forwards resume and pause to the callback only while the bottom sheet is
 * visible and ignores every other event.
 */
package com.bratelio.sticker.moudle.main.mine

import androidx.compose.material.ModalBottomSheetState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import callback.PauseResumeCallback

private class PauseResumeObserver(
    private val state: ModalBottomSheetState,
    private val callback: PauseResumeCallback,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Visibility is read when the event arrives, so a resume that comes while the sheet is
            // hidden is dropped and not replayed later.
            Lifecycle.Event.ON_RESUME -> if (state.isVisible) {
                callback.onResume()
            }
            Lifecycle.Event.ON_PAUSE -> if (state.isVisible) {
                callback.onPause()
            }
            else -> {}
        }
    }
}
