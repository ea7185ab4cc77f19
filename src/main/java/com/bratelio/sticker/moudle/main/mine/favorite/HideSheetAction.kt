/*
 * A suspending action that hides a modal bottom sheet and ignores the scope it is given.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.material.ModalBottomSheetState

import kotlinx.coroutines.CoroutineScope

private class HideSheetAction(private val sheetState: ModalBottomSheetState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        sheetState.hide()
    }
}
