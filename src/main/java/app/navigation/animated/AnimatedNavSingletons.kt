package app.navigation.animated

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/**
 * Holds a shared composable content lambda, an empty no-op by default, that destination creation
 * reads.
 */
internal object AnimatedNavSingletons {
    internal var animatedComposable: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit =
        {}
}
