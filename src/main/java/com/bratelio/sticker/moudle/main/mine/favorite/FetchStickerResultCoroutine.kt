/*
 * Loads the bookmark result for the stored URL through the shared repository instance, as a
 * suspend callable.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import ja.BookmarkRepository
import ja.BookmarkResult
import kotlinx.coroutines.CoroutineScope

class FetchStickerResultCoroutine(private val url: String) {
    suspend operator fun invoke(scope: CoroutineScope): BookmarkResult {
        return BookmarkRepository.getInstance().load(url)
    }
}
