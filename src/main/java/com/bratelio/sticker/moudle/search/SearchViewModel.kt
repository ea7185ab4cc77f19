/*
 * Shares search state between the search screen parts: the current query, the selected tab, the
 * externally set input text and a stream of search events. dispatch copies the keyword into the
 * query before re-emitting the event.
 */
package com.bratelio.sticker.moudle.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bratelio.sticker.moudle.search.model.SearchTab
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import log.Logger2

class SearchViewModel : ViewModel() {

    private val query = MutableStateFlow("")
    val queryFlow = query.asStateFlow()

    // 更新 tab
    private val tab = MutableStateFlow<SearchTab?>(null)
    val tabFlow = tab.asStateFlow()

    // 外部设置当前搜索词
    private val input = MutableStateFlow<String?>(null)
    val inputFlow = input.asStateFlow()

    // 列表刷新事件
    private val actions = MutableSharedFlow<SearchEvent>(replay = 1)
    val actionFlow = actions.asSharedFlow()

    /**
     * The query is updated before the event is emitted, so a collector reacting to a keyword or
     * search event already sees the new keyword in queryFlow. NoneEvent changes nothing but is
     * still broadcast.
     */
    fun dispatch(action: SearchEvent) {
        viewModelScope.launch {
            when (action) {
                SearchEvent.NoneEvent -> {
                    // do nothing
                }

                is SearchEvent.KeywordEvent -> {
                    query.emit(action.keyword)
                }

                is SearchEvent.SearchRequest -> {
                    query.emit(action.keyword)
                }
            }
            Logger2.debug(TAG, "sendRefreshAction: action = $action ")
            actions.emit(action)
        }

    }

    fun setInput(text: String?) {
        // Unlike selectTab, this sets the value synchronously.
        input.value = text
    }

    fun selectTab(searchTab: SearchTab?) {
        viewModelScope.launch { tab.emit(searchTab) }
    }

    companion object {
        private const val TAG = "SearchViewModel"
    }
}
