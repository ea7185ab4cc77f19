package app.share

import android.app.Activity
import app.share.media.ShareMedia
import java.lang.ref.WeakReference

/**
 * What a share target sends: the media (a sticker or pack image, or a video), the text (the
 * share link), a plain url to fall back to, the text to send when there is no other, the id the
 * share is tracked under, and the screen that shares (held weakly).
 */
class ShareData(
    val media: ShareMedia? = null,
    var text: String? = null,
    val url: String? = null,
    val fallbackText: String? = null,
    val stickerId: String? = null,
    val activityRef: WeakReference<out Activity?>? = null,
    val onDoShare: (() -> Unit)? = null,
)
