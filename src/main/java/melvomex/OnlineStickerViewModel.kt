/*
 * Backs a screen that builds a sticker pack from sticker files on the device and from recommended
 * online stickers. reloadPacks reads local file names on the IO dispatcher, fills an empty
 * selection from them, and once pulls a page of online recommendations through a callbackFlow into
 * StickerCollector, which keeps up to 24 pending and sets the rest aside. Clicks route through
 * toggleItem, loadPackByName and addSticker; each edit copies the selection, changes the copy and
 * emits it into _items, with MAX_STICKERS and a same-animation-kind rule reported through
 * warningListener. A clicked online sticker is prepended at once, downloaded on IO, then swapped
 * for its local file, or dropped if the download fails. pendingNames and ignoredNames are plain
 * lists shared by the collectors and filterStickers, changed only from coroutines in
 * viewModelScope.
 */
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
import androidx.lifecycle.viewModelScope
import app.sticker.cloud.CloudStorageManager
import com.bratelio.sticker.utils.UriUtils
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import tenor.OnlineStickerApi

class OnlineStickerViewModel : ViewModel() {

    private class ErrorHandlerLambda {
        suspend fun invoke(collector: FlowCollector<*>, e: Throwable) {
        }
    }

    /**
     * Builds the device sticker name list in this order: gallery stickers, downloaded online
     * stickers (ids made unique), then pack stickers, each group reversed and anything in the
     * delete list dropped. For example, gallery [a, b], downloaded [x, x, y] and pack ids [1, 2]
     * give [b, a, y.webp, x.webp, 2.webp, 1.webp].
     */
    private class LocalStickerListLambda {
        suspend fun invoke(): List<String> {
            val localSticker = LocalPackRepository.getLocalStickers().map {
                "${it.id}.webp"
            }.reversed()
            Logger2.log("StickersFe", "getLocalStickers1: $localSticker")
            val ps = PreferenceStore.getInstance()
            val downloadedStickers = ps.getStringArray("OnlineStickersDownloaded").distinct().map {
                "${it}.webp"
            }.reversed()
            Logger2.log("StickersFe", "getLocalStickers2: $downloadedStickers")
            // Gallery entries are stored as full names or paths, so unlike the other two groups
            // they get no .webp suffix.
            val allStickers = PreferenceStore.getInstance().getStringArray("KEY_MAKE_PACK_GALLERY_STICKERS")
                .reversed() + downloadedStickers + localSticker
            return allStickers.filter {
                !PreferenceStore.getInstance()
                    .getStringArray("KEY_MAKE_PACK_GALLERY_DELETE_STICKERS").contains(it)
            }

        }
    }
    private class CatchHandlerLambda {
        suspend fun invoke(collector: FlowCollector<*>, e: Throwable) {
        }
    }
    /**
     * Receives one page of recommendations; a null or empty page adds nothing but still clears the
     * loading flag.
     */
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
                v._pendingPacks.emit(v.pendingNames.toMutableList())
            }
            v._isLoading.emit(false)
        }
    }
    /**
     * Seeds the selection only while it is empty; returns null when it already has items, when
     * there are no new ids, or when any step throws, and the caller then leaves _items unchanged.
     */
    private class LoadLocalStickersLambda(private val viewModel: OnlineStickerViewModel, private val names: List<String>) {
        suspend fun invoke(): List<Typed>? {
            return kotlin.runCatching {
                val localStickers: MutableList<Typed> = viewModel.stickerItems.value.toMutableList()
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
                        // Only new ids that also appear in the device name list are kept, so
                        // deleted stickers do not come back. For example, new [a (animated), b
                        // (static), c (animated)] keeps [a, c], and if names holds only c the
                        // result is [c]. If nothing survives, an empty list is returned and
                        // emitted.
                        val presentNames = arrayListOf<String>()
                       tmp. forEach {
                           if (names.contains(it)) presentNames.add(it)

                       }
                        localStickers.addAll(presentNames.map { LocalStickerItem(it) })
                        localStickers
                    }
                } else null as List<Typed>?
            }.getOrNull()
        }
    }
    /**
     * Returns a copy of the downloading list without any entry that has the sticker's id.
     */
    private class RemoveStickerLambda(private val viewModel: OnlineStickerViewModel, private val sticker: OnlineSticker) {
        private fun sameId(s1: OnlineSticker, s2: OnlineSticker): Boolean {
            return s2.id == s1.id
        }
        suspend fun invoke(): List<OnlineSticker> {
            return viewModel.downloadedPacks.value.toMutableList().also { it.removeAll { sameId(sticker, it) } }
        }
    }
    private class LogStickerLambda(private val stickerId: String) {
        suspend fun invoke() {
            UgcPackHelper.removeStickerFromPacks(stickerId)
        }
    }

    /**
     * Swaps the finished online item for its local file at the same position, so the order of the
     * selection stays the same. Returns null when the sticker is no longer selected, for example
     * after the user removed it during the download.
     */
    private class ReplaceStickerLambda(private val viewModel: OnlineStickerViewModel, private val sticker: OnlineSticker) {
        suspend fun invoke(): List<Typed>? {
            val items = viewModel.stickerItems.value.toMutableList()
            val index = items.filterIsInstance<OnlineStickerItem>().find { it.sticker.id == sticker.id }?.let { items.indexOf(it) } ?: return null
            if (index != -1) items[index] = LocalStickerItem("${sticker.id}.webp")
            return items
        }
    }
    /**
     * Bridges the listener-based loader to the flow: each callback sends at most one value and
     * then closes the channel, so the flow ends after a single page.
     */
    class StickerChannelCallback(private val scope: ProducerScope<List<OnlineSticker>?>, private val viewModel: OnlineStickerViewModel) : ItemListenerAdapter() {
        override fun onItemsChanged(refreshed: Boolean, hasMore: Boolean, list: MutableList<Any?>?) {
            super.onItemsChanged(refreshed, hasMore, list)
            // Results are filtered before sending, so stickers already on the device or already
            // offered are not shown again.
            list?.let { scope.trySend(viewModel.filterStickers(it.filterIsInstance<OnlineSticker>())) }
            scope.channel.close()
        }
        override fun onItemsFailed(list: MutableList<Any?>?, message: String?) {
            super.onItemsFailed(list, message)
            // Null tells the collector that the page failed.
            scope.trySend(null)
            scope.channel.close()
        }
    }

    /**
     * Replaces the whole selection with the given names as local items, with no count or kind
     * check.
     */
    class EmitStickerNamesLambda(private val names: List<String>, private val viewModel: OnlineStickerViewModel) {
        suspend fun invoke() {
            val list: MutableList<Typed> = arrayListOf()
            list.addAll(names.map { LocalStickerItem("$it") })
            viewModel._items.emit(list)
        }
    }

    companion object {
        /**
         * Upper bound on the selection size, checked before every single add.
         */
        const val MAX_STICKERS = 30
    }

    /** The stickers picked for the new pack (local files, and online ones still downloading). */
    private val _items = MutableStateFlow<List<Typed>>(emptyList())
    val stickerItems: StateFlow<List<Typed>> = _items

    /** File names of the stickers on this device (LocalStickerListLambda). */
    private val _packNames = MutableStateFlow<List<String>>(emptyList())
    val packNames: StateFlow<List<String>> = _packNames

    /** Online stickers being downloaded after a click. */
    private val _downloadedPacks = MutableStateFlow<List<OnlineSticker>>(emptyList())
    val downloadedPacks: StateFlow<List<OnlineSticker>> = _downloadedPacks

    /** Whether the long-press guide shows (the fragment emits it). */
    val checking = MutableStateFlow(false)

    enum class Warning { COUNT, MIX }

    /**
     * Recommendations currently offered on screen, emitted from pendingNames.
     */
    private val _pendingPacks = MutableStateFlow<List<OnlineSticker>>(emptyList())
    val pendingPacks: StateFlow<List<OnlineSticker>> = _pendingPacks

    /**
     * Set before a recommendation fetch starts and cleared when it ends, so reloadPacks does not
     * start a second fetch while one is running.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    /**
     * Accumulated recommendations behind pendingPacks; recommendations beyond the first 24 go to
     * ignoredNames, which filterStickers also reads so those stickers are not offered twice.
     */
    private val pendingNames = mutableListOf<OnlineSticker>()
    internal val ignoredNames = mutableListOf<OnlineSticker>()
    /**
     * Invoked from viewModelScope coroutines, which run on the main dispatcher.
     */
    var warningListener: ((Warning) -> Unit)? = null

    /**
     * On a non-empty page, records it as pending and then pulls a further "OnResume" page, whose
     * result goes through StickerCollector.
     */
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

    /** Reads the stickers on this device; an empty selection is filled with the new ones; loads recommendations once. */
    fun reloadPacks() {
        viewModelScope.launch {
            // The names must be read first because LoadLocalStickersLambda keeps only new ids
            // found among them.
            val names = withContext(Dispatchers.IO) { LocalStickerListLambda().invoke() }
            _packNames.emit(names)
            withContext(Dispatchers.IO) { LoadLocalStickersLambda(this@OnlineStickerViewModel, names).invoke() }
                ?.let { _items.emit(it) }
            // A fetch starts only when nothing is pending and none is running; the flag is set
            // before collecting, and the catch clears it again if the flow fails.
            if (_pendingPacks.value.isEmpty() && !_isLoading.value) {
                _isLoading.emit(true)
                listenForResume(true).catch { _isLoading.emit(false) }.collect(StickerCollector(this@OnlineStickerViewModel))
            }
        }
    }

    /** One page of online stickers ("OnResume" pull), null on failure. */
    private fun listenForResume(refresh: Boolean): Flow<List<OnlineSticker>?> = callbackFlow {
        OnlineStickerApi.loadStickerList(
            "pack_edit", if (refresh) "OnRefresh" else "OnResume", "/r/s/tabs/diys", false, "", "",
            1, false, false, false, StickerChannelCallback(this, this@OnlineStickerViewModel)
        )
        // Keeps the producer open until the callback closes the channel; a callbackFlow block that
        // ends without closing throws IllegalStateException.
        awaitClose { }
    }

    /** Drops the stickers already on this device, shown or waiting. */
    internal fun filterStickers(list: List<OnlineSticker>): List<OnlineSticker> {
        // For example, with "x" recorded as downloaded and "y" already pending, an incoming [x, y,
        // z] becomes [z].
        val downloaded = PreferenceStore.getInstance().getStringArray("OnlineStickersDownloaded").toSet()
        val shown = (pendingNames + ignoredNames + _downloadedPacks.value).map { it.id }.toSet()
        return list.filter { it.id !in downloaded && it.id !in shown }
    }

    /** A click on a local sticker: selects it, or unselects it when already selected. */
    fun loadPackByName(name: String) {
        viewModelScope.launch { addRecentSticker(name)?.let { _items.emit(it) } }
    }

    /**
     * A local item toggles through loadPackByName; an online item is removed if an item with the
     * same id is selected, and added otherwise. Other item types are ignored.
     */
    fun toggleItem(item: Typed) {
        when (item) {
            is LocalStickerItem -> loadPackByName(item.path)
            is OnlineStickerItem -> {
                val chosen = _items.value.firstOrNull { it is OnlineStickerItem && it.sticker.id == item.sticker.id }
                if (chosen != null) removeItem(chosen) else addSticker(item.sticker)
            }
        }
    }

    /** Removes an item from the selection. */
    fun removeItem(item: Typed) {
        // Uses reference identity, so only that exact instance is removed, even if an equal item
        // is also in the list.
        viewModelScope.launch { _items.emit(_items.value.filter { it !== item }) }
    }

    /** A click on a recommended online sticker: it joins the selection and downloads. */
    fun addSticker(sticker: OnlineSticker) {
        viewModelScope.launch {
            // Only the count is checked here; an online sticker is not compared with the kind of
            // the current selection.
            if (_items.value.size >= MAX_STICKERS) { warningListener?.invoke(Warning.COUNT); return@launch }
            // The selection is updated before the download so the item shows at once; saveSticker
            // suspends until the install finishes or fails.
            _items.emit(prependSticker(sticker))
            _pendingPacks.emit(DeselectStickerLambda(this@OnlineStickerViewModel, sticker).invoke(this))
            _downloadedPacks.emit(SelectStickerLambda(this@OnlineStickerViewModel, sticker).invoke(this))
            saveSticker(sticker)
        }
    }

    /** Whether the first selected sticker is animated (false with nothing selected). */
    fun checkFirstItem(): Boolean = _items.value.firstOrNull()?.let { checkDownloaded(it) } ?: false

    /** Adds gallery stickers of the same kind as the selection. */
    fun fetchStickersByNames(names: List<String>) {
        viewModelScope.launch { addStickerNames(names)?.let { _items.emit(it) } }
    }

    /** Gallery stickers of the other kind take the place of the selection. */
    fun removePacks(names: List<String>) {
        viewModelScope.launch { EmitStickerNamesLambda(names, this@OnlineStickerViewModel).invoke() }
    }

    /** Deletes a local sticker from this screen and from the user's packs. */
    fun removePack(fileName: String) {
        viewModelScope.launch {
            // The delete list is written before reloadPacks runs, so LocalStickerListLambda leaves
            // this file out of the new name list.
            PreferenceStore.getInstance().addToList("KEY_MAKE_PACK_GALLERY_DELETE_STICKERS", fileName)
            _items.emit(_items.value.filter { !(it is LocalStickerItem && it.path == fileName) })
            withContext(Dispatchers.IO) { LogStickerLambda(fileName).invoke() }
            reloadPacks()
        }
    }

    /** Whether a selected item is animated. */
    private fun checkDownloaded(item: Typed): Boolean = when (item) {
        is LocalStickerItem -> checkFileExists(item.path)
        is OnlineStickerItem -> item.sticker.anim == 1
        else -> false
    }

    /** Whether the sticker file (a name in filesDir or a path) is animated. */
    private fun checkFileExists(name: String): Boolean {
        // Absolute storage paths, such as gallery picks, are used as they are; bare names are
        // resolved inside filesDir.
        val file = if (UriUtils.isLocalStoragePath(name)) File(name) else File(AppContext.get().filesDir, name)
        return BitmapUtils.isAnimatedFile(file)
    }

    /** Downloads the sticker into filesDir as <id>.webp and records it as downloaded. */
    private fun installSticker(sticker: OnlineSticker): Boolean {
        // A null result from the cache download means failure, and nothing is recorded.
        val cached = CloudStorageManager.downloadStickerToCache(sticker.id, sticker.original) ?: return false
        val dest = File(AppContext.get().filesDir, "${sticker.id}.webp")
        if (cached.absoluteFile != dest.absoluteFile) cached.copyTo(dest, overwrite = true) // the download already lands at dest
        // Recording the id lets filterStickers skip it and lets LocalStickerListLambda list it as
        // <id>.webp.
        LocalStickerHelper.markOnlineStickersDownloaded(sticker.id)
        return true
    }

    /** A finished download: its selected item becomes the local file, and it leaves the downloading list. */
    private suspend fun updateSticker(sticker: OnlineSticker) {
        // The selection is updated first, then the sticker leaves the downloading list; the
        // selection is left unchanged if the item was removed in the meantime.
        ReplaceStickerLambda(this, sticker).invoke()?.let { _items.emit(it) }
        _downloadedPacks.emit(RemoveStickerLambda(this, sticker).invoke())
    }

    /**
     * Toggles a local sticker: an item already selected is removed before any limit is checked, so
     * unselecting always works even at 30 items. A new item is refused with COUNT at 30 items, or
     * with MIX when its animation kind differs from the first item's, and null then leaves _items
     * unchanged.
     */
    private suspend fun addRecentSticker(itemId: String): MutableList<Typed>? {
        val updated = _items.value.toMutableList()
        val existing = updated.firstOrNull { it is LocalStickerItem && it.path == itemId }
        if (existing != null) { updated.remove(existing); return updated }
        if (updated.size >= MAX_STICKERS) { warningListener?.invoke(Warning.COUNT); return null }
        // The new item must be of the same kind as the items already in the list
        val first = updated.firstOrNull()
        if (first != null && checkDownloaded(first) != checkFileExists(itemId)) {
            warningListener?.invoke(Warning.MIX)
            return null
        }
        // New items go to the front, so the first item, which sets the kind, is the newest one.
        updated.add(0, LocalStickerItem(itemId))
        return updated
    }

    /**
     * Names already selected are skipped. The first refusal returns null and drops every add from
     * this call. For example, with 28 selected and 3 new names, two are added, the third hits
     * COUNT, and nothing is emitted.
     */
    private suspend fun addStickerNames(names: List<String>): MutableList<Typed>? {
        val updated = _items.value.toMutableList()
        for (name in names) {
            val existing = updated.firstOrNull { it is LocalStickerItem && it.path == name }
            if (existing != null) continue
            if (updated.size >= MAX_STICKERS) {
                warningListener?.invoke(Warning.COUNT)
                return null
            }
            val first = updated.firstOrNull()
            if (first != null && checkDownloaded(first) != checkFileExists(name)) {
                warningListener?.invoke(Warning.MIX)
                return null
            }
            updated.add(0, LocalStickerItem(name))
        }
        return updated
    }

    private suspend fun saveSticker(sticker: OnlineSticker) {
        withContext(Dispatchers.IO) {
            // The download is recorded with the API before the install is attempted, even if the
            // install then fails.
            OnlineStickerApi.recordOperation(sticker, OnlineStickerApi.StickerOperation.DOWNLOAD)
        }
        val result = withContext(Dispatchers.IO) {
            installSticker(sticker)
        }
        // On failure, the online item leaves both the selection and the downloading list, so no
        // placeholder is left behind.
        if (result) updateSticker(sticker) else {
            _items.emit(_items.value.filter { !(it is OnlineStickerItem && it.sticker.id == sticker.id) })
            _downloadedPacks.emit(RemoveStickerLambda(this, sticker).invoke())
        }
    }

    // Replaces the removed sticker with the next spare one, if any
    private fun refillList(sticker: OnlineSticker): MutableList<OnlineSticker> {
        // Only the first occurrence that equals the sticker is removed. The spare is taken from
        // the front of ignoredNames and appended at the end. For example, pending [a, b, c] with
        // ignored [d, e] gives [a, c, d] when b is removed, leaving [e].
        val updated = _pendingPacks.value.toMutableList()
        updated.remove(sticker)
        val spare = ignoredNames.firstOrNull()
        if (spare != null) { updated.add(spare); ignoredNames.remove(spare) }
        return updated
    }

    /**
     * Returns null when the name is already selected; otherwise it prepends the name with no count
     * or kind check.
     */
    private fun addIfAbsent(itemId: String): MutableList<Typed>? {
        val activeIds = _items.value.toMutableList().filterIsInstance<LocalStickerItem>().map { it.path }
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
