/*
 * Builds a clickable modifier that blocks further clicks for delayMs after each click, then
 * re-enables them through a LaunchedEffect keyed on the blocked flag.
 */
package app.extensions

import androidx.compose.foundation.clickable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

fun Modifier.debouncedClickable(
    enabled: Boolean,
    onClick: () -> Unit,
    delayMs: Long = 1000L,
): Modifier {
    return composed {
        // Starts blocked when enabled is false; the effect clears the flag after delayMs, but
        // clicks stay off while enabled is false.
        val isBlocked = remember { mutableStateOf(enabled.not()) }
        // Re-enables clicks once the debounce delay has passed.
        val debounce: suspend CoroutineScope.() -> Unit = remember(delayMs) {
            {
                if (isBlocked.value) {
                    delay(delayMs)
                    isBlocked.value = false
                }
            }
        }
        // Restarts whenever isBlocked changes: a click at t=0 with delayMs=1000 sets it true, the
        // effect waits 1000 ms and clears it, and the restart on false does nothing.
        LaunchedEffect(isBlocked.value, debounce)
        val clickHandler = remember(onClick) {
            {
                // The handler only runs while clicks are enabled, which requires isBlocked false,
                // so this sets it true.
                isBlocked.value = isBlocked.value.not()
                onClick()
            }
        }

        Modifier.clickable(enabled = enabled && isBlocked.value.not(), onClick = clickHandler)
    }
}
