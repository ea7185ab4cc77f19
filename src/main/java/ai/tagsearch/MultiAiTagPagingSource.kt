/*
 * Feeds Paging 3 with stickers matching a list of AI tags, using the repository's multi-tag
 * search. Each load fetches one page number, keeps the last list the flow emits and emits false on
 * readyState in the view model's scope. There is never a previous key, so pages only append. An
 * empty or null list stops further loads.
 */
package ai.tagsearch

import androidx.lifecycle.viewModelScope
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.sticker.ui2.MultiTagStickerViewModel
import com.bratelio.sticker.pojo.OnlineSticker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.lastOrNull
import kotlinx.coroutines.launch
import log.Logger2

class MultiAiTagPagingSource(
    private val tags: ArrayList<String>,
    private val viewModel: MultiTagStickerViewModel,
    private val repository: TagStickerRepo
) : PagingSource<Int, OnlineSticker>() {
    private val logTag = "MultiAiTagPagingSource"
    override val keyReuseSupported: Boolean
        get() = true

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OnlineSticker> {
        return try {
            val currentPage: Int = params.key ?: 1
            val dataListFlow: Flow<List<OnlineSticker>> = repository.multiAiTags(currentPage, tags)
            val list = dataListFlow.lastOrNull()
            viewModel.viewModelScope.launch {
                viewModel.readyState.emit(false)
            }
            val nextKey: Int? = if (!list.isNullOrEmpty()) {
                currentPage + 1
            } else {
                null
            }
            LoadResult.Page(
                data = list ?: ArrayList(),
                prevKey = null,
                nextKey = nextKey
            )

        } catch (e: Exception) {
            Logger2.debug(logTag,"load: " + e.message)
            LoadResult.Error(e)

        }
    }

    /**
     * A refresh restarts from page 1, because load treats a missing key as 1.
     */
    override fun getRefreshKey(state: PagingState<Int, OnlineSticker>): Int? {
        return null
    }
}
