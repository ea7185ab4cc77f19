/*
 * Outcome of a trending load: the items and the portal that asked for them, or an error.
 */
package app.search

sealed class TrendingResult {

    data class Success(val data: List<Any>, val portal: String) : TrendingResult()

    data class Error(val exception: Throwable) : TrendingResult()
}
