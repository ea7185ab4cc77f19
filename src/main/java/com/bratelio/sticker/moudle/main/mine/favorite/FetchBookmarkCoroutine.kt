/*
 * Wraps a single bookmark fetch for the stored URL as a suspend callable and returns whatever the
 * API yields.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import com.bratelio.sticker.pojo.OnlineBookmark
import kotlinx.coroutines.CoroutineScope
import wd.BookmarkApi

class FetchBookmarkCoroutine(private val url: String) {
    suspend operator fun invoke(scope: CoroutineScope): OnlineBookmark {
        return BookmarkApi.fetchBookmark(url)
    }
}
