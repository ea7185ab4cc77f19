package app.mediafile

import android.net.Uri

/** One picture or video row of the MediaStore, as the galleries list it. */
data class MediaFile(
    val uri: Uri,
    val name: String?,
    val id: Long,
    val path: String?,
    val width: Int,
    val height: Int,
    val size: Long,
    val mimeType: String?,
    val duration: Long
)
