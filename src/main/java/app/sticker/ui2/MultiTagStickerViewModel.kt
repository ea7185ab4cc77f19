/*
 * Serves paged sticker lists and hides any sticker whose id is in a shared exclusion set, which
 * starts from reported stickers, stored downloads and reported users. Each observe call builds a
 * new Pager whose source comes from a companion factory. The Pager's cached output is filtered
 * again whenever that exclusion flow emits. markDownloaded and resetDownloadedIds change the set
 * by emitting a new HashSet, which makes every open list refilter without reloading its pages.
 * setPreStickers fills a list that the recent source receives when it is created.
 */
package app.sticker.ui2

import app.storage.PreferenceStore
import ai.tagsearch.AiTagSearchPagingSource
import ai.tagsearch.AiTagSearchPagingSource2
import ai.tagsearch.MultiAiTagPagingSource
import ai.tagsearch.TabsStickersPagingSource
import ai.tagsearch.TagStickerPagingSource
import ai.tagsearch.TagStickerRepo
import app.sticker2.LocalStickerHelper
import app.sticker2.UserFollowHelper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.filter
import com.bratelio.sticker.pojo.OnlineSticker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import log.Logger2

class MultiTagStickerViewModel : ViewModel() {
    private val ready = MutableStateFlow(true)
    /**
     * All three id sources go into one set, and it is matched only against the sticker id.
     */
    private val downloadedIds: MutableStateFlow<HashSet<String>> =
        MutableStateFlow(HashSet<String>().apply {
            // 需要从结果中排除的贴纸ID
            addAll(LocalStickerHelper.getReportedStickerIds())
            addAll(PreferenceStore.getInstance().getStringArray("OnlineStickersDownloaded"))
            addAll(UserFollowHelper.getReportedUserIds())
        })
    private val preStickers = ArrayList<OnlineSticker>()

    fun markDownloaded(sticker: OnlineSticker) {
        viewModelScope.launch {
            // Copies the current set, adds the id, then emits the new set instance.
            downloadedIds.emit(HashSet(downloadedIds.value).apply { add(sticker.id) })
        }
    }

    /**
     * Appends without clearing, so calling this twice keeps both batches; the recent paging source
     * receives this list object when it is created.
     */
    fun setPreStickers(lists: List<OnlineSticker>) {
        preStickers.addAll(lists)
        Logger2.d("MultiTagStickerViewMode","setPreStickers: ${preStickers}")
    }

    /**
     * Only observeRecentStickers uses this; the other observers inline the same predicate.
     */
    private fun filterDownloaded(
        pagingData: PagingData<OnlineSticker>,
        ids: HashSet<String>,
    ): PagingData<OnlineSticker> = pagingData.filter { it.id !in ids }

    /**
     * 根据标签搜索贴纸
     *
     */
    fun observeTagStickers(
        tag: String,
    ): Flow<PagingData<OnlineSticker>> =
        Pager<Int, OnlineSticker>(
            PagingConfig(
                pageSize = 18,
            )
        ) { tagSource(tag, this@MultiTagStickerViewModel) }
            .flow.cachedIn(viewModelScope)
            .combine(downloadedIds) { pd, ds -> pd.filter { it.id !in ds } }

    /**
     * Same pipeline as observeTagStickers, but the source takes the whole tag list.
     */
    fun observeTagListStickers(
        tags: ArrayList<String>,
    ): Flow<PagingData<OnlineSticker>> =
        Pager<Int, OnlineSticker>(
            PagingConfig(
                pageSize = 18,
            )
        ) { tagListSource(tags, this@MultiTagStickerViewModel) }
            .flow.cachedIn(viewModelScope)
            .combine(downloadedIds) { pd, ds -> pd.filter { it.id !in ds } }

    /**
     * No tag is passed; the source works only from the view model and the repository.
     */
    fun observeAllStickers(): Flow<PagingData<OnlineSticker>> =
        Pager<Int, OnlineSticker>(
            PagingConfig(
                pageSize = 18,
            )
        ) { allSource(this@MultiTagStickerViewModel) }
            .flow.cachedIn(viewModelScope)
            .combine(downloadedIds) { pd, ds -> pd.filter { it.id !in ds } }


    /**
     * Unlike the other observers, this Pager uses String page keys.
     */
    fun observeTagSearchStickers(
        tag: String,
    ): Flow<PagingData<OnlineSticker>> =
        Pager<String, OnlineSticker>(
            PagingConfig(
                pageSize = 18,
            )
        ) { tagSearchSource(tag, this@MultiTagStickerViewModel) }
            .flow.cachedIn(viewModelScope)
            .combine(downloadedIds) { pd, ds -> pd.filter { it.id !in ds } }

    /**
     * 按标签加载贴纸，已下载ID变化时重新过滤
     *
     */
    fun observeRecentStickers(
        tag: String,
    ): Flow<PagingData<OnlineSticker>> =
        Pager<Int, OnlineSticker>(
            PagingConfig(
                pageSize = 18,
            )
        ) { recentSource(tag, this@MultiTagStickerViewModel) }
            .flow.cachedIn(viewModelScope)
            .transformLatest { pd -> downloadedIds.collect { ds -> emit(filterDownloaded(pd, ds)) } }

    /**
     * Exposes the mutable flow itself, so callers can write to it; it starts as true and nothing
     * here changes it.
     */
    val readyState get() = ready

    /**
     * Each factory gives the source this view model and TagStickerRepo; each Pager refresh calls
     * the factory again for a new source.
     */
    private companion object {
        fun tagSource(ensId: String, viewModel: MultiTagStickerViewModel) =
            AiTagSearchPagingSource(
                ensId,
                viewModel,
                TagStickerRepo
            )
        fun tagListSource(ensId: ArrayList<String>, viewModel: MultiTagStickerViewModel) =
            MultiAiTagPagingSource(
                ensId,
                viewModel,
                TagStickerRepo
            )

        fun allSource(viewModel: MultiTagStickerViewModel) =
            TagStickerPagingSource(
                viewModel,
                TagStickerRepo
            )

        fun tagSearchSource(ensId: String, viewModel: MultiTagStickerViewModel) =
            TabsStickersPagingSource(
                ensId,
                viewModel,
                TagStickerRepo
            )

        /**
         * Can read the private preStickers because a companion object has access to its class's
         * private members.
         */
        fun recentSource(ensId: String, viewModel: MultiTagStickerViewModel) =
            AiTagSearchPagingSource2(
                ensId,
                viewModel,
                TagStickerRepo,
                preStickers = viewModel.preStickers
            )

    }

    /**
     * Rebuilds the set from the three stored sources, so ids added only through markDownloaded are
     * dropped unless the preference store already lists them.
     */
    fun resetDownloadedIds() { viewModelScope.launch { downloadedIds.emit( HashSet<String>().apply {
        // 需要从结果中排除的贴纸ID
        addAll(LocalStickerHelper.getReportedStickerIds())
        addAll(PreferenceStore.getInstance().getStringArray("OnlineStickersDownloaded"))
        addAll(UserFollowHelper.getReportedUserIds())
    }) } }

}
