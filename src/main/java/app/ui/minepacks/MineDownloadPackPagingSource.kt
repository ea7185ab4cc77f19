/*
 * Supplies the user's sticker packs to Paging as one page: the pack list is read on the IO
 * dispatcher, entries that are not StickerPack and box packs are dropped, and the page has no
 * neighbour keys, so the whole list arrives in a single load and a refresh simply runs it again.
 */
package app.ui.minepacks

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.sticker2.PackHelper
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.StringUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import log.Logger2

class MineDownloadPackPagingSource : PagingSource<Int, StickerPack>() {
    private val sourceName = "MineDownloadPackPagingSource"
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, StickerPack> {
        return try {
            val data = withContext(Dispatchers.IO) {
                // box packs are left out; a failed load yields an empty list
                kotlin.runCatching {
                    PackHelper.loadPacksWithUsers(true, false).filterIsInstance<StickerPack>().filterNot {
                        StringUtils.startsWithText(it.identifier, "box_")
                    }
                }.getOrNull().orEmpty()
            }
            Logger2.log(sourceName, "load: $data")
            // Both keys are null, so Paging never asks for another page before or after this one.
            LoadResult.Page(
                data = data,
                prevKey = null,
                nextKey = null
            )
        } catch (e: Throwable) {
            // Failures of the pack query are already absorbed inside runCatching, so only errors
            // outside that block reach here.
            LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, StickerPack>): Int? {
        return null
    }

    override val keyReuseSupported: Boolean get() = true
}
