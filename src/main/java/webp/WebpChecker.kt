/*
 * Each check reads at most the first 32 bytes of the uri through the ContentResolver and compares
 * signature bytes. Every call opens the stream again. A null context or unreadable input gives
 * false.
 */
package webp

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri

/** Tells animated pictures (animated WebP, GIF) from still ones by reading the file's header. */
object WebpChecker {

    @JvmStatic
    fun isAnimatedImage(context: Context?, uri: Uri): Boolean =
        isAnimatedWebp(context, uri) || isAnimatedGif(context, uri)

    /** RIFF....WEBPVP8X with the animation flag (bit 1 of byte 20). */
    @JvmStatic
    fun isAnimatedWebp(context: Context?, uri: Uri): Boolean {
        val h = header(context, uri) ?: return false
        // Flags 0x12 have bit 0x02 set, so they count as animated; at least 21 bytes are needed to
        // read byte 20.
        return h.size >= 21 && String(h, 0, 4, Charsets.US_ASCII) == "RIFF" &&
            String(h, 8, 8, Charsets.US_ASCII) == "WEBPVP8X" && (h[20].toInt() and 0x02) != 0
    }

    @JvmStatic
    fun isAnimatedGif(context: Context?, uri: Uri): Boolean {
        val h = header(context, uri) ?: return false
        // "GIF8" matches both GIF87a and GIF89a, so a single-frame GIF also counts as animated.
        return h.size >= 4 && String(h, 0, 4, Charsets.US_ASCII) == "GIF8"
    }

    /** A still WebP picture (a sticker) that BitmapFactory can read; photos (JPEG, PNG) are not. */
    @JvmStatic
    fun isStaticImage(context: Context?, uri: Uri): Boolean {
        val resolver = context?.contentResolver ?: return false
        // Only the bounds are decoded, so no pixel memory is allocated.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        try {
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options); true } ?: return false
        } catch (e: Exception) {
            return false
        }
        val h = header(context, uri) ?: return false
        // outWidth stays -1 when decoding fails, so the picture must be decodable and also carry
        // the RIFF/WEBP signature.
        return options.outWidth > 0 && options.outHeight > 0 && h.size >= 12 && String(h, 0, 4, Charsets.US_ASCII) == "RIFF" &&
            String(h, 8, 4, Charsets.US_ASCII) == "WEBP" && !isAnimatedImage(context, uri)
    }

    private fun header(context: Context?, uri: Uri): ByteArray? {
        val resolver = context?.contentResolver ?: return null
        return try {
            resolver.openInputStream(uri)?.use { input ->
                val buffer = ByteArray(32)
                var total = 0
                // read may return fewer bytes than asked, so the loop continues until it has 32
                // bytes or reaches the end of the stream.
                while (total < buffer.size) {
                    val n = input.read(buffer, total, buffer.size - total)
                    if (n <= 0) break
                    total += n
                }
                // A short file yields a short array, which is why the callers check the size.
                buffer.copyOf(total)
            }
        } catch (e: Exception) {
            null
        }
    }
}
