/*
 * Builds a local sticker pack from a list of sticker file paths and can upload it, reporting
 * progress to observers. makePack runs on viewModelScope: it moves makeState through its stages,
 * builds and registers the pack on the IO dispatcher, and then either emits the pack or reports
 * failure. The built pack is kept in packFlow, which uploadPack later reads. Uploads go through
 * createUploadFlow, which wraps the upload manager's listener callbacks in a Flow that closes
 * after the first final result. Callers set onFailure and onPackMade before calling makePack,
 * because they are read only when the build ends.
 */
package melvomex

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.graphics.BitmapFactory
import android.os.Environment
import app.analytics2.Analytics
import app.createpack.CreatePackSheetDialogFragment
import app.mine.loader.LocalPackRepository
import app.storage.PreferenceStore
import app.sticker.cloud.ManagerHolder
import app.sticker.cloud.PackProgressListener.StickerPackListenerAdapter
import app.sticker.cloud.UgcPackHelper
import app.sticker2.LocalStickerHelper
import app.sticker2.PackInstallChecker
import com.calrolin.common.utils.RandomUtils
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.moudle.main.mine.v3.data.pack.MineLocalPack
import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.PojoUtils
import com.bratelio.sticker.pojo.Sticker
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.StringUtils
import core.AppContext
import log.Logger2
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch

class PackEditViewModel : ViewModel() {

    companion object {}

    /**
     * Starts at CREATE. Because it is a StateFlow, emitting the value it already holds does
     * nothing, so collectors only see changes.
     */
    val makeState = MutableStateFlow(TaskState.CREATE)
    /**
     * Holds the last pack that makePack built. A failed build sets it back to null, which makes
     * uploadPack do nothing.
     */
    val packFlow = MutableStateFlow<StickerPack?>(null)

    var onFailure: (() -> Unit)? = null
    var onPackMade: ((StickerPack) -> Unit)? = null

    /**
     * The stickers list must not be empty: stickers.first() throws on an empty list, outside any
     * runCatching, so the coroutine fails and no FAIL state is emitted.
     */
    fun makePack(
        activity: FragmentActivity,
        stickers: List<String>,
        packName: String,
        creatorName: String,
        upload: Boolean
    ) {
        viewModelScope.launch {
            emitState(TaskState.PREPARE)
            withContext(Dispatchers.IO) {
                PreferenceStore.getInstance().putBoolean("pack_creator_entered", true)
                // Adds a random pause with bounds of 500 and 1000 ms, so the PREPARE stage shows
                // for a moment even when the work is fast.
                delay(RandomUtils.nextLong(500, 1_000))
            }
            if (CreatePackSheetDialogFragment.hasStickerAppInstalled()) {
                emitState(TaskState.CONNECT)
            } else {
                // Since PREPARE was just emitted, this normally leaves makeState unchanged.
                emitState(TaskState.PREPARE)
            }
            UserCenter.getInstance().setPublisherName(creatorName)
            Analytics.track(
                "PackEdit_Make_Start",
                hashMapOf(
                    "count" to stickers.size.toString(),
                    "portal" to "PackEdit"
                )
            )
            // Only the first sticker is checked, and its result marks the whole pack as animated
            // or static.
            val isAnimated = withContext(Dispatchers.IO) {
                checkStickerFile(stickers.first())
            }
            val pack = withContext(Dispatchers.IO) {
                buildPack(packName, creatorName, isAnimated, stickers)
            }
            // buildPack turns any exception, or a failed registration, into null. Files and
            // preferences it already wrote before failing are left in place.
            if (pack == null) {
                packFlow.emit(null)
                emitState(TaskState.FAIL)
                onFailure?.invoke()
                Analytics.track(
                    "PackEdit_Make_Failed",
                    hashMapOf(
                        "reason" to "pack gen failed",
                        "portal" to "Recombine"
                    )
                )
                return@launch
            }
            Analytics.track(
                "PackEdit_Make_Succ",
                hashMapOf("portal" to "Recombine")
            )
            packFlow.emit(pack)
            PreferenceStore.getInstance().putBoolean("has_gen_pack", true)
            PreferenceStore.getInstance().putBoolean("new_pack", true)
            // Uploads only when asked and when the user is logged in. The child launch runs the
            // upload at the same time as the rest of this block, so onPackMade does not wait for
            // the upload. The upload is cancelled together with viewModelScope.
            if (upload && UserCenter.getInstance().getLoginType() != UserCenter.LoginType.NOT_LOGIN) {
                launch {
                    Analytics.track(
                        "PackEdit_Make_Upload",
                        hashMapOf("portal" to "PackEdit")
                    )
                    createUploadFlow(activity, pack, false)
                        .catch { error -> Logger2.error("MelvoMexViewModel", error) }
                        .collect {}
                }
            }
            // Checks the same condition as above again, so a pack goes to onPackMade only when a
            // sticker app is installed. Otherwise the UI is moved to DOWNLOAD_BEGIN.
            if (CreatePackSheetDialogFragment.hasStickerAppInstalled()) {
                onPackMade?.invoke(pack)
            } else {
                emitState(TaskState.DOWNLOAD_BEGIN)
            }
        }
    }

    private fun buildPack(
        packName: String,
        creatorName: String,
        isAnimated: Boolean,
        stickers: List<String>
    ): StickerPack? {
        // runCatching turns any exception thrown in this block into null through getOrNull.
        return runCatching {
            val stickerList = ArrayList<Sticker>()
            val usedNames = ArrayList<String>()
            stickers.forEach { filePath ->
                val sticker = Sticker(filePath)
                sticker.size = 100
                stickerList.add(sticker)
                usedNames.add(filePath)
                // Marks each path as used one at a time. All paths are then added to the
                // used_stickers list in a single call after the loop.
                PreferenceStore.getInstance().put("used_$filePath", true)
                val src = File(AppContext.get().filesDir, filePath)
                // Static stickers are re-saved from their decoded bitmap
                if (!BitmapUtils.isAnimatedFile(src)) {
                    // decodeFile returns null for a file it cannot decode, and such a file is then
                    // left as it is. The bitmap is recycled after saving to free its memory right
                    // away.
                    BitmapFactory.decodeFile(src.absolutePath)?.let { bitmap ->
                        BitmapUtils.saveNormalizedBitmap(bitmap, filePath)
                        BitmapUtils.recycleAll(bitmap)
                    }
                }
            }
            PreferenceStore.getInstance().addToList("used_stickers", *usedNames.toTypedArray())
            // The tray icon comes from the first sticker, so this also depends on stickers not
            // being empty.
            val trayPath = LocalStickerHelper.convertWebpToPng(stickers.first())
            val pack = StickerPack(packName, trayPath, stickerList)
            pack.isAnimatedStickerPack = isAnimated
            pack.publisher = creatorName
            // If registration returns null, this returns from buildPack itself rather than from
            // the lambda. The pack ID is then never recorded in download_packs or
            // LocalPackRepository.
            StickerPackLoader.addStickerPack(AppContext.get(), pack) ?: return null
            UgcPackHelper.reloadPackIds(true)
            PreferenceStore.getInstance().addToList("download_packs", pack.identifier)
            // Both timestamps use the current time. The third argument is 1 for an animated pack
            // and 0 for a static one.
            val localPack = MineLocalPack(
                pack.identifier,
                pack.name,
                if (isAnimated) 1 else 0,
                System.currentTimeMillis(),
                System.currentTimeMillis()
            )
            LocalPackRepository.saveLocalPack(localPack)
            pack
        }.getOrNull()
    }

    // Paths on external storage are used as they are, others are relative to the app's files dir
    private fun checkStickerFile(filePath: String): Boolean {
        val contains = StringUtils.containsAny(
            filePath,
            "sdcard",
            Environment.getExternalStorageDirectory().toString()
        )
        // For example, "stickers/a.webp" resolves to filesDir/stickers/a.webp, while a path that
        // begins with the external storage directory is opened directly.
        val file = if (contains) File(filePath) else File(AppContext.get().filesDir, filePath)
        return BitmapUtils.isAnimatedFile(file)
    }

    /**
     * viewModelScope runs on the main dispatcher in immediate mode, so a call made from the main
     * thread sets the value before this method returns.
     */
    fun emitState(state: TaskState) {
        viewModelScope.launch {
            makeState.emit(state)
        }
    }

    /**
     * The checks run in order and stop at the first installed app.
     */
    suspend fun isAnyAppInstalled(): Boolean = withContext(Dispatchers.IO) {
        PackInstallChecker.isWhatsAppInstalled(AppContext.get().packageManager)
                || PackInstallChecker.isWhatsAppBusinessInstalled(AppContext.get().packageManager)
                || PackInstallChecker.isTelegramInstalled(AppContext.get().packageManager)
    }

    fun uploadPack(activity: FragmentActivity) {
        // Reads only the current value. It returns silently if makePack has not succeeded yet.
        val pack = packFlow.value ?: return
        Analytics.track(
            "PackEdit_Make_Upload",
            hashMapOf("portal" to "PackEdit")
        )
        viewModelScope.launch {
            launch {
                // Errors are swallowed, and the success event is logged only when a non-null
                // online pack arrives.
                createUploadFlow(activity, pack, false)
                    .catch { }
                    .collect { result ->
                        if (result != null) {
                            Analytics.logEvent("PackEdit_Make_Upload_Succ")
                        }
                    }
            }
        }
    }

    // Emits the uploaded pack, or null on failure, then closes
    private fun createUploadFlow(
        activity: FragmentActivity,
        pack: StickerPack,
        isAnimated: Boolean
    ): Flow<OnlineStickerPack?> = callbackFlow {
        // The listener is nullable so that it can be cleared in awaitClose. isAllowed compares
        // each callback's object with this pack, so only callbacks for this pack are handled.
        var listener: StickerPackListenerAdapter? = object : StickerPackListenerAdapter() {
            override fun isAllowed(o: Any?): Boolean {
                Logger2.info("MelvoMexViewModel", "internalUpload isAccess: ")
                return PojoUtils.isEquals(pack, o as StickerPack?)
            }

            override fun onPackReady(o: Any?) {
                onUploadPermissionDenied(o as StickerPack)
            }

            override fun onFailure(o: Any?, throwable: Throwable?) {
                onUploadFailed(o as StickerPack, throwable)
            }

            override fun onUploadPermissionDenied(pack: StickerPack) {
                super.onUploadPermissionDenied(pack)
                Logger2.info("MelvoMexViewModel", "internalUpload onStart: ")
            }

            override fun onUploadSuccess(pack: StickerPack) {
                super.onUploadSuccess(pack)
                Logger2.info("MelvoMexViewModel", "internalUpload onUploadFailed: ")
                // trySend does not suspend, so it can be called from the manager's callback
                // thread. close() then ends collection after this single value.
                trySend(null)
                close()
            }

            override fun onUploadFailed(pack: StickerPack, error: Throwable?) {
                super.onUploadFailed(pack, error)
                val message = error?.message ?: ""
                Logger2.info("MelvoMexViewModel", "internalUpload onUploadFailed:$message ")
                trySend(null)
                close()
            }

            override fun onUploadComplete(pack: StickerPack, result: OnlineStickerPack?) {
                super.onUploadComplete(pack, result)
                Logger2.info("MelvoMexViewModel", "internalUpload onUploadSucc: ")
                Logger2.info("MelvoMexViewModel", "onUploadSucc: showContentFallbackNoti  $result")
                // Stores the online pack under a shared AppContext key before emitting it.
                AppContext.put("last_content_key", result)
                trySend(result)
                close()
            }
        }
        // The listener is added before uploadPack starts, so no early callback is missed.
        ManagerHolder.getInstance().getManager().addListener(listener)
        ManagerHolder.getInstance().getManager().uploadPack(activity, pack, isAnimated, false, "MakePack")
        // awaitClose keeps the flow open until a callback calls close() or the collector is
        // cancelled. It then removes the listener from the manager.
        awaitClose {
            ManagerHolder.getInstance().getManager().removeListener(listener)
            listener = null
        }
    }
}
