package windowinsets

import androidx.core.graphics.Insets

object InsetsUtil {
    /** Copies the four sides of insets into state. */
    fun assign(state: InsetsState, insets: Insets) {
        state.set(insets.left, insets.top, insets.right, insets.bottom)
    }
}
