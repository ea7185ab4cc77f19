/*
 * Turns a response body of Base64 text wrapping gzip data back into a UTF-8 string, inflating it
 * fully in memory.
 */
package network

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import okhttp3.ResponseBody

@Throws(IOException::class)
fun ResponseBody.decompressGzipBase64(): String {
    // Flag 0 is Base64.DEFAULT; bytes() reads the whole body and closes it, so it works once per
    // body.
    val compressed: ByteArray = Base64.decode(bytes(), 0)
    return ByteArrayOutputStream().use { baos ->
        GZIPInputStream(ByteArrayInputStream(compressed)).use { gis ->
            var read: Int
            val buffer = ByteArray(256)
            // Loops until read returns -1; corrupt gzip data throws IOException.
            while ((gis.read(buffer).also { read = it }) >= 0) {
                baos.write(buffer, 0, read)
            }
            String(baos.toByteArray(), Charsets.UTF_8)
        }
    }
}
