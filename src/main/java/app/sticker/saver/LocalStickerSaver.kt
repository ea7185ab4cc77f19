/*
 * Copies a local sticker file into the gallery on a background IO coroutine, treating the
 * sticker's uri string as a file path, and reports the result to the callback as a success flag
 * plus the saved files.
 */
package app.sticker.saver

import app.sticker.cloud.CloudStorageManager
import app.sticker2.LocalStickerHelper
import com.bratelio.sticker.moudle.detail.SimpleSticker
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import log.Logger2
import sticker.wrapper.StickerWrapper

class LocalStickerSaver(dalveRo: SimpleSticker) : StickerWrapper<SimpleSticker>(dalveRo) {
    private val tag = "MineLocalStickerSaver"
    /**
     * LocalStickerHelper derives the id from the uri string, and applyAction also uses it as the
     * id when saving.
     */
    override fun getUnlockId(): String {
        return LocalStickerHelper.extractStickerId(value.uri.toString())
    }

    override fun applyAction(callback: ((Boolean, List<File>) -> Unit)?) {
        // applyAction returns at once, and the callback runs later on an IO thread, not on the
        // caller's thread.
        GlobalScope.launch(Dispatchers.IO) {
            val id = getUnlockId()
            val filePath = value.uri.toString()
            val sourceFile = File(filePath)
            // A missing source file ends the job early with false and an empty list.
            if (!sourceFile.exists()) {
                callback?.invoke(false, listOf())
                return@launch
            }
            var savedFile: File? = null
            if (!isUnlocked()) {
                val markedFile = CloudStorageManager.createWatermarkedFile(sourceFile, id)
                Logger2.debug(tag, "waterMarkFile1 : ${markedFile?.path}")
                val waterMarkFile = markedFile ?: sourceFile
                Logger2.debug(tag, "waterMarkFile2 : ${waterMarkFile.path}")
            }
            // The source file itself is saved; the watermarked copy is only logged
            if (sourceFile.exists()) {
                savedFile = CloudStorageManager.saveToGalleryDirectory(sourceFile, id)
            }

            // A null result counts as failure, and so does a file that has vanished since. Success
            // delivers a one-element list.
            if (savedFile == null || !savedFile.exists()) {
                Logger2.debug(tag, "error")
                callback?.invoke(false, listOf())
            } else {
                Logger2.debug(tag, "success")
                callback?.invoke(true, mutableListOf(savedFile))
            }
        }
    }
}
