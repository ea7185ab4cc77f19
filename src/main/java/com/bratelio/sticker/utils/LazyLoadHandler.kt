/*
 * Runs a load on becoming visible only if invalidate was called since the last run.
 * LazyStateData's first-visible flag chooses between firstLoadAction and the optional
 * reloadAction.
 */
package com.bratelio.sticker.utils

class LazyLoadHandler(
    private val firstLoadAction: () -> Unit,
    private val reloadAction: (() -> Unit)? = null,
) {
    private val stateData = LazyStateData()

    fun onVisible() {
        if (stateData.isChanged) {
            stateData.isChanged = false
            if (stateData.isFirstVisible) {
                firstLoadAction()
            } else {
                reloadAction?.invoke()
            }
        }
    }

    fun invalidate() {
        stateData.isChanged = true
    }

    companion object {}
}
