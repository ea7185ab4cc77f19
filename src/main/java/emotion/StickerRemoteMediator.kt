/*
 * Paging source that loads one category's stickers as a single page. load takes the last value of
 * the repository's template flow and reports a continuation cursor through onResult rather than
 * through the page's nextKey. That nextKey stays null, so Paging never asks for more. A failure
 * becomes LoadResult.Error without calling onResult.
 */
package emotion

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.bratelio.sticker.pojo.OnlineSticker

import kotlinx.coroutines.flow.last

class StickerRemoteMediator(
    private val emotionRepository: StickerTemplateRepository,
    private val category: String?,
    private val onResult: ((String?) -> Unit)?,
) : PagingSource<String, OnlineSticker>() {

    override val jumpingSupported: Boolean
        get() = true

    override fun getRefreshKey(state: PagingState<String, OnlineSticker>): String? = "force_refresh"

    override suspend fun load(params: LoadParams<String>): LoadResult<String, OnlineSticker> {
        return runCatching {
            val list = emotionRepository.fetchTemplates(category).last()
            if (list.isEmpty()) {
                onResult?.invoke(null)
            } else {
                // A short page means there is nothing more to load
                val nextKey = if (list.size < 50) null else {
                    list.last().id
                }
                onResult?.invoke(nextKey)
            }
            LoadResult.Page<String, OnlineSticker>(data = list, prevKey = null, nextKey = null)
        }.getOrElse { throwable ->
            LoadResult.Error(throwable)
        }
    }

}
