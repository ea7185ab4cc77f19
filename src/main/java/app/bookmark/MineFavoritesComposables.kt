/*
 * Supplies favorites content that consists only of a full-width box with an indeterminate spinner
 * centered in it, kept as a lambda so it can be passed as composable slot content.
 */
package app.bookmark

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

object MineFavoritesComposables {
    val favoritesContent: @Composable () -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }
}
