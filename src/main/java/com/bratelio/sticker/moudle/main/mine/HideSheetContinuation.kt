package com.bratelio.sticker.moudle.main.mine

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState

@ExperimentalMaterialApi
private suspend fun hideSheet(
    it: ModalBottomSheetState
) {
    // Suspends until the hide animation ends; an interrupted animation throws
    // CancellationException.
    it.hide()
}
