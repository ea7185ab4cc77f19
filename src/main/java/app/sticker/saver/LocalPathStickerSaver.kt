/*
 * Saves a sticker found at a known file path to the gallery directory on a background coroutine
 * and reports the outcome through an optional callback. applyAction returns at once, and the
 * callback later runs on an IO dispatcher thread, so callers must switch threads before touching
 * UI. The sticker's id serves as the unlock id for both cloud storage calls.
 */
package app.sticker.saver

import app.sticker.cloud.CloudStorageManager
import log.Logger2
import sticker.wrapper.StickerWrapper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LocalPathStickerSaver(private val sticker: Sticker2) : StickerWrapper<Sticker2>(sticker) {
    private val tag = "LocalPathSticker"

    override fun applyAction(function: ((success: Boolean, files: List<File>) -> Unit)?) {
        GlobalScope.launch(Dispatchers.IO) {
            val id = getUnlockId()
            val file = File(sticker.path)
            // A missing source file fails at once with an empty list, before any watermark or save
            // work.
            if (!file.exists()) {
                function?.invoke(false, emptyList())
                return@launch
            }

            // 判断是否有权限，是否需要打水印
            val isUnlocked = this@LocalPathStickerSaver.isUnlocked()
            val waterMarkFile = if (isUnlocked) {
                file
            } else {
                // Runs only when the sticker is not unlocked; a null result falls back to the
                // original file, logged before and after the fallback.
                val created = CloudStorageManager.createWatermarkedFile(file, id)
                Logger2.log(tag, "waterMarkFile1 : ${created?.path}")
                (created ?: file) // 如果水印文件创建失败，则使用原文件
                    .also {
                        Logger2.log(tag, "waterMarkFile2 : ${it.path}")
                    }
            }

            // 保存贴纸
            val saved = if (file.exists()) {
                CloudStorageManager.saveToGalleryDirectory(file, id)
            } else {
                null
            }

            // 处理返回结果
            if (saved != null && saved.exists()) {
                Logger2.log(tag, "success")
                function?.invoke(true, mutableListOf(saved))
            } else {
                Logger2.log(tag, "error")
                function?.invoke(false, emptyList())
            }


        }

    }

    override fun getUnlockId(): String =
        sticker.id
}
