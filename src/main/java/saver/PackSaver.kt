package saver

import app.sticker.cloud.CloudStorageManager
import app.sticker2.PackHelper
import com.bratelio.sticker.pojo.StickerPack
import core.AppContext
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Saves the stickers of a local pack (files in the app's files dir) into the device gallery
 * folder. Placeholder stickers are skipped. The callback runs on the main thread with whether any
 * sticker was saved and the saved paths.
 */
class PackSaver(private val pack: StickerPack) {

    fun save(callback: (Boolean, List<String>) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            val paths = ArrayList<String>()
            for (sticker in pack.stickers) {
                val name = sticker.imageFileName ?: continue
                if (PackHelper.emptyStickerFiles.contains(name) || PackHelper.animEmptyStickerFiles.contains(name)) {
                    continue
                }
                val file = File(AppContext.getContext().filesDir, name)
                if (!file.exists()) continue
                CloudStorageManager.saveToGalleryDirectory(file, name.substringBeforeLast('.'))?.let {
                    paths.add(it.path)
                }
            }
            withContext(Dispatchers.Main) {
                callback(paths.isNotEmpty(), paths)
            }
        }
    }
}
