/*
 * Animates a lazy list to each index a flow emits; each emit suspends until that scroll animation
 * finishes.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.foundation.lazy.LazyListState

internal class ScrollToItemCollector(private val state: LazyListState):
    kotlinx.coroutines.flow.FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        scrollTo(value)
    }

    suspend fun scrollTo(index: Int) {
        state.animateScrollToItem(index = index)
    }
}
