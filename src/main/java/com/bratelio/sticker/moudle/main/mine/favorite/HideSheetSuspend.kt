/*
 * Hides a bottom sheet as a suspend function of a coroutine scope, which it ignores, and suspends
 * until hiding ends.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope

internal class HideSheetSuspend(private val state: ModalBottomSheetState): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Failures while hiding the sheet are ignored
        runCatching { state.hide() }
    }
}
