/*
 * Wraps the memes fetched for one query as a single Paging page. load collects the repository flow
 * to its last emission and returns it with no previous or next key, so the pager stops after one
 * load. Any thrown failure becomes LoadResult.Error, and every refresh reuses one fixed key that
 * load never reads.
 */
package app.meme.paging

import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingSource
import androidx.paging.PagingState
import log.Logger2
import com.bratelio.sticker.moudle.maker.anim.paging.repository.MakerMemeRepository
import kotlinx.coroutines.flow.last

class MemePagingSource(
    private val query: String?,
    private val repository: MakerMemeRepository
) : PagingSource<String, Any>() {
    /**
     * This is true because getRefreshKey returns the same key on every refresh, and the pager
     * would otherwise reject that repeated key.
     */
    override val keyReuseSupported: Boolean
        get() = true
    private val tag = "MemePaging"
    private fun log(message: String) {
        Logger2.debug(tag, message)
    }

    override suspend fun load(
        params: LoadParams<String>
    ): LoadResult<String, Any> {
        return try {
            // last() suspends until the flow completes and throws if the flow emits nothing, which
            // lands in the catch below.
            val items = repository.fetchMemes(query).last()

            // A non-empty list ends paging. An empty one also ends paging, so the pager
            // does not ask again.
            if (items.isNotEmpty()) {
                log("加载到了")
                LoadResult.Page(
                    data = items,
                    prevKey = null,
                    nextKey = null
                )
            } else {
                log("没加载到")
                LoadResult.Page(
                    data = emptyList(),
                    prevKey = null,
                    nextKey = null
                )
            }
        } catch (e: Throwable) {
            log("load error " + e)
            LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<String, Any>): String? {
        return "force_refresh"
    }
}
