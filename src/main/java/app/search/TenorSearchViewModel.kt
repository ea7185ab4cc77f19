/*
 * Holds search input state: loadSuggestions reads the current keyword and fetches Tenor
 * suggestions into a state flow. submitKeyword pushes terms into a separate shared flow for
 * collectors.
 */
package app.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import tenor.TenorRepository

class TenorSearchViewModel : ViewModel() {
    private val keyword = MutableStateFlow("")
    /**
     * Has no replay, so a submitted keyword reaches only collectors active at that moment.
     */
    private val keywordFlow = MutableSharedFlow<String>()
    private val suggestions = MutableStateFlow<List<String>>(emptyList())
    private val repository = TenorRepository()

    fun loadSuggestions() {
        viewModelScope.launch {
            // Failures are swallowed, so the previous suggestions stay in place.
            repository.searchSuggestions(keyword.value).catch {
                // Do nothing.
            }.collect {
                suggestions.emit(it.results ?: emptyList())
            }
        }
    }

    fun getSuggestions() = suggestions
    fun getKeyword() = keyword
    fun getKeywordFlow() = keywordFlow
    fun submitKeyword(keyword: String) {
        viewModelScope.launch {
            keywordFlow.emit(keyword)
        }
    }

}
