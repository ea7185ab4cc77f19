/*
 * A Navigation navigator that pushes and pops entries on its navigator state and records, in
 * Compose state, whether the last call was a pop. Each destination takes the content lambda held
 * in AnimatedNavSingletons when it is created, so that lambda must be assigned first.
 */
package app.navigation.animated

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator

/**
 * Destinations are matched to this navigator under the name "animatedComposable".
 */
@Navigator.Name("animatedComposable")
class AnimatedComposableNavigator : Navigator<AnimatedComposableNavigator.AnimatedDestination>() {

    companion object

    // true after a pop, false after a navigate
    private val visible: MutableState<Boolean> = mutableStateOf(false)

    override fun popBackStack(popUpTo: NavBackStackEntry, savedState: Boolean) {
        state.pop(popUpTo, savedState)
        visible.value = true
    }

    override fun navigate(
        entries: List<NavBackStackEntry>,
        navOptions: NavOptions?,
        navigatorExtras: Extras?,
    ) {
        // Entries are pushed in list order, so the last one ends up on top.
        entries.forEach { entry ->
            state.push(entry)
        }
        visible.value = false
    }

    override fun createDestination(): AnimatedDestination {
        return AnimatedDestination(this, AnimatedNavSingletons.animatedComposable)
    }

    /**
     * NavDestination specific to [AnimatedComposableNavigator]
     */
    public class AnimatedDestination(
        navigator: AnimatedComposableNavigator,
        private val content: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit
    ) : NavDestination(navigator) {}
}
