/*
 * Returns the pager's page count, read afresh on every call.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import com.google.accompanist.pager.PagerState

internal class ItemCountProvider(private val state: PagerState): () -> Int {
    override fun invoke(): Int = state.pageCount
}
