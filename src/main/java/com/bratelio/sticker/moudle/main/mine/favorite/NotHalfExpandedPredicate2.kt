/*
 * A predicate over sheet values that accepts every value except HalfExpanded.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.material.ModalBottomSheetValue

private object NotHalfExpandedPredicate2 : (ModalBottomSheetValue) -> Boolean {
    /**
     * Expanded and Hidden give true, and HalfExpanded gives false.
     */
    override fun invoke(value: ModalBottomSheetValue): Boolean = value != ModalBottomSheetValue.HalfExpanded
}
