/*
 * Collects sticker file names marked as damaged and, when a pack add finishes, reports the outcome
 * per sticker or per pack to the online APIs. Callers record files with addDamagedSticker and may
 * set the chunk or exif fix flags before onAddComplete runs. onAddComplete logs a success or
 * failure analytics event for each flag that is set, then clears it, so each flag yields at most
 * one event.
 */
package app.damage

import android.content.Context
import app.analytics2.Analytics
import app.extensions.isBoxSeparateId
import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.Sticker
import log.Logger2
import tenor.RalmeLorApi
import tenor.OnlineStickerApi

/**
 * 上报卡包损坏信息
 */
object DamageReporter {

    /**
     * Holds file names with their extension, matched against each sticker's imageFileName; the
     * shown code only adds to this set.
     */
    private val damagedFiles = mutableSetOf<String>()

    private var chunkFixPending: Boolean = false

    private var exifFixPending: Boolean = false

    fun setChunkFixPending(pending: Boolean) {
        chunkFixPending = pending
    }

    fun setExifFixPending(pending: Boolean) {
        exifFixPending = pending
    }

    @JvmStatic
    fun addDamagedSticker(fileName: String) {
        Logger2.d("DamageReporter", "addDamageSticker fileName = $fileName")
        damagedFiles.add(fileName)
    }

    @JvmStatic
    fun onAddComplete(context: Context, packId: String, validationError: String?) {
        Logger2.d("DamageReporter", "onAddComplete. packId: $packId validationError: $validationError")
        // A non-null error is treated as a path, and only its last segment is reported, as not
        // repaired.
        if (validationError != null) {
            val fullFileName = extractFileName(validationError)
            if (fullFileName != null) {
                reportSticker(fullFileName, false)
                if (chunkFixPending) {
                    Analytics.logEvent("Install_Fix_Chunk_Add_Fail")
                    chunkFixPending = false
                }
                if (exifFixPending) {
                    Analytics.logEvent("Install_Fix_Exif_Add_Fail")
                    exifFixPending = false
                }
            }
        } else {
            // Only stickers of this pack that were earlier marked damaged are reported.
            val validFiles = loadPackStickers(context, packId).filter { it.imageFileName in damagedFiles }
            if (chunkFixPending) {
                Analytics.logEvent("Install_Fix_Chunk_Add_Succ")
                chunkFixPending = false
            }
            if (exifFixPending) {
                Analytics.logEvent("Install_Fix_Exif_Add_Succ")
                exifFixPending = false
            }
            // When no fix is needed, each matched sticker is reported on its own as repaired.
            if (!WebpFixer2.needsFix()) {
                validFiles.forEach { file ->
                    reportSticker(file.imageFileName, true)
                }
            } else {
                if (packId.isBoxSeparateId()) {
                    validFiles.forEach { file ->
                        reportSticker(file.imageFileName, true)
                    }
                } else {
                    if (validFiles.isNotEmpty()) {
                        // IDs drop only the last extension: "a.b.webp" becomes "a.b".
                        val ids = validFiles.map { it.imageFileName.substringBeforeLast(".") }
                        reportPack(packId, ids)
                    }
                }
            }
        }
    }

    private fun extractFileName(path: String): String? {
        val lastSlash = path.lastIndexOf("/")
        // "d/x.webp" yields "x.webp", while "/x.webp" or "x.webp" yield null, because a slash at
        // index 0 or no slash fails the check.
        return if (lastSlash > 0) path.substring(lastSlash + 1) else null
    }

    private fun reportPack(packId: String, failedList: List<String>) {
        Logger2.d("DamageReporter", "report. packId: $packId")
        RalmeLorApi.operateRalmeLor(packId, RalmeLorApi.PackOperation.DAMAGE, null, null, 0, null, failedList)
    }

    private fun loadPackStickers(context: Context, packId: String): List<Sticker> {
        return StickerPackLoader.getStickerPack(context, packId)?.stickers?.toList() ?: emptyList()
    }

    /**
     * The id is the file name without its last extension; repaired maps to 1 and failed maps to 0.
     */
    private fun reportSticker(fullFileName: String, isSuccess: Boolean) {
        Logger2.d("DamageReporter", "report. fileName: $fullFileName, repaired: $isSuccess")
        OnlineStickerApi.recordOperation(
            OnlineSticker().apply { id = fullFileName.substringBeforeLast(".") },
            OnlineStickerApi.StickerOperation.DAMAGE,
            null,
            null,
            if (isSuccess) 1 else 0
        )
    }
}
