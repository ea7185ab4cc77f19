/*
 * Publishes sticker search results as a state flow that starts at Initial and moves to Success or
 * Failure after a search. Each search call cancels the previous job, then combines the
 * repository's template flow with its expanded-word flow. It pairs each template with the word at
 * the same index and emits the resulting state.
 */
package aisearch

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.search2.SearchAiGeneratedRepository
import com.bratelio.sticker.pojo.OnlineStickerMix
import expand.WordExpander
import java.util.WeakHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class SearchAiViewModel(
    private val searchAiGeneratedRepository: SearchAiGeneratedRepository = SearchAiGeneratedRepository()
) : ViewModel() {

    sealed class SearchState {
        data class Success(
            val items: List<OnlineStickerMix>,
            val expandWords: WordExpander
        ) : SearchState()
        data object Initial : SearchState() {
            override fun toString() = "Init"
        }

        data object Failure : SearchState() {
            override fun toString() = "Fail"
        }
    }

    private val mutableState = MutableStateFlow<SearchState>(SearchState.Initial)
    val state = mutableState.asStateFlow()

    /**
     * Keys are held weakly, so an entry is dropped once nothing else references its key.
     */
    val cache = WeakHashMap<Any, Pair<String, Bitmap>>()

    private var searchJob: Job? = null

    fun search(keyword: String) {

        // Cancelling first stops results for an older keyword from overwriting those of the latest
        // one.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // For an empty keyword the old job is already cancelled and the state keeps its last
            // value.
            if(keyword.isEmpty()) {
                return@launch
            }

            val templatesFlow  = searchAiGeneratedRepository.getTemplates(keyword)
            val expandWordsFlow =  searchAiGeneratedRepository.getExpandWords(keyword)

            // Once both flows have produced a value, any new emission from either one recomputes
            // the state.
            combine(templatesFlow, expandWordsFlow) { templates, expandWords ->
                if (templates.isNullOrEmpty()) {
                    // Missing templates yield Failure even when expanded words are present.
                    SearchState.Failure
                } else if (expandWords == null || expandWords.words.isNullOrEmpty()) {
                    SearchState.Success(templates, WordExpander(ArrayList()))
                } else {
                    // Each template gets the expanded word at the same position; a missing word is skipped
                    templates.forEachIndexed { index, item ->
                        try {
                            // This mutates the repository's items in place. With 3 templates and 2
                            // words, index 2 throws, and the third item's mixText stays unchanged.
                            item.mixText = expandWords.words[index]
                        } catch (_: Exception) {

                        }
                    }
                    SearchState.Success(templates, expandWords)
                }
            }.collectLatest {
                // The state flow drops an emission equal to the current value.
                mutableState.emit(it)
            }
        }
    }
}
