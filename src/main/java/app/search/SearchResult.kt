package app.search

/**
 * The outcome of a search: data with its portal, or the thrown exception.
 */
sealed class SearchResult {
    data class Success(
        val data: List<String>,
        val portal: String
    ) : SearchResult()

    data class Error(
        val exception: Throwable
    ) : SearchResult()
}
