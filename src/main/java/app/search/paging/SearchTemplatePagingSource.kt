/*
 * Loads template results for a keyword from the repository for the Paging library, asking for 18
 * items per page and keeping the last value the repository's flow emits. Pages count up from 1
 * with no backward paging, and any thrown error is logged and returned as an error result.
 */
package app.search.paging

import app.search2.SearchAiGeneratedRepository
import com.bratelio.sticker.pojo.OnlineStickerMix
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.lastOrNull
import kotlinx.coroutines.withContext
import log.Logger2
import androidx.paging.PagingSource
import androidx.paging.PagingState

class SearchTemplatePagingSource(
    private val keyword: String,
    private val repository: SearchAiGeneratedRepository
) : PagingSource<Int, OnlineStickerMix>() {

    override val jumpingSupported: Boolean
        get() = true

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OnlineStickerMix> {
        return withContext(Dispatchers.IO) {
            try {
                // A null key, as on first load or refresh, starts at page 1; a load with key 3
                // asks for cursor 3 and offers 4 as the next key.
                val cursor = params.key ?: 1
                val model = withContext(Dispatchers.IO) {
                    repository.getTemplates(keyword, 18, cursor).lastOrNull()
                }
                // another page is requested only while the current one returned items
                val nextCursor = if (model.isNullOrEmpty()) null else cursor + 1
                Logger2.info(TAG, "load: next key $nextCursor")
                // If the flow emitted nothing, model is null and the !! throws, which the catch
                // turns into an Error result; an empty list instead ends paging with a null next
                // key.
                LoadResult.Page(
                    data = model!!,
                    prevKey = null,
                    nextKey = nextCursor,
                )
            } catch (e: Throwable) {
                Logger2.error(TAG, "load: ${e.message}")
                LoadResult.Error(e)
            }
        }
    }

    override fun getRefreshKey(state: PagingState<Int, OnlineStickerMix>): Int? {
        // Returning null makes a refresh load with a null key, so it restarts from page 1.
        return null
    }


    companion object {
        private const val TAG = "SearchTemplatePagingSou"
    }
}
