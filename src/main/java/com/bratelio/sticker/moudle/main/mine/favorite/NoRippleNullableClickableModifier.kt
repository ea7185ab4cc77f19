/*
 * Builds a clickable Modifier with no press indication for a nullable onClick. The element stays
 * clickable even when onClick is null, and a tap then does nothing.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * 功能：可空回调的无波纹点击 Modifier
 */
internal class NoRippleNullableClickableModifier(
    private val onClick: (() -> Unit)?
) {
    /**
     * 功能：应用无波纹点击效果，点击时回调为空时不执行操作
     */
    @Composable
    fun invoke(modifier: Modifier): Modifier {
        // remember keeps one interaction source across recompositions of this call site.
        val interactionSource = remember { MutableInteractionSource() }
        return modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = NullableClickCallbackAction(onClick)
        )
    }
}
