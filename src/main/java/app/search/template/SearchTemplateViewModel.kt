/*
 * Keeps the current template search as a nullable flow of paged stickers, exposed read-only and
 * null until the first search. Each search call publishes a new Pager with 18-item pages for the
 * given keyword. The Pager is cached in the view model scope, so new collectors share pages
 * already loaded.
 */
package app.search.template

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.search.paging.SearchTemplatePagingSource
import app.search2.SearchAiGeneratedRepository
import com.bratelio.sticker.pojo.OnlineStickerMix
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SearchTemplateViewModel : ViewModel() {
    private val mutableKeyword = MutableStateFlow<Flow<PagingData<OnlineStickerMix>>?>(null)
    val keyword = mutableKeyword.asStateFlow()
    fun search(keyword: String) {
        viewModelScope.launch {
            mutableKeyword.emit(
                Pager(config = PagingConfig(pageSize = 18), pagingSourceFactory =
                    {
                        createSource(keyword)
                    }).flow.cachedIn(viewModelScope)
            )
        }
    }

    /**
     * The Pager calls this for each new paging source, for example after invalidation, and each
     * call builds a fresh repository.
     */
    private fun createSource(keyword: String): SearchTemplatePagingSource {
        return SearchTemplatePagingSource(
            keyword,
            SearchAiGeneratedRepository()
        )
    }
}
