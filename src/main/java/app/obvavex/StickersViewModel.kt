/*
 * Loads sticker items and publishes them through two state flows, taking one of two paths by SDK
 * level. Up to Android Q, storage permission gates paging from InsertKeyStore 18 items at a time,
 * with folderPath as the cursor and each page appended to the list already published. Above Q,
 * persisted folder URIs gate a full listing of child URIs, which are filtered against reported
 * ids, optionally checked for animation, and then replace the list. checkPermission and
 * refreshData share permissionGranted, loading and folderPath, and each UiState carries three
 * positional flags that, from these calls, track permission, loading and an empty or failed
 * result.
 */
package app.obvavex

import android.net.Uri
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.sticker2.LocalStickerHelper
import app.permission.PermissionType
import app.sticker2.WhatsAppStickerFolder
import app.dalvero.InsertKeyStore
import com.bratelio.sticker.utils.BitmapUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import core.AppContext
import log.Logger2
import kotlin.math.min

class StickersViewModel : ViewModel() {
    companion object {
        /**
         * Lives in the companion, so every instance shares it; it maps a URI string to its
         * animation result and is read and written only inside synchronized blocks, because
         * lookups run on the IO dispatcher.
         */
        private val permissionCache = HashMap<String, Boolean>()
        private fun computeScopedStorage(): Boolean {
            // Strictly greater, so API 29 itself still takes the permission-and-paging path and
            // only API 30 and up use persisted URIs.
            return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
        }
    }

    private val scopedStorage by lazy { computeScopedStorage() }

    /**
     * Paging cursor returned by loadPage and fed back on the next call; it is reset to null when a
     * fresh load is requested or permission is lost.
     */
    private var folderPath: String? = null
    private var permissionGranted = false
    private var loading = false


    /**
     * Starts empty, so the first emission from either path builds the list from nothing.
     */
    val stickersFlow = MutableStateFlow<List<DalveRoEntity>>(mutableListOf())
    val stateFlow = MutableStateFlow(UiState(false, false, false))




    /**
     * Reuses the current loading value in its emission, so a check made during a load does not
     * hide the loading state.
     */
    fun checkPermission() {
        viewModelScope.launch {
            if (!scopedStorage) {
                val permission = PermissionType.STORAGE.isGranted(AppContext.getContext())
                Logger2.info("WAStickersViewModel", "checkPermission: emit")
                stateFlow.emit(UiState(permission, loading, false))
                permissionGranted = permission
            } else {
                val uris = withContext(Dispatchers.IO) {
                    WhatsAppStickerFolder.getPersistedUris()
                }
                // A null result and an empty list both count as no access.
                val permission = !(uris == null || uris.isEmpty())
                permissionGranted = permission
                Logger2.info("WAStickersViewModel", "checkPermission: emit")
                stateFlow.emit(UiState(permission, loading, false))
            }
        }
    }

    /**
     * cacheRemove and validStickerAnimated affect only the path above Q, and flashMessage affects
     * only the path up to Q.
     */
    fun refreshData(cacheRemove: Boolean = false, flashMessage: Boolean = false, validStickerAnimated: Boolean = false) {
        viewModelScope.launch {
            if (!scopedStorage) {
                withContext(Dispatchers.IO) {
                    if (PermissionType.STORAGE.isGranted(AppContext.getContext())) {
                        // Without flashMessage, loading continues from the saved cursor and no
                        // loading state is emitted first.
                        if (flashMessage) {
                            folderPath = null
                            loading = true
                            stateFlow.emit(UiState(true, true, false))
                        }
                    } else {
                        folderPath = null
                        loading = false
                        permissionGranted = false
                        stateFlow.emit(UiState(false, false, false))
                        stickersFlow.emit(emptyList())
                        // Leaves only the IO block, but nothing follows it in this branch, so the
                        // coroutine ends with the list cleared.
                        return@withContext
                    }
                    // pair.first is the cursor for the following page and pair.second holds up to
                    // 18 stickers.
                    val pair = InsertKeyStore.loadPage(folderPath,18)
                    folderPath = pair.first
                    val stickers = pair.second
                    val entities = stickers.map { sticker ->
                        DalveRoEntity(
                            isAboveQ = scopedStorage,
                            dalveRo = sticker,
                            isAnim = sticker.isAnim
                        )
                    }
                    val current = stickersFlow.value
                    permissionGranted = true
                    loading = false
                    // The empty flag is set only when both the old list and the new page are
                    // empty; for example, 18 published items plus a new page of 18 gives a list of
                    // 36 and the flag false.
                    stateFlow.emit(UiState(true, false, (current + entities).isEmpty()))
                    stickersFlow.emit(current + entities)
                }
            } else {
                try {
                    // Any persisted URI is taken as granted folder access.
                    val hasPerm = withContext(Dispatchers.IO) { WhatsAppStickerFolder.getPersistedUris() }
                    if (hasPerm != null && hasPerm.isNotEmpty()) {
                        Logger2.info("WAStickersViewModel", "getData: begin load data")
                        Logger2.info("WAStickersViewModel", "getData begin loading : emit")
                        stateFlow.emit(UiState(true, true, false))
                        loading = true
                        Logger2.info("WAStickersViewModel", "getData: listChildUris begin")
                        val items: MutableList<Uri> =
                            withContext(Dispatchers.IO) {
                                Logger2.info("WAStickersViewModel", "getData: begin SAF ")
                                val listChildUris = WhatsAppStickerFolder.getStickerNames(cacheRemove)
                                Logger2.info("WAStickersViewModel", "getData: end SAF ")
                                val element = LocalStickerHelper.getReportedStickerIds()
                                // Drops each URI whose string form appears in the reported id
                                // collection.
                                listChildUris.filterNot { element.contains(it.toString()) }.toMutableList()

                            }
                        Logger2.info("WAStickersViewModel", "getData: listChildUris end")
                        Logger2.info("WAStickersViewModel", "getData: begin waEntity")
                        withContext(Dispatchers.IO) {
                            val entities = mutableListOf<DalveRoEntity>()
                            if (validStickerAnimated) {
                                // Only the first 900 URIs are checked for animation; results are cached per URI
                                val size = min(900, items.size)
                                // Entities come only from this sublist, so with 1200 URIs, 900 are
                                // checked and published and the other 300 are left out of the
                                // list.
                                items.subList(0, size).forEach { uri ->
                                    var isAnimated = true
                                    val cached = synchronized(permissionCache) { permissionCache[uri.toString()] }
                                    if(cached == null) {
                                        // Only a cache miss calls isAnimatedUri, so a repeat
                                        // refresh reuses earlier results for the same URI strings.
                                        isAnimated = BitmapUtils.isAnimatedUri(uri)
                                        synchronized(permissionCache) { permissionCache[uri.toString()] = isAnimated }
                                    } else {
                                        isAnimated = cached ?: true
                                    }
                                    entities.add(DalveRoEntity(scopedStorage, uri, isAnim = isAnimated))
                                }
                            } else {
                                // Every URI is kept here, each marked as not animated, with no
                                // check and no cap.
                                items.forEach { uri ->

                                    entities.add(DalveRoEntity(scopedStorage, uri, isAnim = false))
                                }
                            }

                            Logger2.info("WAStickersViewModel", "getData end loading : emit")
                            stateFlow.emit(UiState(true, false, entities.isEmpty()))
                            loading = false
                            // Replaces the published list instead of appending to it, unlike the
                            // paging path.
                            stickersFlow.emit(entities)
                        }
                        Logger2.info("WAStickersViewModel", "getData: end waEntity")
                    } else {
                        Logger2.info("WAStickersViewModel", "getData permi not  : emit")
                        stateFlow.emit(UiState(false, false, false))
                    }

                } catch (e: Throwable) {
                    Logger2.error("WAStickersViewModel", "fetchDatas: ${e.stackTraceToString()}")
                    Logger2.info("WAStickersViewModel", "getData catch : emit")
                    // Any Throwable ends with the last known permission flag, a cleared loading
                    // flag and the third flag set.
                    stateFlow.emit(UiState(permissionGranted, false, true))
                }
            }

        }

    }
}
