/*
 * Renders a lazy-list row holding a full-width button with 16dp padding on every side, which runs
 * the supplied action when clicked.
 */
package com.bratelio.sticker.moudle.main.mine

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PackButtonItem(val action: () -> Unit) {
    @Composable
    fun LazyItemScope.renderItem() {
        // The button's content comes from MinePackPageSingletons.INSTANCE, not from this class.
        Button(
            onClick = { action() },
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            content = MinePackPageSingletons.INSTANCE.buttonContent()
        )
    }
}
