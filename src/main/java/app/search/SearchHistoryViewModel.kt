/*
 * Keeps up to three recent search keywords in preference storage and mirrors them in a state flow
 * that observers collect. Each method works in viewModelScope: storage calls run on the IO
 * dispatcher, then a new list is emitted. addKeyword and removeKeyword edit the current in-memory
 * list rather than reloading it from storage.
 */
package app.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.storage.PreferenceStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class SearchHistoryViewModel : ViewModel() {
    val history = MutableStateFlow<List<String>>(emptyList())

    fun loadHistory() {
        viewModelScope.launch {
            val hist = withContext(Dispatchers.IO) {
                PreferenceStore.getInstance().getStringArray("tenor_search_word_history")
            }
            history.emit(
                hist.toList().take(3)
            )
        }
    }

    fun addKeyword(keyword: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val list = PreferenceStore.getInstance().getStringArray("tenor_search_word_history").toMutableList()
                // A keyword already in storage leaves storage unchanged; otherwise it goes first
                // and the list is cut to three, so [a, b, c] plus d stores [d, a, b].
                if (list.contains(keyword)) return@withContext
                list.add(0, keyword)
                PreferenceStore.getInstance().putArray("tenor_search_word_history", list.take(3).toTypedArray())
            }

            //Update the in-memory history
            val list = history.value.toMutableList()
            // Moves an existing keyword to the front, so [a, b, c] plus b gives [b, a, c].
            list.remove(keyword) //Ensure no duplicate
            list.add(0, keyword)

            history.emit(list.take(3))
        }
    }

    fun removeKeyword(keyword: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                PreferenceStore.getInstance().removeFromList("tenor_search_word_history", keyword)
            }

            //Update the in-memory history
            val list = history.value.toMutableList()
            // Only the first match is removed, and a missing keyword leaves the list as it was.
            list.remove(keyword)

            history.emit(list.take(3))
        }
    }
}
