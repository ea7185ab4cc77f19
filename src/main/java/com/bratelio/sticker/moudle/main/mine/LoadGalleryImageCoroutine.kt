/*
 * Decodes the first uri in a shared state list, converts it with ImageUtils and compresses it into
 * memory. It then saves the bytes as a timestamp-named webp file, and StickerStore records that
 * file as both local and created. Any throwable is logged and gives null, and the finally block
 * recycles whichever bitmap renewBitmap last held.
 */
package com.bratelio.sticker.moudle.main.mine

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref
import core.AppContext
import utils.ImageUtils
import utils.FileUtils
import sticker.StickerStore
import log.Logger

class LoadGalleryImageCoroutine(
    private val cutUris: Ref.ObjectRef<SnapshotStateList<Uri>>,
    private val onDone: (() -> Unit)?
) {
    // Turns the first picked image into a webp sticker file; returns its uri, or null on failure
    suspend operator fun invoke(): Uri? {
        // Declared outside try so the finally block can reach it.
        var renewBitmap: Bitmap? = null
        return try {
            val file = cutUris.element.firstOrNull()
            if (file == null) {
                null
            } else {
                val context = AppContext.getContext()
                context.contentResolver.openInputStream(file).use { iS ->
                    val bitmap = BitmapFactory.decodeStream(iS)
                    // Set before conversion so that, if toStickerBitmap throws, finally still
                    // recycles this decoded bitmap.
                    renewBitmap = bitmap
                    renewBitmap = ImageUtils.toStickerBitmap(bitmap)
                    ByteArrayOutputStream().use { oS ->
                        ImageUtils.compress(renewBitmap, oS, 100f)
                        val stickerName = "sticker_gallery_${System.currentTimeMillis()}.webp"
                        FileUtils.saveFile(stickerName, oS.toByteArray())
                        StickerStore.addLocalSticker(stickerName)
                        StickerStore.addCreatedSticker(stickerName)
                        // onDone runs only after both store updates succeed, still inside the open
                        // streams.
                        onDone?.invoke()
                    }
                }
                file
            }
        } catch (e: Throwable) {
            Logger.error("CreateSticker", e)
            null
        }finally {
            ImageUtils.recycle(renewBitmap)
        }

    }
}
