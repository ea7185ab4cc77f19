package ai.tagsearch

import F2.V_2
import F2.W_2
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.lastOrNull
import kotlinx.coroutines.launch
import log.Logger2
import app.sticker.ui2.MultiTagStickerViewModel

class AiTagSearchPagingSource2(
    private val tag: String,
    private val viewModel: MultiTagStickerViewModel,
    private val repository: TagStickerRepo,
    private val preStickers: List<TagSearchItem>
) : V_2<Int, TagSearchItem>() {

    private val logTag = "AiTagSearchPagingSource"

    override fun c(state: W_2<Int, TagSearchItem>): Int? {
        return null
    }

    override fun b(): Boolean = true

    override suspend fun e(params: V_2.a_2<Int>): V_2.b_2<Int, TagSearchItem> {
        // Keys start at 1 when params.a() is null, and page 1 is the only page that gets
        // preStickers in front.
        val page = params.a() ?: 1
        try {
            val list  = repository.tagTabs(page,tag).lastOrNull()
            // Launched rather than awaited, so load does not suspend on the emit to ready.
            viewModel.viewModelScope.launch {
                viewModel.ready.emit(false)
            }
            // A null or empty fetch leaves nextKey null, which ends paging; otherwise the key
            // advances by one, so page 3 yields 4.
            val nextKey = if(!list.isNullOrEmpty()){
                page.plus(1)
            }else{
                null
            }
            // The first page is prefixed with the preset stickers
            val newList = if(page == 1){
               // If the fetch returned null, page 1 still holds the preStickers alone.
               val result =  mutableListOf<TagSearchItem>().apply {
                    addAll(preStickers)
                    list?.let {
                        addAll(it)
                    }
                }
                result
            }else{
                list
            }
            return V_2.b_2.b_3(
                newList ?: mutableListOf(),
                null,
                nextKey
            )
        } catch (e: Exception) {
            // Exceptions are logged and handed back in V_2.b_2.a_2 rather than rethrown.
            Logger2.log(logTag,"load: ${e.message}")
            return V_2.b_2.a_2(e)
        }
    }


}
