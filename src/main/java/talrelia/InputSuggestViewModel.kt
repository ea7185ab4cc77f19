/*
 * Fetches search suggestions for a keyword and exposes them, each paired with that keyword, as a
 * StateFlow. A new keyword cancels the previous fetch job and starts collecting the repository
 * flow, and every emission replaces the whole list.
 */
package talrelia

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.search3.SuggestionRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class InputSuggestViewModel(
    private val repository: SuggestionRepository = SuggestionRepository(),
) : ViewModel() {
    private var searchJob: Job? = null
    private val mutableSuggestions = MutableStateFlow<List<Pair<String, String>>>(mutableListOf())
    val suggestions: StateFlow<List<Pair<String, String>>> = mutableSuggestions
    private val mutableLoading = MutableStateFlow<Boolean>(false)
    val loading: StateFlow<Boolean> = mutableLoading
    private var keyword = ""

    fun search(keyword: String) {
        // Repeating the current keyword does nothing, so the running fetch keeps going instead of
        // being restarted.
        if (this.keyword == keyword) return
        this.keyword = keyword
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // The collector keeps its own keyword, so pairs stay tied to the keyword that was
            // searched; for example "ca" with ["cat"] gives ("ca", "cat").
            repository.fetchSuggestions(keyword).collect(SuggestCollector(keyword))
        }
    }

    /**
     * The keyword is reset here, so searching the same keyword again fetches suggestions anew.
     */
    fun clearSuggestions() {
        keyword = ""
        viewModelScope.launch {
            searchJob?.cancel()
            mutableSuggestions.emit(mutableListOf())
        }
    }

    /**
     * Loading changes only through this call; nothing in this class sets it around a fetch.
     */
    fun setLoading(isLoading: Boolean) {
        viewModelScope.launch {
            mutableLoading.emit(isLoading)
        }
    }

    private inner class SuggestCollector(
        private val keyword: String,
    ) : FlowCollector<List<String>> {

        override suspend fun emit(value: List<String>) {
            emitKeywordPairs(value)
        }

        private suspend fun emitKeywordPairs(value: List<String>) {
            mutableSuggestions.emit(
                value.map { keyword to it }.toMutableList(),
            )
        }
    }
}
