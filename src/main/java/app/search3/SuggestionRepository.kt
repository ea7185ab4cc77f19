package app.search3

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import tenor.TenorRepository

/**
 * The words suggested while the user types a GIF search: the GIF API's autocomplete terms for
 * the keyword. A failed request yields an empty list, so the input keeps working offline.
 */
class SuggestionRepository(
    private val tenor: TenorRepository = TenorRepository(),
) {
    fun fetchSuggestions(keyword: String): Flow<List<String>> =
        tenor.searchSuggestions(keyword)
            .map { it.results.orEmpty() }
            .catch { emit(emptyList()) }
}
