/*
 * Supplies the sticker list for recreating a pack as one paging page: the given local items come
 * first, then either online stickers fetched by pack id or stickers read from the locally stored
 * pack. load tries the cached online info, then the portal, then the local pack, and reports
 * through onDataLoaded whether that set is animated. Any failure along the way surfaces as
 * LoadResult.Error instead of a partial list.
 */
package app.groupjoin.state

import android.net.Uri
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.Sticker
import com.bratelio.sticker.utils.FileUtils
import core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import log.Logger2
import tenor.RalmeLorApi

class PackRecreateLoader(
    val packId: String,
    private val fetchOnline: Boolean,
    private val localStickers: List<PackRecreateListItem>,
    val onDataLoaded: (animation: Boolean) -> Unit
) : PagingSource<Int, PackRecreateListItem>() {
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, PackRecreateListItem> {
        return try {
            val data = mutableListOf<PackRecreateListItem>()

            data += localStickers
            Logger2.log("PackRecreate", "load: $fetchOnline")
            if (fetchOnline) {
                // A failed or null fetch becomes null here, and the !! turns it into an exception
                // that the outer catch returns as LoadResult.Error.
                var ralmeLorInfo = withContext(Dispatchers.IO) {
                    runCatching { RalmeLorApi.loadPackInfo(packId, "PackEdit", 10000L) }.getOrNull()
                }!!
                // Fall back to the uncached pack info, then to the locally stored pack
                if (ralmeLorInfo.stickers.isNullOrEmpty()) {
                    Logger2.log("PackRecreate", "noCache load:")
                    ralmeLorInfo = withContext(Dispatchers.IO) {
                        runCatching {
                            RalmeLorApi.loadPackInfoFromPortal(packId, "PackEdit", false, 10000L)
                        }.getOrNull()
                    }!!
                    if (ralmeLorInfo.stickers.isNullOrEmpty()) {
                        Logger2.log("PackRecreate", "local load:")
                        data += withContext(Dispatchers.IO) {
                            runCatching { buildLocalStickerItems(onDataLoaded) }.getOrNull()
                        }!!
                        // Null prev and next keys make this the only page, holding the given items
                        // plus the local pack's stickers.
                        return LoadResult.Page(data, null, null)
                    }
                }
                // Pack info marks animation with the number 1; any other value counts as static.
                val anim = ralmeLorInfo.anim == 1
                onDataLoaded(anim)
                // Entries lacking an id or original are dropped rather than failing the load: five
                // stickers with one blank id yield four items.
                val ralmeLorItems = ralmeLorInfo.stickers!!.map {
                    try {
                        if (it.id.isNullOrBlank() || it.original.isNullOrBlank()) {
                            throw Exception("id or original is null")
                        }
                        OnlineStickerItem(it)
                    } catch (throwable: Throwable) {
                        null
                    }
                }.filterNotNull()
                data += ralmeLorItems
            } else {
                data += withContext(Dispatchers.IO) {
                    runCatching { buildLocalStickerItems(onDataLoaded) }.getOrNull()
                }!!
            }
            // With both keys null, paging never asks for more; the whole list arrives in this
            // single load.
            LoadResult.Page(data, null, null)
        } catch (e: Throwable) {
            LoadResult.Error(e)
        }
    }

    /**
     * Reports the local pack's animated flag before building items; a missing pack makes the !!
     * throw, which runCatching in load turns into null.
     */
    private fun buildLocalStickerItems(onAnimated: (isAnim: Boolean) -> Unit): List<LocalStickerItem> {
        val pack = StickerPackLoader.getStickerPack(AppContext.getContext(), packId)
        onAnimated(pack!!.isAnimatedStickerPack)
        return pack.stickers
            .filter { isValidSticker(it) }
            .map {
                // Strips the extension to form the id, so cat.webp becomes cat.
                val id = it.imageFileName.replace(".webp", "")
                val uri = Uri.fromFile(FileUtils.getAppFile(it.imageFileName)).toString()
                LocalStickerItem(id, uri)
            }
    }


    private fun isValidSticker(sticker: Sticker?): Boolean {
        if (sticker == null) {
            return false
        }
        val imageFileName = sticker.imageFileName ?: return false
        // Preset brand stickers and placeholder empty stickers are left out.
        return !(imageFileName.startsWith("brand_preset") || imageFileName.contains("empty_sticker"))
    }

    /**
     * No refresh key is needed because there is only one page.
     */
    override fun getRefreshKey(state: PagingState<Int, PackRecreateListItem>): Int? = null

    override val jumpingSupported: Boolean
        get() = true

    companion object
}
