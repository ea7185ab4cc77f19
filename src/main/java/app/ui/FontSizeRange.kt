package app.ui

import L0.v_2
import L0.w_2

class FontSizeRange(
    val min: v_2,
    val max: v_2,
    val step: v_2 = DEFAULT_STEP,
) {
    init {
        w_2.c(min, max)
        // The bounds must be strictly ordered, so equal min and max are rejected.
        require(min.value.compareTo(max.value) < 0) { "min should be less than max, $this" }
        // A zero or negative step is rejected.
        require(step.value > 0f) { "step should be greater than 0, $this" }
    }

    /**
     * Two ranges are equal only when min, max and step all match. hashCode uses the same three
     * fields.
     */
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
        private val DEFAULT_STEP = w_2.f(1)
    }
}
