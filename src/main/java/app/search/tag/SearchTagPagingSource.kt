/*
 * Pages tag search results by page number. Each load runs on the IO dispatcher, asks the
 * repository for one page and takes the flow's last emission. It offers page + 1 as the next key
 * until a page comes back empty, and a refresh always starts again at page 1.
 */
package app.search.tag

import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingSource
import androidx.paging.PagingState
import log.Logger2
import com.bratelio.sticker.moudle.search.tag.tab.model.SearchTagTabEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.lastOrNull
import kotlinx.coroutines.withContext

class SearchTagPagingSource(private val keyword: String, private val repository: SearchTagRepository) :
    PagingSource<Int, SearchTagTabEntity>() {

    companion object{}

    override val keyReuseSupported: Boolean
        get() = true

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, SearchTagTabEntity> {
        return withContext(Dispatchers.IO) {
            try {
                // A null key means the first load or a refresh, because getRefreshKey returns
                // null, so both start at page 1.
                val page = params.key ?: 1

                val flow = repository.search(keyword, page = page)
                val templates = flow.lastOrNull()
                // For example, page 3 with results gives nextKey 4, while an empty list gives null
                // and stops further appends.
                val nextKey = if (templates.isNullOrEmpty()) {
                    null
                } else {
                    page + 1
                }
                Logger2.debug("SearchTagPagingSource", "load: next key $nextKey")

                LoadResult.Page(
                    data = templates!!,
                    prevKey = null,
                    nextKey = nextKey
                )
            } catch (e: Throwable) {
                Logger2.error("SearchTagPagingSource", "load: ${e.message}")
                LoadResult.Error(e)
            }
        }
    }

    override fun getRefreshKey(state: PagingState<Int, SearchTagTabEntity>): Int? {
        return null
    }
}
