package com.bratelio.sticker.moudle.main.mine

import j5.f

private class CurrentPageProvider(val pagerState: f) : () -> Int {
    /**
     * Reads pagerState.i() on each call, not once at construction.
     */
    override fun invoke() = pagerState.i()
}
