/*
 * Lets composed content read the host View's window insets: one remembered WindowInsetsSet is
 * filled by a ViewWindowInsetObserver while in composition and provided through insetsLocal.
 */
@file:JvmName("WindowInsetsContainer")

package windowinsets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView

/**
 * Content outside any WindowInsetsContent reads InsetsProvider.empty().
 */
val insetsLocal = compositionLocalOf<InsetsProvider> { InsetsProvider.empty() }


@Composable
fun WindowInsetsContent(consumeInsets: Boolean = true, animate: Boolean = true,
                        content: @Composable() () -> Unit) {
    // Remembered without keys, so the same set survives recompositions and view changes.
    val insets = remember { WindowInsetsSet() }
    val view = LocalView.current

    // When LocalView changes, the old observer is stopped before a new one starts on the same set.
    DisposableEffect(view) {
        val observer = ViewWindowInsetObserver(view)
        // With consumeInsets true, the listener returns CONSUMED, so child views receive no
        // insets.
        observer.start(insets, consumeInsets, animate)
        onDispose {
            observer.stop()
        }
    }

    CompositionLocalProvider(insetsLocal provides insets) {
        content()
    }

}
