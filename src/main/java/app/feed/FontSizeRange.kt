/*
 * Holds a min–max font size range with a step.
 */
package app.feed

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

data class FontSizeRange(
    val min: TextUnit,
    val max: TextUnit,
    val step: TextUnit = DEFAULT_STEP
) {
    /**
     * Construction throws IllegalArgumentException unless min < max and step > 0, so 12.sp to
     * 12.sp fails.
     */
    init {
        require(min < max) { "min should be less than max, $this" }
        require(step.value > 0f) { "step should be greater than 0, $this" }
    }

    companion object {
        private val DEFAULT_STEP = 1.sp
    }
}
