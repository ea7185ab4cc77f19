/*
 * Suspends until the given modal bottom sheet finishes hiding, so callers resume only after.
 */
package com.bratelio.sticker.moudle.main.mine

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState

@ExperimentalMaterialApi
private suspend fun hideSheet(
    sheetState: ModalBottomSheetState
) {
    sheetState.hide()
}
