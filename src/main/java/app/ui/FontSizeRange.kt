/*
 * Describes a font size span from min to max with a step size. The bounds are validated on
 * construction, and two ranges are equal when all three values match.
 */
package app.ui

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isUnspecified
import androidx.compose.ui.unit.sp

class FontSizeRange(
    val min: TextUnit,
    val max: TextUnit,
    val step: TextUnit = DEFAULT_STEP,
) {
    init {
        // min must have a specified unit type, and max must use the same type, so a range from
        // 12.sp to 1.em fails.
        require(!min.isUnspecified && min.type == max.type) { "min and max must share one unit, $this" }
        // The comparison is strict, so a range from 12.sp to 12.sp is rejected.
        require(min.value.compareTo(max.value) < 0) { "min should be less than max, $this" }
        require(step.value > 0f) { "step should be greater than 0, $this" }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FontSizeRange) return false

        if (min != other.min) return false
        if (max != other.max) return false
        if (step != other.step) return false

        return true
    }

    override fun hashCode(): Int {
        var result = min.hashCode()
        result = 31 * result + max.hashCode()
        result = 31 * result + step.hashCode()
        return result
    }

    override fun toString(): String {
        return "FontSizeRange(min=$min, max=$max, step=$step)"
    }

    companion object {
        /**
         * This step is used when none is passed, so the default step is 1 sp.
         */
        private val DEFAULT_STEP = 1.sp
    }
}
