/*
 * Resolves a bookmark URL with a hint and returns the pair's second value, or an empty string when
 * that value is null.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import hj.LinkResolver
import kotlinx.coroutines.CoroutineScope

class ResolveBookmarkLinkCoroutine(private val url: String, private val hint: String) {
    suspend operator fun invoke(scope: CoroutineScope): String {
        return LinkResolver.resolve(LinkResolver.Type.BOOKMARK, url, hint).second ?: ""
    }
}
