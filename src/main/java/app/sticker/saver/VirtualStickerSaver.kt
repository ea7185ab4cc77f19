/*
 * Saves a virtual sticker to the gallery on an IO coroutine, without a watermark. If no webp of it
 * exists yet in the app's private files directory, GifStickerHelper builds one from value.path
 * first.
 */
package app.sticker.saver

import app.sticker.cloud.CloudStorageManager
import app.sticker2.GifStickerHelper
import com.bratelio.sticker.pojo.VirtualSticker
import core.AppContext
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import log.Logger2
import sticker.wrapper.StickerWrapper

class VirtualStickerSaver(virtualSticker: VirtualSticker) :
    StickerWrapper<VirtualSticker>(virtualSticker) {
    private val tag = "Saver.VirtualSticker"
    override fun getUnlockId(): String {
        return value.id
    }

    override fun applyAction(callback: ((Boolean, List<File>) -> Unit)?) {
        GlobalScope.launch(Dispatchers.IO) {
            // This id includes ".webp" and names the cache file, while the gallery save below uses
            // the bare unlock id.
            val id = getUnlockId() + ".webp"
            val cacheFile: File = AppContext.getContext().getFileStreamPath(id)
            if (!cacheFile.exists()) {
                //将id-path存到本地
                GifStickerHelper.saveGifAsSticker(value.path, id)
            }
            var savedFile: File? = null
            // The file is checked again because the conversion may not have produced it. If it is
            // still missing, the callback gets false.
            if (cacheFile.exists()) {
                savedFile = CloudStorageManager.saveToGalleryDirectory(cacheFile, getUnlockId())
            }
            // A null or vanished result is a failure. Success delivers a one-element list.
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
