/*
 * Shares to LINE. An image file goes straight to LINE's picker activity through
 * ShareHelper.shareImageToComponent. Otherwise the text, or the URL as fallback, is opened as a
 * line.me share link with ACTION_VIEW, and launch errors are logged.
 */
package app.share2

import android.content.Intent
import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.annotation.UiThread
import app.base2.StickerBase
import core.AppContext
import app.share.ShareData
import com.bratelio.sticker.R
import java.io.File
import log.Logger2
import share2.ShareHelper

internal class LineShareTarget : StickerBase {

    @UiThread
    override fun share(shareData: ShareData) {
        // takeIf yields null both for missing media and for non-image media, so only a real image
        // file takes the early return below.
        val image = shareData.media.takeIf { it?.isImage == true }?.file

        if (image != null) {
            shareImage(image)
            return
        }

        val text = shareData.text ?: shareData.url

        if (text != null) {
            try {
                // Uri.encode escapes the whole message, so it stays a single query value. For
                // example, "Tap to download stickers abc" becomes
                // "Tap%20to%20download%20stickers%20abc".
                val uri =
                    Uri.parse("https://line.me/R/share?text=" + Uri.encode("Tap to download stickers $text"))
                val shareIntent = Intent(Intent.ACTION_VIEW, uri)
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                AppContext.context.startActivity(shareIntent)
            } catch (e: Exception) {
                Logger2.error("Line", e)
            }
        }
    }

    override fun packageName() = "jp.naver.line.android"

    @DrawableRes
    override fun iconRes(): Int = R.drawable.flag_line

    override fun shortName(): String {
        return "LINE"
    }

    override fun title(): String {
        return "Line"
    }

    /**
     * Targets the package and activity class by name rather than this target's packageName(),
     * though the package string is the same.
     */
    private fun shareImage(file: File) {
        Logger2.info("LINE", "imgShare")
        ShareHelper.shareImageToComponent(
            "jp.naver.line.android",
            file,
            "com.linecorp.line.share.common.view.FullPickerLaunchActivity"
        )
    }
}
