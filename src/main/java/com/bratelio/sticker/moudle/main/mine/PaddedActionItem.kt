/*
 * Renders a lazy-list row through renderPackBlankItem with 75dp of top padding. It passes its
 * blank flag and its action on unchanged.
 */
package com.bratelio.sticker.moudle.main.mine

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PaddedActionItem(
    val blank: Boolean,
    val action: () -> Unit,
) {
    @Composable
    fun LazyItemScope.renderItem() {
        renderPackBlankItem(
            modifier = Modifier.padding(top = 75.dp),
            blank = blank,
            action = { action() }
        )
    }
}
