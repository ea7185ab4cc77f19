/*
 * Feeds Paging 3 with sticker results for one AI tag. Each load asks the repository for a page
 * number and keeps the last list its flow emits. It then emits false on the view model's
 * readyState from the view model's scope. Pages start at 1 and only move forward. An exception is
 * logged and returned as an error result instead of being thrown.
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

class AiTagSearchPagingSource(
    private val tag: String,
    private val viewModel: MultiTagStickerViewModel,
    private val repository: TagStickerRepo
) : PagingSource<Int, OnlineSticker>() {
    private val logTag = "AiTagSearchPagingSource"
    override val keyReuseSupported: Boolean
        get() = true

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OnlineSticker> {
        return try {
            val currentPage: Int = params.key ?: 1
            val dataListFlow: Flow<List<OnlineSticker>> = repository.searchAiTags(currentPage, tag)
            val list = dataListFlow.lastOrNull()
            viewModel.viewModelScope.launch {
                viewModel.readyState.emit(false)
            }
            // Page 3 with items gives nextKey 4, while an empty or null list gives null and ends
            // appending.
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
            Logger2.debug(logTag, "load: " + e.message)
            LoadResult.Error(e)

        }
    }

    override fun getRefreshKey(state: PagingState<Int, OnlineSticker>): Int? {
        return null
    }
}
