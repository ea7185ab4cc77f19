/*
 * Holds the search suggestion list in LiveData and refreshes it from SearchApi. Saving a keyword
 * and clearing history run on the IO dispatcher inside viewModelScope, and the reload starts only
 * after they finish. Suggestions arrive through a listener callback that hands them back on the
 * main thread, where publishResults caps their number and replaces the LiveData value.
 */
package app.search5

import app.config2.FeatureConfig
import app.config2.RemoteConfigLoader
import app.listener.ItemListenerAdapter
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tenor.SearchApi

class SearchViewModel : ViewModel() {

    private val results = MutableLiveData<List<Any?>>(LinkedList())

    fun getResults() = results

    fun search(keyword: String, reloadHistory: Boolean) {
        viewModelScope.launch {
            saveKeyword(keyword)
            if (reloadHistory) reloadHistory()
        }
    }

    private suspend fun saveKeyword(keyword: String) {
        withContext(Dispatchers.IO) {
            SearchApi.recordKeyword(keyword)
        }
    }

    fun clearHistoryAndReload() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                SearchApi.clearHistory()
            }
            reloadHistory()
        }
    }

    fun reloadHistory() = viewModelScope.launch {
        withContext(Dispatchers.IO) {
            SearchApi.loadSuggestions(object : ItemListenerAdapter() {
                override fun onItemsChanged(all: Boolean, success: Boolean, items: List<*>?) {
                    // setValue must run on the main thread, so results are published from
                    // Dispatchers.Main.
                    viewModelScope.launch(Dispatchers.Main) {
                        publishResults(items)
                    }
                }

                // Failure also publishes; a null list becomes empty and clears the results.
                override fun onItemsFailed(items: List<*>?, message: String?) {
                    viewModelScope.launch(Dispatchers.Main) {
                        publishResults(items)
                    }
                }
            })
        }
    }

    private fun publishResults(items: List<Any?>?) {
        // The cap is 11 whenever FeatureConfig.maxCount is nonzero, whatever its value; otherwise
        // it is 9 if search tags are enabled, else unlimited.
        val max = when {
            FeatureConfig.maxCount != 0 -> {
                11
            }
            RemoteConfigLoader.getInstance().isSearchTagEnabled -> {
                9
            }
            else -> {
                Int.MAX_VALUE
            }
        }
        results.setValue(LinkedList<Any?>().also { results ->
            results.addAll(items.orEmpty().take(max))
        })
    }
}
