/*
 * Keeps a lazily built list of bundled raw font resources and a lazily resolved font folder under
 * the app's files directory. encodeRawResource turns any raw resource into a Base64 string held in
 * memory.
 */
package sticker.ui

import android.util.Base64
import com.bratelio.sticker.R
import core.AppContext
import java.io.ByteArrayOutputStream
import java.io.File

object FontResources {
    private val resourceIds: List<Int> by lazy {
        listOf(
            R.raw.bangers_regular,
            R.raw.comic_walker_regular,
            R.raw.coming_soon_regular,
            R.raw.noto_kufi_arabic_regular,
            R.raw.noto_sans_hebrew_regular,
            R.raw.resource_symbols_regular,
            R.raw.roboto_condensed_regular,
            R.raw.roboto_regular,
            R.raw.roboto_light,
            R.raw.yellowtail_regular,
            R.raw.zilla_slab_bold,
            R.raw.zilla_slab_medium,
        )
    }

    private val fontDir: File by lazy {
        File(AppContext.getContext().filesDir, "font")
    }

    fun encodeRawResource(resId: Int): String {
        val inputStream = AppContext.getContext().resources.openRawResource(resId)
        val outputStream = ByteArrayOutputStream()
        val bytes = ByteArray(1024)
        var length: Int
        // use closes the resource stream even if a read throws.
        inputStream.use {
            // read returns the number of bytes read, or -1 at the end, and only that many bytes
            // are copied. A 2500-byte resource arrives as 1024, 1024 and 452.
            while (it.read(bytes).also { length = it } != -1) {
                outputStream.write(bytes, 0, length)
            }
        }
        // NO_WRAP yields one line with no line breaks, about 4/3 the input size. For example, 3000
        // bytes become 4000 characters.
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
    }
}
