/*
 * Predicate returning true for every bottom sheet value except HalfExpanded.
 */
package com.bratelio.sticker.moudle.main.mine

import androidx.compose.material.ModalBottomSheetValue

object NotHalfExpandedPredicate : (ModalBottomSheetValue) -> Boolean {
    override fun invoke(value: ModalBottomSheetValue): Boolean {
        return value != ModalBottomSheetValue.HalfExpanded
    }
}
