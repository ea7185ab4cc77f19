/*
 * A search outcome: either the result items with a portal string, or the thrown failure.
 */
package app.search

import com.bratelio.sticker.pojo.TenorSearchResult

sealed class SearchResult {
    data class Success(
        val data: List<TenorSearchResult>,
        val portal: String
    ) : SearchResult()

    data class Error(
        val exception: Throwable
    ) : SearchResult()
}
