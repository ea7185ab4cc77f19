package com.bratelio.sticker.moudle.main.mine

import com.google.accompanist.pager.PagerState

private class CurrentPageProvider(val pagerState: PagerState) : () -> Int {
    /**
     * Reads pagerState.currentPage on each call, not once at construction.
     */
    override fun invoke() = pagerState.currentPage
}
