/*
 * Holds one view's insets per kind in Compose-backed state. InsetsAnimationCallback picks entries
 * by mask through typesByMask() and writes each frame into their state(). Readers see the system
 * bars through insets(), or any single kind through its insets() and isVisible().
 */
package windowinsets

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.view.WindowInsetsCompat

/**
 * The insets of one view, per kind, as ViewWindowInsetObserver last received them.
 */
class WindowInsetsSet : InsetsProvider {
    val statusBars = MutableType()
    val navigationBars = MutableType()
    val systemGestures = MutableType()
    val ime = MutableType()
    val displayCutout = MutableType()

    /**
     * Each side is the larger of the two bars' sides. For example, a status bar with top 63 and a
     * navigation bar with bottom 126 read as InsetsState(0, 63, 0, 126). A new InsetsState is
     * built on every call.
     */
    private val systemBars = UnionType(statusBars, navigationBars)

    override fun insets(): InsetsState = systemBars.insets()

    /** The entry for each WindowInsetsCompat.Type mask. */
    internal fun typesByMask(): List<Pair<Int, MutableType>> = listOf(
        WindowInsetsCompat.Type.statusBars() to statusBars,
        WindowInsetsCompat.Type.navigationBars() to navigationBars,
        WindowInsetsCompat.Type.systemGestures() to systemGestures,
        WindowInsetsCompat.Type.ime() to ime,
        WindowInsetsCompat.Type.displayCutout() to displayCutout,
    )

    /** One kind of inset that the observer writes into. */
    class MutableType : InsetsProvider.Type {
        // Writers mutate this one instance in place through state(), so its Compose state notifies
        // readers.
        private val state = InsetsState()
        // Stays false until update(true), so a kind counts as hidden before anything is written.
        private var visible by mutableStateOf(false)

        fun state(): InsetsState = state

        fun update(visible: Boolean) {
            this.visible = visible
        }

        override fun insets(): InsetsState = state

        override fun isVisible(): Boolean = visible
    }
}
