package melvomex

import com.bratelio.sticker.pojo.OnlineSticker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import tenor.OnlineStickerApi

class OnlineStickerViewModel {
    companion object {
        const val MAX_STICKERS = 30
    }

    private val _items = MutableStateFlow<List<MenuEntry>>(emptyList())
    val items: StateFlow<List<MenuEntry>> = _items

    private val _pendingPacks = MutableStateFlow<List<OnlineSticker>>(emptyList())
    val pendingPacks: StateFlow<List<OnlineSticker>> = _pendingPacks

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val loadedStickers = mutableListOf<OnlineSticker>()
    private val spareStickers = mutableListOf<OnlineSticker>()
    var warningListener: ((Warning) -> Unit)? = null

    private inner class RecentCollector : FlowCollector<List<OnlineSticker>> {
        override suspend fun emit(value: List<OnlineSticker>) {
            if (value.isNullOrEmpty()) {
                _isLoading.emit(false)
                return
            }

            _isLoading.emit(false)
            loadedStickers.addAll(value)
            _pendingPacks.emit(value)

            listenForResume(false)
                .catch { }
                .flowOn(Dispatchers.Main)
                .collect(StickerCollector(this@OnlineStickerViewModel))
        }
    }

    private suspend fun addRecentSticker(itemId: String): MutableList<MenuEntry>? {
        val updated = _items.value.toMutableList()
        val existing = updated.firstOrNull { it is LocalStickerItem && it.pathInfo == itemId }
        // An item already in the list is removed rather than added again, so a second call with
        // the same id undoes the first.
        if (existing != null) { updated.remove(existing); return updated }
        // A null return means the add was rejected and the listener told why; _items itself is
        // never changed here.
        if (updated.size >= MAX_STICKERS) { warningListener?.invoke(Warning.COUNT); return null }
        // The new item must be of the same kind as the items already in the list
        val first = updated.firstOrNull()
        // Comparing against the first entry alone is enough because every accepted add keeps all
        // entries of one kind.
        if (first != null && checkDownloaded(first) != checkFileExists(itemId)) {
            warningListener?.invoke(Warning.MIX)
            return null
        }
        updated.add(0, LocalStickerItem(itemId))
        return updated
    }

    private suspend fun addStickerNames(names: List<String>): MutableList<MenuEntry>? {
        val updated = _items.value.toMutableList()
        for (name in names) {
            val existing = updated.firstOrNull { it is LocalStickerItem && it.pathInfo == name }
            // Duplicates are skipped here rather than removed, unlike addRecentSticker.
            if (existing != null) continue
            if (updated.size >= MAX_STICKERS) {
                warningListener?.invoke(Warning.COUNT)
                // Returning null drops names already added in this call, so a batch is applied
                // whole or not at all.
                return null
            }
            val first = updated.firstOrNull()
            if (first != null && checkDownloaded(first) != checkFileExists(name)) {
                warningListener?.invoke(Warning.MIX)
                return null
            }
            // Each name goes to the front, so the batch ends up in reverse order.
            updated.add(0, LocalStickerItem(name))
        }
        return updated
    }

    private suspend fun saveSticker(sticker: OnlineSticker) {
        withContext(Dispatchers.IO) {
            // The download is recorded before install, so it counts even when installSticker
            // fails.
            OnlineStickerApi.recordOperation(sticker, OnlineStickerApi.StickerOperation.DOWNLOAD)
        }
        val result = withContext(Dispatchers.IO) {
            installSticker(sticker)
        }
        if (result) updateSticker(sticker)
    }

    // Replaces the removed sticker with the next spare one, if any
    private fun refillList(sticker: OnlineSticker): MutableList<OnlineSticker> {
        val updated = _pendingPacks.value.toMutableList()
        updated.remove(sticker)
        val spare = spareStickers.firstOrNull()
        // The list keeps its length while spares last: one out, one spare in from the head.
        if (spare != null) { updated.add(spare); spareStickers.remove(spare) }
        return updated
    }

    private fun addIfAbsent(itemId: String): MutableList<MenuEntry>? {
        val activeIds = _items.value.toMutableList().filterIsInstance<LocalStickerItem>().map { it.pathInfo }
        // Unlike addRecentSticker, a present id gives null instead of being removed.
        if (itemId in activeIds) return null
        val updated = _items.value.toMutableList()
        updated.add(0, LocalStickerItem(itemId))
        return updated
    }

    private fun prependSticker(sticker: OnlineSticker): MutableList<MenuEntry> {
        val updated = _items.value.toMutableList()
        updated.add(0, OnlineStickerItem(sticker, true))
        return updated
    }
}
