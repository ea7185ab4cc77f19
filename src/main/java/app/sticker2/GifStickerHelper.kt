package app.sticker2

import com.bratelio.sticker.utils.GifWebpConverter
import core.AppContext
import log.Logger2
import java.io.File

/**
 * Turns a GIF file into an animated WebP sticker kept in the app's files dir.
 */
object GifStickerHelper {
    private const val TAG = "GifStickerHelper"

    /** Encodes the GIF at [path] and writes it to filesDir/[fileName]; returns the file, or null on failure. */
    @JvmStatic
    fun saveGifAsSticker(path: String, fileName: String): File? {
        return try {
            val webp = GifWebpConverter.encodeGifToWebp(null, null, File(path).readBytes(), null) ?: return null
            val target = AppContext.getContext().getFileStreamPath(fileName)
            target.writeBytes(webp)
            target
        } catch (e: Throwable) {
            Logger2.e(TAG, "saveGifAsSticker", e)
            null
        }
    }
}
