/*
 * Filters a caller-owned sticker list in place, dropping stickers whose id is among the reported
 * ids or the stored downloaded ids. filterStickers runs both passes.
 */
package app.sticker2

import app.storage.PreferenceStore
import com.bratelio.sticker.pojo.OnlineSticker

object StickerFilter2 {

    @JvmStatic
    fun removeDownloaded(stickers: MutableList<OnlineSticker>) {
        val downloaded = PreferenceStore.getInstance().getStringArray("OnlineStickersDownloaded")

        // Each sticker is checked with a linear search because the downloaded ids are kept in a
        // list.
        val downloadedIds = downloaded.toList()
        // Matches are collected first and removed afterwards, since removing inside the for loop
        // would throw ConcurrentModificationException.
        val removeSet = mutableListOf<OnlineSticker>()
        for (o in stickers) {
            if (downloadedIds.contains(o.id)) {
                removeSet.add(o)
            }
        }
        stickers.removeAll(removeSet)
    }

    @JvmStatic
    fun removeHidden(stickers: MutableList<OnlineSticker>) {
        val reportedIdSet = LocalStickerHelper.getReportedStickerIds()
        val removeSet = mutableListOf<OnlineSticker>()
        for (o in stickers) {
            if (reportedIdSet.contains(o.id)) {
                removeSet.add(o)
            }
        }
        stickers.removeAll(removeSet)
    }

    @JvmStatic
    fun filterStickers(stickers: MutableList<OnlineSticker>) {
        removeHidden(stickers)
        removeDownloaded(stickers)
    }
}
