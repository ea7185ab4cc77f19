/*
 * Builds a clickable Modifier with no press indication that forwards taps to a non-null onClick
 * through ClickCallbackAction. invoke is composable, so it must be called during composition.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * 功能：无水波纹效果的点击 Modifier
 */
internal class NoRippleClickableModifier(
    private val onClick: () -> Unit
) {
    /**
     * 功能：应用无波纹点击效果
     * 实现方式：使用记住的 MutableInteractionSource，indication 为空
     */
    @Composable
    fun invoke(modifier: Modifier): Modifier {
        // remember keeps the same interaction source across recompositions.
        val interactionSource = remember { MutableInteractionSource() }
        return modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = ClickCallbackAction(onClick)
        )
    }
}
