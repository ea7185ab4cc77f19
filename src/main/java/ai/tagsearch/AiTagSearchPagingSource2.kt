/*
 * Loads pages of stickers for one tag by taking the last value emitted by the repository's tagTabs
 * flow for each page number. Page 1 gets preStickers in front of its results. Each load also
 * launches an emission of false to the view model's readyState. Paging only moves forward, and
 * stops after the first page that comes back empty or null.
 */
package ai.tagsearch

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.bratelio.sticker.pojo.OnlineSticker
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.lastOrNull
import kotlinx.coroutines.launch
import log.Logger2
import app.sticker.ui2.MultiTagStickerViewModel

class AiTagSearchPagingSource2(
    private val tag: String,
    private val viewModel: MultiTagStickerViewModel,
    private val repository: TagStickerRepo,
    private val preStickers: List<OnlineSticker>
) : PagingSource<Int, OnlineSticker>() {

    private val logTag = "AiTagSearchPagingSource"

    /**
     * Returning null makes every refresh reload from key null, which becomes page 1, so
     * preStickers appear again at the top.
     */
    override fun getRefreshKey(state: PagingState<Int, OnlineSticker>): Int? {
        return null
    }

    override val keyReuseSupported: Boolean get() = true

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OnlineSticker> {
        // Keys start at 1 when params.key is null, and page 1 is the only page that gets
        // preStickers in front.
        val page = params.key ?: 1
        try {
            // lastOrNull waits for the flow to complete and keeps only its final emission; a flow
            // that emits nothing gives null, which leads to an empty page.
            val list  = repository.tagTabs(page,tag).lastOrNull()
            // This is launched in viewModelScope and not awaited, so the emission runs on its own
            // and does not delay this load's result.
            viewModel.viewModelScope.launch {
                viewModel.readyState.emit(false)
            }
            // For example, page 3 with items gives nextKey 4, while an empty or null list gives
            // null and ends paging; page 1 with no results still shows preStickers.
            val nextKey = if(!list.isNullOrEmpty()){
                page.plus(1)
            }else{
                null
            }
            // The first page is prefixed with the preset stickers
            val newList = if(page == 1){
               val result =  mutableListOf<OnlineSticker>().apply {
                    addAll(preStickers)
                    list?.let {
                        addAll(it)
                    }
                }
                result
            }else{
                list
            }
            // prevKey is always null, so pages are only added after the current ones.
            return LoadResult.Page(
                newList ?: mutableListOf(),
                null,
                nextKey
            )
        } catch (e: Exception) {
            // Exceptions are logged and handed back in LoadResult.Error rather than rethrown.
            Logger2.log(logTag,"load: ${e.message}")
            return LoadResult.Error(e)
        }
    }


}
