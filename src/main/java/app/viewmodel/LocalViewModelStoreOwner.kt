/*
 * Gives composables a ViewModelStoreOwner. A value supplied through provides in a
 * CompositionLocalProvider takes precedence; otherwise current looks up the owner attached to the
 * hosting view tree, which may be null.
 */
package app.viewmodel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner

object LocalViewModelStoreOwner {
    /**
     * Defaults to null so an unprovided read falls through to the view-tree lookup.
     */
    private val localViewModelStoreOwner = compositionLocalOf<ViewModelStoreOwner?> { null }

    val current: ViewModelStoreOwner?
        @Composable
        get() {
            val currentValue = localViewModelStoreOwner.current
            return if (currentValue != null) {
                currentValue
            } else {
                // Nothing provided: fall back to the owner attached to the current view tree.
                LocalView.current.findViewTreeViewModelStoreOwner()
            }
        }

    fun provides(viewModelStoreOwner: ViewModelStoreOwner): ProvidedValue<ViewModelStoreOwner?> {
        return LocalViewModelStoreOwner.localViewModelStoreOwner provides viewModelStoreOwner
    }
}
