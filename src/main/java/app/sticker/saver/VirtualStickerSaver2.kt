/*
 * Saves a virtual sticker's source file to the gallery on a background coroutine, then reports the
 * outcome through a callback along with the saved files.
 */
package app.sticker.saver

import app.sticker.cloud.CloudStorageManager
import com.bratelio.sticker.pojo.DalveRo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import log.Logger2
import sticker.wrapper.StickerWrapper
import java.io.File

class VirtualStickerSaver2(
    dalveRo: DalveRo
) : StickerWrapper<DalveRo>(dalveRo) {

    private val logTag = "Saver.VirtualSticker"

    override fun getUnlockId(): String {
        // Every ".webp" occurrence is removed from the internal name, so "abc.webp" gives "abc".
        // This id is also passed to the watermark and gallery calls.
        return value.internalFileName.replace(".webp", "")
    }

    override fun applyAction(t: ((Boolean, List<File>) -> Unit)?) {
        // The callback runs on an IO thread rather than the main thread, so any UI work inside it
        // must switch threads.
        GlobalScope.launch(Dispatchers.IO) {
            val id = getUnlockId()
            val sourceFile = File(value.path)
            if (!sourceFile.exists()) {
                t?.invoke(false, emptyList())
                return@launch
            }

            if (!isUnlocked()) {
                val waterMarkFile1 = CloudStorageManager.createWatermarkedFile(sourceFile, id)
                Logger2.info(logTag, "waterMarkFile1 : ${waterMarkFile1?.path}")

                val waterMarkFile2 = waterMarkFile1 ?: sourceFile
                Logger2.info(logTag, "waterMarkFile2 : ${waterMarkFile2.path}")
            }

            var saveToGalleryDirectory: File? = null
            if (sourceFile.exists()) {
                saveToGalleryDirectory =
                    CloudStorageManager.saveToGalleryDirectory(sourceFile, id)
            }
            // Success needs a returned file that is non-null and exists, and the callback then
            // gets a one-element list. Otherwise the callback gets false and an empty list.
            if (saveToGalleryDirectory != null && saveToGalleryDirectory.exists()) {
                Logger2.info(logTag, "success")
                t?.invoke(true, mutableListOf(saveToGalleryDirectory))
            } else {
                Logger2.info(logTag, "error")
                t?.invoke(false, emptyList())
            }
        }
    }
}
