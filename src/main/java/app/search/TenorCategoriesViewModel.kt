/*
 * Fetches Tenor category tags and exposes the outcome as a state flow that observers read through
 * getCategories.
 */
package app.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import tenor.TenorRepository

class TenorCategoriesViewModel : ViewModel() {
    private val repository = TenorRepository()
    /**
     * Null until the first load emits; then TagSelected with the tags, or TagCleared carrying the
     * failure.
     */
    private val categories = MutableStateFlow<TagState?>(null)
    fun loadCategories() {
        viewModelScope.launch {
            repository.categories().catch {
                categories.emit(TagState.TagCleared(it))
            }.collect { bean ->
                categories.emit(TagState.TagSelected(bean.tags ?: emptyList()))
            }
        }
    }

    fun getCategories() = categories
}
