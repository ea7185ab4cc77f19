package com.bratelio.sticker.moudle.main.mine.favorite

import j5.f

/**
 * Reads the count on every call, so it follows the current state.
 */
internal class ItemCountProvider(private val state: f): () -> Int {
    override fun invoke(): Int = state.i()
}
