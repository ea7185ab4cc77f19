/*
 * Exposes featured search suggestions as a state flow that starts with an empty Data value, so
 * collectors have something before loading ends. observeSuggestions collects the repository flow
 * in viewModelScope and emits Data with the results, null becoming empty, or Failure on error.
 * Each call starts another collector.
 */
package app.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import tenor.TenorRepository

class SearchSuggestionViewModel : ViewModel() {

    private val repository = TenorRepository()

    val suggestionsState = MutableStateFlow<ListResult>(ListResult.Data(emptyList()))

    fun observeSuggestions() {
        viewModelScope.launch {
            repository.featuredSuggestions()
                .catch {
                    suggestionsState.emit(ListResult.Failure(it))
                }
                .collect {
                    suggestionsState.emit(ListResult.Data(it.results.orEmpty()))
                }
        }
    }
}
