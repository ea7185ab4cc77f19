/*
 * Flow collector that animates a lazy list to each emitted index.
 */
package com.bratelio.sticker.moudle.main.mine

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.flow.FlowCollector

private class ScrollToPageCollector(val state: LazyListState) : FlowCollector<Int> {
    /**
     * Suspends until the animation ends, so the next value waits.
     */
    override suspend fun emit(value: Int) {
        scrollToIndex(value)
    }

    suspend fun scrollToIndex(value: Int) {
        state.animateScrollToItem(value)
    }
}
