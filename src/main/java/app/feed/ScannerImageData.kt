/*
 * Scanned image record; uniqueId defaults to its creation time in nanoseconds.
 */
package app.feed

import android.net.Uri

data class ScannerImageData(
    val id: Long,
    val uri: Uri,
    val path: String,
    val width: Int,
    val height: Int,
    val uniqueId: Long = System.nanoTime() // 生成唯一ID
)
