/*
 * Runs paged searches through the repository and publishes the results as state flows: loading, a
 * numeric status and events, which carries each page or error. The page cursor nextKey survives
 * between calls, so each search continues from the last page unless the portal is OnPull.
 */
package app.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import log.Logger2
import tenor.TenorRepository

class TenorSearchResultViewModel : ViewModel() {

    val events = MutableStateFlow<SearchResult?>(null)

    private val pageSize = 20
    /**
     * Cursor for the next page; null means start from the first page, or that there are no more
     * pages.
     */
    private var nextKey: String? = null

    val loading = MutableStateFlow(false)

    // 0 initial, 1 more pages available, 2 loading, 3 failed, 4 no more pages
    val status = MutableStateFlow(0)

    private val repository = TenorRepository()

    fun search(keyword: String, portal: String) {
        Logger2.debug("TenorSearchResultViewModel", "search: keyword=$keyword;portal=$portal")
        // A pull restarts paging; other portals reuse the cursor left by the previous result.
        if (portal == "OnPull") {
            nextKey = null
        }
        viewModelScope.launch {
            // Load-more requests move status to 2 and leave loading untouched.
            if (portal != "OnLoadMore") {
                loading.emit(true)
            }
            status.emit(2)
            repository.search(keyword, nextKey, pageSize)
                .catch { throwable ->
                    loading.emit(false)
                    status.emit(3)
                    events.emit(SearchResult.Error(throwable))
                }
                .collect {
                    loading.emit(false)
                    // A blank or missing next value counts as the end, e.g. next = "" gives
                    // nextKey null and status 4.
                    nextKey = it.next?.takeIf { next -> next.isNotBlank() }
                    val hasMore = nextKey != null
                    status.emit(
                        if (hasMore) 1
                        else 4
                    )
                    events.emit(
                        SearchResult.Success(
                            data = it.results.orEmpty(),
                            portal = portal,
                        )
                    )
                }
        }
    }

    companion object
}
