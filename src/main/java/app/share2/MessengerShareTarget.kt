/*
 * Shares only image files to Messenger, sending each one to a named handler activity inside the
 * Messenger package through ShareHelper.shareImageToComponent. Text, URLs, non-image media and
 * media without a file are all dropped silently. The remaining members supply the package name,
 * icon and labels.
 */
package app.share2

import androidx.annotation.DrawableRes
import androidx.annotation.UiThread
import app.base2.StickerBase
import app.share.ShareData
import com.bratelio.sticker.R
import share2.ShareHelper

internal class MessengerShareTarget : StickerBase {

    @UiThread
    override fun share(shareData: ShareData) {
        shareData.media?.let {
            if (it.isImage) {
                val file = it.file
                if (file != null) {
                    ShareHelper.shareImageToComponent(
                        packageName(),
                        file,
                        "com.facebook.messenger.intents.ShareIntentHandler"
                    )
                }
            }
        }
    }

    override fun packageName() = "com.facebook.orca"

    @DrawableRes
    override fun iconRes(): Int = R.drawable.flag_messenger

    override fun shortName(): String {
        return "FM"
    }

    override fun title(): String {
        return "Messenger"
    }
}
