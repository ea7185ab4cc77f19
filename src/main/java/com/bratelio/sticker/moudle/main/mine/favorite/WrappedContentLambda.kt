package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.runtime.Composable

/**
 * Lets a composable block be passed where a @Composable () -> Unit is expected. invoke only
 * forwards to content.
 */
private class WrappedContentLambda(
    private val content: @Composable () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        content()
    }
}
