package com.bratelio.sticker.moudle.main.mine.favorite

import api.StickerApi
import com.bratelio.sticker.pojo.OnlineSticker
import kotlinx.coroutines.CoroutineScope
import model.BookmarkItem

// Loads the sticker a bookmark refers to, with a fixed timeout
internal suspend fun CoroutineScope.fetchStickerWithTimeout(bookmark: BookmarkItem): OnlineSticker {
    // 8000 ms, i.e. 8 seconds, is passed to getSticker.
    val timeout = 8000L
    return StickerApi.getSticker(bookmark.stickerId, timeout)
}
