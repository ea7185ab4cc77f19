package app.share.media

import java.io.File

/**
 * The file a share sends and its kind. The file may be filled in later (e.g. once a sticker has
 * been cached).
 */
class ShareMedia(
    val isImage: Boolean = false,
    var file: File? = null,
    val isVideo: Boolean = false,
)
