/*
 * Shares to Telegram. Image files go to ShareHelper.shareImageToPackage with the Telegram package.
 * For anything else, the text or URL goes through ShareHelper.shareText, and only while the
 * caller's activity is still alive.
 */
package app.share2

import androidx.annotation.DrawableRes
import androidx.annotation.UiThread
import app.base2.StickerBase
import app.share.ShareData
import com.bratelio.sticker.R
import log.Logger2
import share2.ShareHelper

internal class TelegramShareTarget : StickerBase {

    @UiThread
    override fun share(shareData: ShareData) {
        Logger2.info("Telegram", "imgShare")
        val media = shareData.media
        if (media != null && media.isImage) {
            val file = media.file
            if (file != null) {
                ShareHelper.shareImageToPackage(packageName(), file)
            }
        } else {
            val text = shareData.text ?: shareData.url
            if (text != null) {
                // A text share needs the activity; if the reference is empty or cleared, nothing
                // is sent.
                shareData.activityRef?.get()?.let {
                    ShareHelper.shareText(
                        it,
                        packageName(),
                        text
                    )
                }
            }
        }
    }

    override fun packageName() = "org.telegram.messenger"

    @DrawableRes
    override fun iconRes(): Int = R.drawable.flag_telegram

    override fun shortName(): String {
        return "TLG"
    }

    override fun title(): String {
        return "Telegram"
    }
}
