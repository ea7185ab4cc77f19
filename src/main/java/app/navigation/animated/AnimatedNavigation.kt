package app.navigation.animated

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import androidx.navigation.Navigator
import androidx.navigation.compose.rememberNavController

/**
 * Helper to create a [NavHostController] suitable for use with a [NavHost] that
 * can animate transitions between destinations
 */
@Composable
public fun rememberAnimatedNavController(
    vararg navigators: Navigator<out NavDestination>
): NavHostController {
    // remember keeps one navigator instance across recompositions.
    val animatedNavigator = remember { AnimatedComposableNavigator() }
    // The animated navigator always comes first, ahead of caller-supplied navigators.
    return rememberNavController(animatedNavigator, *navigators)
}
