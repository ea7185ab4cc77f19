/*
 * Pages the stickers for all tags by page number, starting at 1 and counting up until the
 * repository returns an empty page. It gives no previous key and sends false to the view model's
 * ready state on each load.
 */
package ai.tagsearch

import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.lifecycle.viewModelScope
import app.sticker.ui2.MultiTagStickerViewModel
import com.bratelio.sticker.pojo.OnlineSticker
import kotlinx.coroutines.flow.lastOrNull
import kotlinx.coroutines.launch

class TagStickerPagingSource(private val viewModel: MultiTagStickerViewModel,
                             private val repository: TagStickerRepo): PagingSource<Int, OnlineSticker>() {

    private val TAG = "MyTagStickerPagingSource";

    override val keyReuseSupported: Boolean
        get() = true

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OnlineSticker> {
        try {
            // The first load, or any load after a refresh, has a null key and so loads page 1. For
            // example, page 3 with stickers gives next key 4, and an empty page 3 gives null.
            val page = params.key ?: 1
            val flow = repository.tagStickers(page)
            val data = flow.lastOrNull()
            // The emit runs in the view model's scope, so load returns without waiting for it.
            viewModel.viewModelScope.launch {
                viewModel.readyState.emit(false)
            }
            return LoadResult.Page(data ?: arrayListOf(), null,
                if (data.isNullOrEmpty()) null else page + 1)
        } catch (e: Exception) {
            log.Logger2.log(TAG, "load: ${e.message}")
            return LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, OnlineSticker>): Int? {
        return null
    }
}
