/*
 * Predicate over modal bottom sheet states that returns true for every value except HalfExpanded.
 */
package com.bratelio.sticker.moudle.main.mine

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue

@OptIn(ExperimentalMaterialApi::class)
private object HalfExpandedCheck : (ModalBottomSheetValue) -> Boolean {
    override fun invoke(value: ModalBottomSheetValue) =
        value != ModalBottomSheetValue.HalfExpanded
}
