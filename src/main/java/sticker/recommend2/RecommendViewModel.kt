/*
 * Loads recommended stickers by turning two callback-based requests into suspend functions.
 * loadNewStickers queries the diys tab through OnlineStickerApi, and loadRelatedStickers runs the
 * StickerRequest held in loader; both resume with null on failure. Successful results pass through
 * filterOutSticker, which applies StickerFilter2, removes the sticker being shown and wraps the
 * rest as OnlineStickerItem.
 */
package sticker.recommend2

import androidx.lifecycle.ViewModel
import com.bratelio.sticker.moudle.detail.SimpleSticker
import com.bratelio.sticker.pojo.OnlineSticker
import app.sticker2.StickerFilter2
import app.sticker.item.OnlineStickerItem
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import app.listener.ItemListenerAdapter
import sticker.request.StickerRequest
import log.Logger2
import tenor.OnlineStickerApi

class RecommendViewModel : ViewModel() {

    /**
     * Supplies both the request run by loadRelatedStickers and the id left out of its results.
     */
    var loader: StickerRequest? = null
    var currentId: String? = null
    /**
     * Set by the caller. Its hashCode is sent with the new-sticker request, and its id is left out
     * of that result.
     */
    var currentSticker: SimpleSticker? = null

    /**
     * The coroutine suspends until one of the listener callbacks resumes it.
     */
    suspend fun loadNewStickers(): List<OnlineStickerItem>? = suspendCoroutine { continuation ->
        Logger2.info(TAG, "loadRelatedStickers")
        OnlineStickerApi.loadStickerList(
            currentSticker?.hashCode()?.toString(),
            "OnResume",
            "/r/s/tabs/diys",
            false,
            "",
            "",
            1,
            false,
            true,
            false,
            object : ItemListenerAdapter() {
                override fun onItemsChanged(
                    fromCache: Boolean,
                    hasMore: Boolean,
                    result: MutableList<Any?>?
                ) {
                    Logger2.info(TAG, "loadNewStickers succ result size = ${result?.size ?: 0}")
                    continuation.resume(
                        filterOutSticker(
                            result as MutableList<OnlineSticker>?,
                            currentSticker?.id ?: ""
                        )
                    )
                }

                override fun onItemsFailed(
                    items: MutableList<Any?>?,
                    msg: String?
                ) {
                    Logger2.info(TAG, "loadNewStickers fail msg = $msg")
                    continuation.resume(null)
                }
            }
        )
    }

    suspend fun loadRelatedStickers(): List<OnlineStickerItem>? = suspendCoroutine { continuation ->
        Logger2.info(TAG, "loadRelatedStickers")
        loader?.dispatch(object : ItemListenerAdapter() {
            override fun onItemsChanged(
                fromCache: Boolean,
                hasMore: Boolean,
                result: MutableList<Any?>?
            ) {
                Logger2.info(TAG, "loadRelatedStickers succ result size = ${result?.size ?: 0}")
                continuation.resume(
                    filterOutSticker(
                        result as MutableList<OnlineSticker>?,
                        loader?.getId() ?: ""
                    )
                )
            }
            override fun onItemsFailed(items: MutableList<Any?>?, msg: String?) {
                Logger2.info(TAG, "loadRelatedStickers fail msg = $msg")
                continuation.resume(null)
            }
        })
    }

    /**
     * Returns null only when result is null. Example: if five stickers remain after StickerFilter2
     * and one has an id equal to loaderId, four items are returned.
     */
    private fun filterOutSticker(result: MutableList<OnlineSticker>?, loaderId: String?): List<OnlineStickerItem>? {
        return result?.let {
            Logger2.info(TAG, "filterList apply original size = ${result.size}")
            StickerFilter2.filterStickers(result)
            Logger2.info(TAG, "filterList apply eliminate size = ${result.size}")
            // Filtering runs on it, the same list passed to StickerFilter2, so whatever that call
            // leaves in the list is what gets compared against loaderId.
            it.filter {
                it.id != loaderId
            }.map {
                Logger2.info(TAG, "filterList map")
                OnlineStickerItem(it)
            }
        }
    }

    companion object {
        private const val TAG = "RecommendViewModel"

    }

}
