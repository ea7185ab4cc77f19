/*
 * Shares to WhatsApp in a fixed order: an image file if the media is an image, then a tracked link
 * when both the text and the sticker id are non-blank, and otherwise the URL as a plain link. Only
 * the first matching case runs.
 */
package app.share2

import android.util.Pair
import androidx.annotation.DrawableRes
import androidx.annotation.UiThread
import app.base2.StickerBase
import core.AppContext
import app.share.ShareData
import app.sticker2.PackInstallChecker
import app.sticker2.WhatsAppHelper
import com.bratelio.sticker.R
import share2.ShareHelper

internal class WhatsAppShareTarget : StickerBase {

    @UiThread
    override fun share(shareData: ShareData) {
        val media = shareData.media
        if (media != null && media.isImage) {
            val image = media.file
            if (image != null) {
                ShareHelper.shareImageToPackage(packageName(), image)
            }
            // The return sits outside the file check, so image media without a file ends the share
            // with no text or link fallback.
            return
        }

        // Here the text field is passed as the link path. A blank string counts as absent, so the
        // URL case below takes over.
        val binPath = shareData.text?.takeIf { it.isNotBlank() }
        val stickerId = shareData.stickerId?.takeIf { it.isNotBlank() }
        if (binPath != null && stickerId != null) {
            WhatsAppHelper.shareWhatsAppLinkWithTracking(
                AppContext.context,
                binPath,
                Pair("sticker", stickerId)
            )
            return
        }

        shareData.url?.takeIf { it.isNotBlank() }?.let {
            WhatsAppHelper.shareWhatsAppLink(AppContext.context, it)
        }
    }

    override fun packageName() = PackInstallChecker.CONSUMER_WHATSAPP_PACKAGE_NAME

    @DrawableRes
    override fun iconRes(): Int = R.drawable.flag_whatsapp

    override fun shortName(): String {
        return "WA"
    }

    override fun title(): String {
        return "WhatsApp"
    }
}
