package melvomex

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

class OnlineStickerViewModel {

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
                v.pendingPacks.emit(v.pendingNames.toMutableList())
            }
            // Loading is cleared even when the list is null or empty and nothing new is emitted.
            v.loading.emit(false)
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
            viewModel.items.emit(list)
        }
    }
}
