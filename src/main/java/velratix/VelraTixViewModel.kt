package velratix

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import app.listener.ItemListener
import app.telegram.VelraTixEntity
import com.bratelio.sticker.pojo.OnlineStickerPack
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.suspendCancellableCoroutine
import tenor.RalmeLorApi
import kotlin.coroutines.resume

/**
 * Pages the Telegram tab: the Telegram banner first, then the online pack list.
 */
class VelraTixViewModel : ViewModel() {

    // One flow for the view model's life, so collecting again on resume does not reload.
    private val packFlow: Flow<PagingData<VelraTixEntity>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE)) { VelraTixPagingSource() }.flow.cachedIn(viewModelScope)

    fun getPackFlow(): Flow<PagingData<VelraTixEntity>> = packFlow

    companion object {
        private const val PAGE_SIZE = 12

        // The telegram tab has no url of its own (TabConfig), so the packs come from the packs' "new" tab.
        private const val PACK_LIST_PATH = "/r/p/tabs/news"
    }

    /**
     * Key is the number of packs loaded so far. RalmeLorApi keeps the cursor per portal, so each
     * source uses its own portal and a refresh starts again from the first page.
     */
    private class VelraTixPagingSource : PagingSource<Int, VelraTixEntity>() {
        private val portal = "VelraTix" + System.identityHashCode(this)

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, VelraTixEntity> {
            val offset = params.key ?: 0
            val isFirst = offset == 0
            return suspendCancellableCoroutine { cont ->
                RalmeLorApi.loadRalmeLorList(
                    portal, "OnLoad", isFirst, true, PACK_LIST_PATH, null, null, 0L, false,
                    object : ItemListener {
                        override fun onItemsChanged(isRefresh: Boolean, hasMore: Boolean, items: List<*>) {
                            val packs = items.filterIsInstance<OnlineStickerPack>()
                            val entities = ArrayList<VelraTixEntity>()
                            if (isFirst) entities.add(VelraTixEntity(isBanner = true))
                            packs.forEachIndexed { i, pack ->
                                entities.add(VelraTixEntity(onlineStickerPack = pack, index = offset + i))
                            }
                            val next = if (hasMore && packs.isNotEmpty()) offset + packs.size else null
                            if (cont.isActive) cont.resume(LoadResult.Page(entities, null, next))
                        }

                        override fun onItemsFailed(items: List<*>?, message: String?) {
                            if (cont.isActive) cont.resume(LoadResult.Error(RuntimeException(message)))
                        }

                        override fun onItemsSelected(items: List<*>) {
                        }
                    })
            }
        }

        override fun getRefreshKey(state: PagingState<Int, VelraTixEntity>): Int? = null
    }
}
