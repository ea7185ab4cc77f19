/*
 * Pages the stickers of one tag from the repository, using the id of the last sticker on each page
 * as the key for the next one. Each load waits for the repository flow to finish and keeps only
 * its final emission. It also sends false to the view model's ready state.
 */
package ai.tagsearch

import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.lifecycle.viewModelScope
import app.sticker.ui2.MultiTagStickerViewModel
import com.bratelio.sticker.pojo.OnlineSticker
import kotlinx.coroutines.flow.lastOrNull
import kotlinx.coroutines.launch
import log.Logger2

class TabsStickersPagingSource(private val tag: String,
                               private val viewModel: MultiTagStickerViewModel,
                               private val repository: TagStickerRepo)
    : PagingSource<String, OnlineSticker>() {

    private val TAG = "TabsStickersPagingSource"

    /**
     * Set to true so the Paging library accepts a key that repeats, such as the same last id
     * coming back twice.
     */
    override val keyReuseSupported: Boolean
        get() = true

    override suspend fun load(params: LoadParams<String>): LoadResult<String, OnlineSticker> {
        try {
            val page = params.key
            Logger2.log(TAG, "load: $page")
            val flow = repository.tabStickers(tag, page)
            // A flow that emits nothing gives null, which becomes an empty page with no next key
            // and so ends paging.
            val data = flow.lastOrNull()
            viewModel.viewModelScope.launch {
                viewModel.readyState.emit(false)
            }
            return LoadResult.Page(data ?: arrayListOf(), null,
                if (data.isNullOrEmpty()) null else data.last().id)
        } catch (e: Exception) {
            Logger2.log(TAG, "load: ${e.message}")
            return LoadResult.Error(e)
        }
    }

    /**
     * Returning null makes a refresh start over with a null key.
     */
    override fun getRefreshKey(state: PagingState<String, OnlineSticker>): String? {
        return null
    }
}
