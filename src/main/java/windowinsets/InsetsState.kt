package windowinsets

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/**
 * Four edge sizes in pixels, kept in Compose state so that readers recompose when they change.
 */
class InsetsState(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
    private var leftPx by mutableIntStateOf(left)
    private var topPx by mutableIntStateOf(top)
    private var rightPx by mutableIntStateOf(right)
    private var bottomPx by mutableIntStateOf(bottom)

    fun left(): Int = leftPx

    fun top(): Int = topPx

    fun right(): Int = rightPx

    fun bottom(): Int = bottomPx

    fun set(left: Int, top: Int, right: Int, bottom: Int) {
        leftPx = left
        topPx = top
        rightPx = right
        bottomPx = bottom
    }
}
