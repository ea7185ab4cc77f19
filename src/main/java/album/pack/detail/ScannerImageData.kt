package album.pack.detail

import android.net.Uri

/**
 * Image data model
 *
 * @param id Image id at MediaStore
 * @param uri Image uri
 * @param path Image path
 */
data class ScannerImageData(
    val id: Long,
    val uri: Uri,
    val path: String,
    val width: Int,
    val height: Int,
    val uniqueId: Long = System.nanoTime()
)
