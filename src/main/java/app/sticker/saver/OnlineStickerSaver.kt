/*
 * Saves one online sticker to the gallery on an IO coroutine. It reuses the cached webp in the
 * app's private files directory, or downloads it from the sticker's original url. It watermarks
 * the file while the sticker is locked, then reports the saved file to the callback.
 */
package app.sticker.saver

import app.sticker.cloud.CloudStorageManager
import com.bratelio.sticker.pojo.OnlineSticker
import core.AppContext
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import log.Logger2
import sticker.wrapper.StickerWrapper

/**
 * @Description: save onlineSticker to local dir.
 */
class OnlineStickerSaver(onlineSticker: OnlineSticker) : StickerWrapper<OnlineSticker>(onlineSticker) {
    private val tag = "Saver.OnlineSticker"
    override fun getUnlockId(): String {
        return value.id
    }

    override fun applyAction(callback: ((Boolean, List<File>) -> Unit)?) {
        GlobalScope.launch(Dispatchers.IO) {
            // The sticker id serves both as the cache file name and as the save id.
            val originalFile = saveStickerFile(!isUnlocked(), getUnlockId(),value.original)
            if (originalFile == null) {
                Logger2.debug(tag, "error")
                callback?.invoke(false, listOf())
            } else {
                Logger2.debug(tag, "success : ${originalFile.path}")
                callback?.invoke(true, mutableListOf(originalFile))
            }
        }
    }

    /**
     * Each step falls back rather than failing outright. No cache and a failed download give null,
     * and a failed watermark keeps the unmarked file. The return value is the gallery copy, or
     * null.
     */
    private fun saveStickerFile(addWaterMask: Boolean, id: String, urlPath: String): File? {
        // The cache name "<id>.webp" matches the one the pack saver checks.
        val cacheFile: File? = AppContext.getContext().getFileStreamPath(id + ".webp")
        val originalFile =
            if (cacheFile?.exists() == true) cacheFile else CloudStorageManager.downloadStickerToCache(
                id, urlPath
            )
        Logger2.debug(tag, "cacheFile : ${originalFile?.path}")
        var waterMarkFile = originalFile
        if (addWaterMask) {
            val markedFile = if (originalFile != null && originalFile.exists()) {
                CloudStorageManager.createWatermarkedFile(originalFile, id)
            } else {
                originalFile
            }
            Logger2.debug(tag, "waterMarkFile1 : ${markedFile?.path}")
            if (markedFile != null) {
                waterMarkFile = markedFile
            }
            Logger2.debug(tag, "waterMarkFile2 : ${waterMarkFile?.path}")
        }

        // waterMarkFile is reused to hold the gallery copy, which is the value returned.
        waterMarkFile = if (waterMarkFile != null) {
            CloudStorageManager.saveToGalleryDirectory(waterMarkFile, id)
        } else {
            null
        }
        Logger2.debug(tag, "saveFile : ${waterMarkFile?.path}")
        return waterMarkFile
    }
}
