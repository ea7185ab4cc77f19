/*
 * Pages gallery items out of MediaStoreRepository using integer offsets as keys. Each load runs
 * one query off the main thread, and the repository's hasMore flag decides whether a next offset
 * is offered.
 */
package app.media

import androidx.paging.PagingState
import app.gallery.GalleryItem
import androidx.paging.PagingSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import log.Logger2

internal class MediaFilePageSource(
    val repository: MediaStoreRepository,
    private val pageSize: Int
) : PagingSource<Int, GalleryItem>() {

    companion object {
    }

    override fun getRefreshKey(state: PagingState<Int, GalleryItem>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, GalleryItem> {
        // A missing key, as on a refresh with no refresh key, starts at offset 0.
        val offset = params.key ?: 0
        return try {
            // 查询失败时得到 null，由下面的 !! 转为加载错误
            val page = withContext(Dispatchers.IO) {
                runCatching { repository.queryPage(pageSize, offset) }.getOrNull()
            }!!
            val (items, hasMore) = page
            // For example, pageSize 30 and offset 60 with hasMore give nextKey 90.
            val nextKey = if (hasMore) offset + pageSize else null
            LoadResult.Page(data = items, prevKey = null, nextKey = nextKey)
        } catch (e: Throwable) {
            Logger2.e("MediaFilePageSource", "load error", e)
            LoadResult.Error(e)
        }
    }
}
