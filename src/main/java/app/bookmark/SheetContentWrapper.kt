/*
 * Holds a composable lambda and renders it when `content()` is called.
 */
package app.bookmark

import androidx.compose.runtime.Composable

class SheetContentWrapper(
    private val content: @Composable() (() -> Unit)
) {
    @Composable
    fun content() {
        content.invoke()
    }
}
