/*
 * Builds a filtered list of selectable stickers and publishes it, together with a three-flag
 * UiState, through two StateFlows. When animSupported is true, it reads persisted URIs from
 * WhatsAppStickerFolder, drops reported stickers, can look up each URI's animated flag through a
 * shared cache, and keeps static stickers only when their size divided by 1024 is below 100.
 * Otherwise it pages through InsertKeyStore under a mutex and appends each page to the current
 * list. URI sizes come from the content resolver, with fallbacks. checkHasStickers sets only the
 * state, while refresh runs the full load.
 */
package app.stickers

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.sticker2.LocalStickerHelper
import app.sticker2.NotificationUtils
import app.sticker2.WhatsAppStickerFolder
import app.dalvero.InsertKeyStore
import com.bratelio.sticker.utils.BitmapUtils
import core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.min
import log.Logger2
import app.obvavex.UiState
import model.WAStickerEntity4Select

class StickerFilter: ViewModel() {
    private var packId: String? = null
    /**
     * Computed once on first access; it picks which of the two loading paths loadStickers and
     * checkHasStickers take.
     */
    private val animSupported: Boolean by lazy(::checkAnimSupport)
    private var hasStickers = false
    /**
     * Written by the loading coroutines and read by checkHasStickers, which copies its current
     * value into the state it emits.
     */
    private var loading = false
    /**
     * Held across the whole paged load, so packId is never read and rewritten by two overlapping
     * refresh calls.
     */
    private val pageLock = Mutex()
    val stickersFlow = MutableStateFlow<List<WAStickerEntity4Select>>(mutableListOf())
    val stateFlow = MutableStateFlow(UiState(false, false, false))
    private fun checkAnimSupport() = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q


    /**
     * Returns the SIZE column of the first row. It returns -1 when the column is missing, there
     * are no rows, the query returns null or anything throws, and the cursor is closed on both the
     * success and the failure path.
     */
    private fun Context.querySizeColumn(uri: Uri): Long {
        var cursor: Cursor? = null
        return try {
            cursor = contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null,
                null, null)
                ?: throw Exception("Content provider returned null or crashed")

            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
            var fileSize: Long = -1
            if(sizeIndex != -1 && cursor.count > 0) {
                cursor.moveToFirst()
                fileSize = cursor.getLong(sizeIndex)
            }
            cursor.close()
            fileSize
        } catch (exception: Exception) {
            cursor?.close()
            -1L
        }
    }


    /**
     * Returns the descriptor's statSize, or -1 if opening it fails; the descriptor is closed
     * either way.
     */
    private fun Context.getFileDescriptorSize(uri: Uri): Long {
        var pfd: ParcelFileDescriptor? = null
        return try {
            pfd = contentResolver.openFileDescriptor(uri, "r")
                ?: throw Exception("Content provider recently crashed")

            val size = pfd.statSize
            pfd.close()
            size
        } catch (exception: Exception) {
            pfd?.close()
            -1L
        }
    }

    /**
     * Same pattern as getFileDescriptorSize, but it reads the asset descriptor's length, for
     * android.resource URIs.
     */
    private fun Context.getAssetDescriptorSize(uri: Uri): Long {
        var afd: AssetFileDescriptor? = null
        return try {
            afd = contentResolver.openAssetFileDescriptor(uri, "r")
                ?: throw Exception("Content provider recently crashed")

            val size = afd.length
            afd.close()
            size
        } catch (exception: Exception) {
            afd?.close()
            -1L
        }
    }

    /**
     * For content URIs a negative column result falls back to the file descriptor, and any unknown
     * scheme gives -1. Because -1 / 1024 is 0 in integer division, an unreadable size still passes
     * the "< 100" checks below. For example, 102399 bytes gives 99 and is kept, while 102400 gives
     * 100 and is dropped.
     */
    fun Uri.getFileSize(context: Context = AppContext.getContext()): Long = when (scheme) {
        "content" -> context.querySizeColumn(this).let {
            if (it < 0) context.getFileDescriptorSize(this) else it
        }
        "file" -> context.getFileDescriptorSize(this)
        "android.resource" -> context.getAssetDescriptorSize(this)
        else -> -1L
    }

    /**
     * On the paged path, storage permission alone counts as having stickers. On the other path, a
     * non-empty list of persisted URIs does.
     */
    fun checkHasStickers() {
        viewModelScope.launch {
            if (!animSupported) {
                NotificationUtils.hasStoragePermission().let {
                    stateFlow.emit(UiState(it, loading, false))
                    hasStickers = it
                }
                return@launch
            }
            val hasStickers = withContext(Dispatchers.IO){
                WhatsAppStickerFolder.getPersistedUris()
            }.let {
                !(it == null || it.isEmpty())
            }
            this@StickerFilter.hasStickers = hasStickers
            stateFlow.emit(UiState(hasStickers, loading, false))
        }
    }

    /**
     * Fire-and-forget: each call starts its own coroutine, so calls on the persisted-URI path are
     * not serialized with one another.
     */
    fun refresh(showInView: Boolean = false,
                loadingStart: Boolean = false,
                reloadStickers: Boolean = false,
                filterAnim: Boolean = false,
                requiredAnimValue: Boolean = false) {
        viewModelScope.launch {
            loadStickers(showInView, loadingStart, reloadStickers, filterAnim, requiredAnimValue)
        }
    }

    private suspend fun loadStickers(showInView: Boolean,
                            loadingStart: Boolean,
                            reloadStickers: Boolean,
                            filterAnim: Boolean,
                                     requiredAnimValue: Boolean) {
        if (animSupported) {
            try {
                withContext(Dispatchers.IO) {
                    WhatsAppStickerFolder.getPersistedUris()
                }.let {
                    // With no persisted URIs it emits all-false and returns before loading is set,
                    // so the stickers list is left as it was.
                    if (it == null || it.isEmpty()) {
                        stateFlow.emit(UiState(false, false, false))
                        return
                    }
                    stateFlow.emit(UiState(true, true, false))
                    loading = true
                }

                // Reported IDs are compared with each URI's string form, so only exact string
                // matches are removed.
                val uris = withContext(Dispatchers.IO){ WhatsAppStickerFolder.getStickerNames(showInView).run {

                    var reportedStickers =

                        LocalStickerHelper.getReportedStickerIds()

                    this@run.filter {
                            !reportedStickers.contains(it.toString())
                        }


                }

                }
                withContext(Dispatchers.IO){



                    Logger2.debug("filter:begin ", "getData: $uris")
                    val fil = if(reloadStickers){
                        // at most 900 uris are checked; the animated flag of each uri is cached
                        val temp = uris.subList(0, min(900, uris.size)).map {
                            val key = it.toString()
                            // The lock guards only the map access. isAnimated runs outside it, so
                            // two threads that miss on the same key may both compute the value
                            // before one of them stores it.
                            val animated = synchronized(uriCache) { uriCache[key] } ?: BitmapUtils.isAnimated(it).also { value ->
                                synchronized(uriCache) { uriCache[key] = value }
                            }
                            WAStickerEntity4Select(animSupported, it, animated = animated)
                        }
                        temp.filter {
                            var flag = true
                            // When filterAnim is set, only stickers whose animated flag equals
                            // requiredAnimValue survive.
                            if(filterAnim && it.animated != requiredAnimValue) {
                                flag = false
                            }
                            // static stickers are kept only below 100 KB
                            if(it.animated) {
                                flag = flag and true
                            } else if(it.uri != null) {
                                try {
                                    flag = flag and (it.uri.getFileSize().div(1024) < 100L)
                                } catch (e: Exception) {
                                    flag = flag and true
                                }
                            } else {
                                flag = false
                            }

                            flag
                        }
                    } else {
                        // Without reloadStickers, every URI is marked not animated, so each one
                        // goes through the size check and filterAnim is ignored.
                        uris.map {
                            WAStickerEntity4Select(animSupported, it, animated = false)
                        }.filter {
                            var flag = true
                            if(it.animated) {
                                flag = true
                            } else if(it.uri != null) {
                                flag = it.uri.getFileSize().div(1024) < 100L
                            } else {
                                flag = false
                            }

                            flag
                        }
                    }

                    // The state goes out before the list, and its third flag reports whether the
                    // filtered result is empty.
                    stateFlow.emit(UiState(true, false, fil.isEmpty()))
                    loading = false



                    Logger2.debug("filter:end ", "getData: $fil")

                    stickersFlow.emit(fil)
                }
            } catch (t: Throwable) {
                // Any failure ends loading and emits the last known hasStickers with the third
                // flag set. The previous stickers list is left unchanged.
                loading = false
                stateFlow.emit(UiState(hasStickers, false, true))
            }
            return
        }

       pageLock.withLock { withContext(Dispatchers.IO){

           if (NotificationUtils.hasStoragePermission()) {
               // A restart clears packId so that loadPage begins again. Without loadingStart, the
               // stored packId continues from the last page.
               if (loadingStart) {
                   packId = null
                   loading = true
                   stateFlow.emit(UiState(true, true, false))
               }
           } else {
               // Losing permission resets paging and clears both flows, then leaves before any
               // page is loaded.
               packId = null
               loading = false
               hasStickers = false
               stateFlow.emit(UiState(false, false, false))
               stickersFlow.emit(emptyList())
               return@withContext
           }
           val order = 5 + 13
           val pair = InsertKeyStore.loadPage(packId, order)
           // The returned key is kept as the position for the next call.
           packId = pair.first
           val list = pair.second.map {
               WAStickerEntity4Select(animSupported, sticker = it, animated = it.isAnim)
           }.filter {
               var flag = true
               if(filterAnim && it.animated != requiredAnimValue) {
                   flag = false
               }

               // static stickers are kept only below 100 KB
               if(it.animated) {
                   flag = flag and true
               } else if(it.sticker != null){
                   // Stored stickers use the same threshold: getSize() divided by 1024 must be
                   // below 100.
                   flag = flag and (it.sticker.getSize().div(1024) < 100L)
               } else {
                   flag = false
               }

               flag

           }
           // Reads the flow's current value, so the page is appended to whatever the last emission
           // held.
           val previousList = if (loadingStart) emptyList<WAStickerEntity4Select>() else stickersFlow.value
           hasStickers = true
           loading = false
           // The new page is appended to what stickersFlow already holds, except after loadingStart
           // restarted from the first page, when it replaces it.
           val newList = previousList + list
           stateFlow.emit(UiState(true, false, newList.isEmpty()))
           stickersFlow.emit(newList)
       } }


    }

    companion object {
        /**
         * Shared by every StickerFilter instance and keyed by the URI string. Nothing in this
         * class ever removes entries, so a cached animated flag is reused for later reloads.
         */
        private val uriCache = HashMap<String, Boolean>()
    }
}
