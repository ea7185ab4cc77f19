package melvomex

import androidx.lifecycle.ViewModel
import core.AppContext
import app.listener.ItemListenerAdapter
import app.mine.loader.LocalPackRepository
import app.sticker.cloud.UgcPackHelper
import app.sticker2.LocalStickerHelper
import app.storage.PreferenceStore
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.BitmapUtils
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import log.Logger2
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import tenor.OnlineStickerApi

class OnlineStickerViewModel : ViewModel() {

    private class ErrorHandlerLambda {
        suspend fun invoke(collector: FlowCollector<*>, e: Throwable) {
        }
    }

    private class LocalStickerListLambda {
        suspend fun invoke(): List<String> {
            val localSticker = LocalPackRepository.getLocalStickers().map {
                "${it.id}.webp"
            }.reversed()
            Logger2.log("StickersFe", "getLocalStickers1: $localSticker")
            val ps = PreferenceStore.getInstance()
            val localSticker2 = ps.getStringArray("OnlineStickersDownloaded").distinct().map {
                "${it}.webp"
            }.reversed()
            Logger2.log("StickersFe", "getLocalStickers2: $localSticker2")
            val inter = PreferenceStore.getInstance()
            // The order is gallery stickers reversed, then downloaded ids, then local stickers.
            // Only the downloaded ids are de-duplicated, so one name can appear twice across
            // sources.
            val mm = inter.getStringArray("KEY_MAKE_PACK_GALLERY_STICKERS")
                .reversed() + localSticker2 + localSticker
            return mm.filter {
                !PreferenceStore.getInstance()
                    .getStringArray("KEY_MAKE_PACK_GALLERY_DELETE_STICKERS").contains(it)
            }

        }
    }
    private class CatchHandlerLambda {
        suspend fun invoke(collector: FlowCollector<*>, e: Throwable) {
        }
    }
    private class StickerCollector(private val v: OnlineStickerViewModel) : FlowCollector<Any?> {
        override suspend fun emit(value: Any?) {
            updateStickers(value as List<OnlineSticker>?)
        }

        private suspend fun updateStickers(ss: List<OnlineSticker>?) {
            ss?.takeIf { it.isNotEmpty() }?.let { ssss ->
                v.pendingNames.addAll(ssss)
                // Only the first 24 stay pending; the rest are moved to the ignored list.
                val tmp = v.pendingNames.mapIndexedNotNull { index, onlineSticker ->
                    if (index >= 24) onlineSticker else null
                }
                v.pendingNames.removeAll(tmp)
                v.ignoredNames.addAll(tmp)
                // Emits a copy, so later changes to pendingNames do not alter a value already
                // sent.
                v._pendingPacks.emit(v.pendingNames.toMutableList())
            }
            // Loading is cleared even when the list is null or empty and nothing new is emitted.
            v._isLoading.emit(false)
        }
    }
    private class LoadLocalStickersLambda(private val viewModel: OnlineStickerViewModel, private val names: List<String>) {
        suspend fun invoke(): List<Typed>? {
            return kotlin.runCatching {
                val localStickers: MutableList<Typed> = viewModel.items.value.toMutableList()
                // Builds only when items is still empty. Otherwise it returns null, as it does on
                // any thrown exception or when there are no new ids.
                if (localStickers.isEmpty()) {
                    LocalStickerHelper.getNewStickerIds().takeIf { it.isNotEmpty() }?.let { news ->
                        // Keep only files whose animated state matches the first file's.
                        var curAnimatedState: Boolean? = null
                        val tmp = arrayListOf<String>()
                        news.forEach { fileName ->
                            val animated = BitmapUtils.isAnimatedFile(File(AppContext.get().filesDir, fileName))
                            if (curAnimatedState == null) curAnimatedState = animated
                            if (curAnimatedState == animated) tmp.add(fileName)
                        }
                        val ss1 = arrayListOf<String>()
                       tmp. forEach {
                           // Keeps the order of getNewStickerIds, and keeps only the ids also
                           // present in names.
                           if (names.contains(it)) ss1.add(it)

                       }
                        localStickers.addAll(ss1.map { LocalStickerItem(it) })
                        localStickers
                    }
                } else null as List<Typed>?
            }.getOrNull()
        }
    }
    private class RemoveStickerLambda(private val viewModel: OnlineStickerViewModel, private val sticker: OnlineSticker) {
        private fun sameId(s1: OnlineSticker, s2: OnlineSticker): Boolean {
            return s2.id == s1.id
        }
        suspend fun invoke(): List<OnlineSticker> {
            // Removes every entry sharing the id and returns a new list without touching
            // downloadedPacks itself.
            return viewModel.downloadedPacks.value.toMutableList().also { it.removeAll { sameId(sticker, it) } }
        }
    }
    private class LogStickerLambda(private val stickerId: String) {
        suspend fun invoke() {
            UgcPackHelper.removeStickerFromPacks(stickerId)
        }
    }

    private class ReplaceStickerLambda(private val viewModel: OnlineStickerViewModel, private val sticker: OnlineSticker) {
        suspend fun invoke(): List<Typed>? {
            val items = viewModel.items.value.toMutableList()
            // Returns null when no online item has this id. Otherwise the item is replaced in
            // place, so it keeps its position.
            val index = items.filterIsInstance<OnlineStickerItem>().find { it.sticker.id == sticker.id }?.let { items.indexOf(it) } ?: return null
            if (index != -1) items[index] = LocalStickerItem("${sticker.id}.webp")
            return items
        }
    }
    class StickerChannelCallback(private val scope: ProducerScope<List<Typed>?>, private val viewModel: OnlineStickerViewModel) : ItemListenerAdapter() {
        override fun onItemsChanged(refreshed: Boolean, hasMore: Boolean, list: List<Typed>?) {
            super.onItemsChanged(refreshed, hasMore, list)
            // A null list sends nothing, yet the channel is still closed, so the collector gets no
            // value at all. Each callback yields at most one result, because the channel closes
            // right after it.
            list?.let { scope.trySend(viewModel.filterStickers(it)) }
            scope.channel.close()
        }
        override fun onItemsFailed(list: List<Typed>?, message: String?) {
            super.onItemsFailed(list, message)
            // Failure sends an explicit null before closing, so failure can be told apart from a
            // successful null list.
            scope.trySend(null)
            scope.channel.close()
        }
    }

    class EmitStickerNamesLambda(private val names: List<String>, private val viewModel: OnlineStickerViewModel) {
        suspend fun invoke() {
            val list: MutableList<Typed> = arrayListOf()
            list.addAll(names.map { LocalStickerItem("$it") })
            viewModel._items.emit(list)
        }
    }

    companion object {
        const val MAX_STICKERS = 30
    }

    private val _items = MutableStateFlow<List<Typed>>(emptyList())
    val items: StateFlow<List<Typed>> = _items

    private val _pendingPacks = MutableStateFlow<List<OnlineSticker>>(emptyList())
    val pendingPacks: StateFlow<List<OnlineSticker>> = _pendingPacks

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val pendingNames = mutableListOf<OnlineSticker>()
    internal val ignoredNames = mutableListOf<OnlineSticker>()
    var warningListener: ((Warning) -> Unit)? = null

    private inner class RecentCollector : FlowCollector<List<OnlineSticker>> {
        override suspend fun emit(value: List<OnlineSticker>) {
            if (value.isNullOrEmpty()) {
                _isLoading.emit(false)
                return
            }

            _isLoading.emit(false)
            pendingNames.addAll(value)
            _pendingPacks.emit(value)

            listenForResume(false)
                .catch { }
                .flowOn(Dispatchers.Main)
                .collect(StickerCollector(this@OnlineStickerViewModel))
        }
    }

    private suspend fun addRecentSticker(itemId: String): MutableList<Typed>? {
        val updated = _items.value.toMutableList()
        val existing = updated.firstOrNull { it is LocalStickerItem && it.path == itemId }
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

    private suspend fun addStickerNames(names: List<String>): MutableList<Typed>? {
        val updated = _items.value.toMutableList()
        for (name in names) {
            val existing = updated.firstOrNull { it is LocalStickerItem && it.path == name }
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
        val spare = ignoredNames.firstOrNull()
        // The list keeps its length while spares last: one out, one spare in from the head.
        if (spare != null) { updated.add(spare); ignoredNames.remove(spare) }
        return updated
    }

    private fun addIfAbsent(itemId: String): MutableList<Typed>? {
        val activeIds = _items.value.toMutableList().filterIsInstance<LocalStickerItem>().map { it.path }
        // Unlike addRecentSticker, a present id gives null instead of being removed.
        if (itemId in activeIds) return null
        val updated = _items.value.toMutableList()
        updated.add(0, LocalStickerItem(itemId))
        return updated
    }

    private fun prependSticker(sticker: OnlineSticker): MutableList<Typed> {
        val updated = _items.value.toMutableList()
        updated.add(0, OnlineStickerItem(sticker, true))
        return updated
    }
}
