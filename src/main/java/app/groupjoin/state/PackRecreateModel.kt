/*
 * Backs a screen that rebuilds a sticker pack from a user's selection. Candidate stickers are
 * paged from PackRecreateLoader, and the chosen ones are kept in packItems. combinedItems merges
 * each page with packItems and refreshing, so the list shows selection flags and a loading header.
 * refreshSelection and toggleItem edit the selection. makePack then turns it into webp files and
 * saves a local pack, may start a background upload, and finishes with the states from exportPack.
 */
package app.groupjoin.state

import app.analytics2.Analytics
import android.net.Uri
import android.os.Environment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.cachedIn
import androidx.paging.insertHeaderItem
import androidx.paging.map
import core.AppContext
import app.sticker.cloud.UgcPackHelper
import app.sticker.cloud.ManagerHolder
import app.sticker.cloud.PackProgressListener
import com.calrolin.common.utils.RandomUtils
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.moudle.main.mine.v3.data.pack.MineLocalPack
import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.PojoUtils
import com.bratelio.sticker.pojo.Sticker
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.DownloadUtils
import com.bratelio.sticker.utils.FileUtils
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.StringUtils
import com.bratelio.sticker.utils.BitmapUtils
import app.sticker2.LocalStickerHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger
import app.mine.loader.LocalPackRepository
import app.storage.PreferenceStore
import java.io.File

class PackRecreateModel(
    private val packId: String,
    private val isRecreate: Boolean
) : ViewModel() {

    /**
     * Starts true so the header shows loading at first; only resetLoading changes it here, and
     * always to false.
     */
    val refreshing = MutableStateFlow(true)
    /**
     * Stays null until a paging source reports through the callback passed in createPager.
     */
    var ready: Boolean? = null
        private set
    /**
     * Holds the last pack given to exportPack.
     */
    var stickerPack: StickerPack? = null
    /**
     * Stickers added through refreshSelection; this same list instance is handed to every
     * PackRecreateLoader that createPager builds.
     */
    val stickerIds = mutableListOf<LocalStickerItem>()

    /**
     * Changes always emit a fresh copy of the list, because re-emitting the same mutated instance
     * would be conflated by StateFlow and never reach combinedItems.
     */
    val packItems = MutableStateFlow<MutableList<JoinInfo>>(mutableListOf())

    // Paged items, marked as selected when present in packItems, with a header carrying the loading state
    val combinedItems: Flow<PagingData<PackRecreateListItem>> = Pager(
        config = PagingConfig(pageSize = 50),
        pagingSourceFactory = { createPager() }
    ).flow
        .cachedIn(viewModelScope)
        .combine(packItems) { pagingData, selected ->
            pagingData.map { item ->
                if (item is JoinInfo) {
                    // Because cachedIn comes before this combine, a selection change re-maps the
                    // cached pages without creating a new paging source; selection is matched by
                    // id, not by instance.
                    PackRecreateSelectStickerItem(item, selected.firstOrNull { it.id == item.id } != null)
                } else {
                    // Items that are not JoinInfo pass through unchanged.
                    item
                }
            }
        }
        .combine(refreshing) { data, isRefreshing -> data.insertHeaderItem(item = JoinFlag(isRefreshing)) }

    /**
     * Pager calls this for every new source, for example after invalidation; each source shares
     * stickerIds and reports readiness into ready.
     */
    private fun createPager(): PagingSource<Int, PackRecreateListItem> {
        return PackRecreateLoader(packId, isRecreate, stickerIds) { isReady ->
            this.ready = isReady
        }
    }

    /**
     * Names matching the external-storage markers are used as absolute paths, and anything else
     * resolves under filesDir. makePack passes bare names such as "abc.webp", which become
     * filesDir/abc.webp.
     */
    private fun isAnimatedSticker(name: String): Boolean {
        return BitmapUtils.isAnimatedFile(
            if (StringUtils.containsAny(name, "sdcard", Environment.getExternalStorageDirectory().toString())) {
                File(name)
            } else {
                File(AppContext.getContext().filesDir, name)
            }
        )
    }

    // Resolves every selected item to a local webp file and returns the file names
    private fun collectStickerFiles(): List<String> {
        val files = ArrayList<File>()
        // Files are collected in selection order, so the first selected item that resolves later
        // decides the tray icon and the animated flag.
        for (item in packItems.value) {
            // A local item whose file getAppFile does not return is skipped without logging.
            if (item is LocalStickerItem) {
                val file = FileUtils.getAppFile(item.id + ".webp")
                if (file != null) {
                    files.add(file)
                }
                continue
            }
            // Online items try a saved copy, then the image cache, then a network download,
            // stopping at the first that yields a file.
            if (item is OnlineStickerItem) {
                // A failure here skips only this item; makePack's count check decides whether
                // enough files survived.
                try {
                    val url = item.sticker.original
                    val saved = FileUtils.getAppFile(item.id + ".webp")
                    if (saved != null) {
                        files.add(saved)
                        continue
                    }
                    val cacheFile = ImageLoadUtils.getCachedFile(url)
                    if (cacheFile != null) {
                        val target = File(AppContext.getContext().filesDir, item.id + ".webp")
                        cacheFile.copyTo(target)
                        files.add(target)
                        continue
                    }
                    // A missing stream throws at the !! and lands in the catch below.
                    DownloadUtils.download(url, false).stream!!.use { input ->
                        val bytes = input.readBytes()
                        FileUtils.writeBytesToFile(item.id + ".webp", bytes)
                        files.add(FileUtils.getAppFile(item.id + ".webp")!!)
                    }
                } catch (e: Exception) {
                    Logger.error("PackRecreateModel", e)
                }
            }
        }
        // Only names are returned, so each consumer must resolve them against app storage again,
        // as isAnimatedSticker does.
        return files.map { it.name }
    }

    private fun createPack(packName: String, animated: Boolean, files: List<String>): StickerPack? {
        try {
            val stickers = mutableListOf<Sticker>()
            val usedNames = ArrayList<String>()
            // Each sticker gets a fixed size of 100. Its "used_" key is cleared, and all the names
            // are appended to "used_stickers" in one call.
            for (name in files) {
                val sticker = Sticker(name)
                sticker.setSize(100L)
                stickers.add(sticker)
                usedNames.add(name)
                PreferenceStore.getInstance().remove("used_$name")
            }
            PreferenceStore.getInstance().addToList("used_stickers", *usedNames.toTypedArray())
            // The tray icon comes from the first file; makePack only calls this with at least
            // three files, so first() has an element.
            val trayImage = LocalStickerHelper.convertWebpToPng(files.first())
            val pack = StickerPack(packName, trayImage, stickers)
            pack.setAnimatedStickerPack(animated)
            val user = UserCenter.getInstance().getUser()
            pack.setPublisher(user?.name ?: UserCenter.getInstance().getPublisherName())
            // A null here returns before any pack registration is written, but the "used_"
            // preferences above are already changed.
            if (StickerPackLoader.addStickerPack(AppContext.getContext(), pack) == null) {
                return null
            }
            UgcPackHelper.reloadPackIds(true)
            PreferenceStore.getInstance().addToList("download_packs", pack.identifier)
            PreferenceStore.getInstance().addToList("gen_packs", pack.identifier)
            LocalPackRepository.insert(
                MineLocalPack(
                    pack.identifier,
                    pack.name,
                    if (animated) 1 else 0,
                    System.currentTimeMillis(),
                    System.currentTimeMillis()
                )
            )
            // Links the new pack to its source only when recreating with a non-blank packId.
            if (isRecreate && packId.isNotBlank()) {
                PreferenceStore.getInstance().put("pack_recreate_id_" + pack.identifier, packId)
            }
            return pack
        } catch (e: Throwable) {
            return null
        }
    }

    /**
     * Bridges the shared upload manager's callbacks into a flow. Each terminal callback sends one
     * value, an OnlineStickerPack or null, and closes the channel, so later callbacks cannot send.
     * The listener is added before the upload starts, and awaitClose removes it on close or
     * cancellation.
     */
    private fun uploadPack(activity: FragmentActivity, pack: StickerPack, isPublic: Boolean): Flow<OnlineStickerPack?> = callbackFlow {
        var listener: PackProgressListener? = object : PackProgressListener.StickerPackListenerAdapter() {
            // The manager reports an upload that ended without a result through onUploadSuccess.
            override fun onUploadSuccess(stickerPack: StickerPack?) {
                super.onUploadSuccess(stickerPack)
                Logger.debug("PackRecreateModel", "internalUpload onUploadFailed: ")
                trySend(null)
                channel.close()
            }

            override fun onUploadComplete(stickerPack: StickerPack?, ralmeLor: OnlineStickerPack?) {
                super.onUploadComplete(stickerPack, ralmeLor)
                Logger.debug("PackRecreateModel", "internalUpload onUploadSucc: ")
                trySend(ralmeLor)
                channel.close()
            }

            override fun onFailure(stickerPack: Any?, e: Throwable?) {
                val message = e?.message ?: ""
                Logger.debug("PackRecreateModel", "internalUpload onUploadFailed:$message ")
                trySend(null)
                channel.close()
            }

            // Only logged; the flow keeps waiting for a terminal callback.
            override fun onPackReady(stickerPack: Any?) {
                Logger.debug("PackRecreateModel", "internalUpload onStart: ")
            }

            // Limits events to this pack, since the manager is shared; a non-StickerPack argument
            // is compared as null.
            override fun isAllowed(stickerPack: Any?): Boolean {
                Logger.debug("PackRecreateModel", "internalUpload isAccess: ")
                return PojoUtils.isEquals(pack, stickerPack as? StickerPack)
            }
        }
        ManagerHolder.getInstance().getManager().addListener(listener)
        ManagerHolder.getInstance().getManager().uploadPack(activity, pack, !isPublic, false, "Recombine")
        awaitClose {
            ManagerHolder.getInstance().getManager().removeListener(listener)
            listener = null
        }
    }

    /**
     * ids are the still-selected ones among allIds. With allIds [a,b,c] and ids [b], a and c are
     * removed; an empty ids list removes every id in allIds. The stickerIds parameter shadows the
     * property, which is reached through persistedIds.
     */
    fun refreshSelection(
        ids: List<String>,
        uris: List<Uri>,
        allIds: List<String>,
        stickerIds: List<String>,
        onRefresh: () -> Unit
    ) {
        viewModelScope.launch {
            val persistedIds = this@PackRecreateModel.stickerIds
            val items = packItems.value.toMutableList()
            val unselected = if (ids.isEmpty()) {
                allIds
            } else {
                allIds.filter { item -> !ids.contains(item) }
            }
            items.removeAll { unselected.contains(it.id) }
            // extractStickerId must yield an id for each uri, or the !! below throws inside the
            // coroutine.
            uris.forEach { uri ->
                val id = LocalStickerHelper.extractStickerId(uri.toString())
                val local = stickerIds.contains(id)
                val item = LocalStickerItem(
                    localId = id!!,
                    original = uri.toString()
                )

                // Ids missing from the given stickerIds are recorded once in the list shared with
                // the paging sources.
                if (!local) {
                    if (persistedIds.firstOrNull { it.localId == id } == null) {
                        persistedIds.add(item)
                    }
                }

                // An id already selected is not added twice.
                var present = false
                for (current in items) {
                    if (current.id == id) {
                        present = true
                        break
                    }
                }

                if (!present) items.add(item)
            }

            // onRefresh runs only after the new selection has been emitted.
            packItems.emit(items)
            onRefresh()
        }
    }

    fun resetLoading() {
        viewModelScope.launch { refreshing.emit(false) }
    }

    /**
     * A cold flow whose steps rerun on each collection. It emits PREPARE, waits a random delay,
     * emits CONNECT, then ends with FAIL or with the states forwarded from exportPack.
     */
    fun makePack(fragmentActivity: FragmentActivity, packName: String, autoUpload: Boolean): Flow<JoinStep> = flow {
        emit(JoinStep.PREPARE)
        withContext(Dispatchers.IO) {
            PreferenceStore.getInstance().put("pack_creator_entered", true)
            delay(RandomUtils.nextLong(500, 1000))
        }
        emit(JoinStep.CONNECT)
        Analytics.logEvent(
            "PackEdit_Make_Start",
            hashMapOf("count" to packItems.value.size.toString(), "portal" to "Recombine")
        )
        // Any exception while collecting files becomes null and ends in FAIL.
        val files = withContext(Dispatchers.IO) {
            runCatching { collectStickerFiles() }.getOrNull()
        }
        // Stores a non-blank user name as the publisher name before createPack reads the
        // publisher.
        val user = UserCenter.getInstance().getUser()
        if (user != null) {
            val name = user.name?.takeIf { !it.isBlank() }
            if (name != null) {
                UserCenter.getInstance().setPublisherName(name)
            }
        }
        // For example, five selected items with three failed downloads leave two files, which
        // gives FAIL; this path logs no PackEdit_Make_Failed event.
        if (files == null || files.size < 3) {
            emit(JoinStep.FAIL)
            return@flow
        }
        // The animated flag is taken from the first file only.
        val animated = withContext(Dispatchers.IO) { isAnimatedSticker(files.first()) }
        val pack = withContext(Dispatchers.IO) { createPack(packName, animated, files) }
        if (pack != null) {
            Analytics.logEvent("PackEdit_Make_Succ", hashMapOf("portal" to "Recombine"))
            PreferenceStore.getInstance().put("has_gen_pack", true)
            PreferenceStore.getInstance().put("new_pack", true)
            if (autoUpload && UserCenter.getInstance().isLoggedIn()) {
                // The upload runs in viewModelScope, apart from this flow's collector; its result
                // is discarded and only errors are logged.
                viewModelScope.launch {
                    Analytics.track("PackEdit_Make_Upload")
                    uploadPack(fragmentActivity, pack, false)
                        .catch { Logger.error("PackRecreateModel", it) }
                        .collect { }
                }
            }
            // Export states are forwarded as the final states. An export error gives
            // SUCCESS_CANCEL, and no FAIL follows once the pack was saved.
            exportPack(fragmentActivity, pack)
                .catch { emit(JoinStep.SUCCESS_CANCEL) }
                .collect { emit(it) }
            // Returning here keeps FAIL from following a saved pack.
            return@flow
        }
        emit(JoinStep.FAIL)
        Analytics.logEvent(
            "PackEdit_Make_Failed",
            hashMapOf("reason" to "pack gen failed", "portal" to "Recombine")
        )
    }

    /**
     * Every callback sends one step and closes the channel. A failure also maps to SUCCESS_CANCEL
     * because the pack is already saved locally. awaitClose does nothing when the flow ends.
     */
    fun exportPack(fragmentActivity: FragmentActivity, stickerPack: StickerPack): Flow<JoinStep> = callbackFlow {
        this@PackRecreateModel.stickerPack = stickerPack
        app.sticker.StickerPackLoader.startEditPack(fragmentActivity, stickerPack, object : PackProgressListener.BaseListener() {
            // startEditPack reports a cancelled add through onCancel.
            override fun onCancel() {
                trySend(JoinStep.SUCCESS_CANCEL)
                channel.close()
            }

            override fun onFailed(code: Int, msg: String?) {
                trySend(JoinStep.SUCCESS_CANCEL)
                channel.close()
            }

            override fun onSuccess() {
                trySend(JoinStep.SUCCESS_ADDED)
                channel.close()
            }
        })
        awaitClose { }
    }

    /**
     * Adds the item when no entry has its id and removes the matching entry otherwise, emitting a
     * new copy.
     */
    fun toggleItem(item: JoinInfo) {
        viewModelScope.launch {
            val list = packItems.value.toMutableList()
            val exist = list.firstOrNull { item.id == it.id }
            if (exist != null) {
                list.remove(exist)
            } else {
                list.add(item)
            }
            packItems.emit(list)
        }
    }

    companion object
}
