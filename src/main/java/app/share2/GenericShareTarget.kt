/*
 * Shares an image file through ShareHelper.shareImage with packageName(), using the text or URL as
 * the caption. The activity passed is null when the reference is empty or cleared. Missing or
 * non-image media shares nothing.
 */
package app.share2

import app.share.ShareData
import share2.ShareHelper

internal class GenericShareTarget : BaseShareTarget() {

    override fun share(shareData: ShareData) {
        val media = shareData.media
        if (media != null && media.isImage) {
            val image = media.file
            if (image != null) {
                shareData.activityRef?.get().let {
                    ShareHelper.shareImage(
                        it,
                        packageName(),
                        image,
                        shareData.text ?: shareData.url
                    )
                }
            }
        }
    }

}
