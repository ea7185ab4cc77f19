/*
 * Shares to Facebook. Image media goes to ShareHelper.shareImageToPackage with the Facebook
 * package. Otherwise the text, or the URL when there is no text, goes through shareText, which
 * looks up the plain-text send activities and launches the Facebook ones directly.
 */
package app.share2

import androidx.annotation.DrawableRes
import androidx.annotation.UiThread
import app.base2.StickerBase
import app.share.ShareData
import log.Logger2
import core.AppContext
import com.bratelio.sticker.R
import share2.ShareHelper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.text.TextUtils

internal class FacebookShareTarget : StickerBase {

    @UiThread
    override fun share(shareData: ShareData) {
        // The URL is the fallback when there is no text. Either one is used only when the media is
        // missing or is not an image.
        val text = shareData.text ?: shareData.url
        val media = shareData.media
        if (media != null && media.isImage) {
            val activity = shareData.activityRef?.get()
            // The activity must still be reachable even though only the file is passed on. If it
            // has been collected, an image share does nothing and does not fall back to text.
            if (activity != null) {
                val file = media.file
                if (file != null) {
                    ShareHelper.shareImageToPackage(packageName(), file)
                }
            }
        } else if (text != null) {
            shareText(text)
        }
    }

    override fun packageName() = "com.facebook.katana"

    @DrawableRes
    override fun iconRes(): Int = R.drawable.flag_facebook

    override fun shortName(): String {
        return "FaceBook"
    }

    override fun title(): String {
        return "Facebook"
    }

    /**
     * Queries every activity that accepts a plain-text ACTION_SEND, then starts each one whose
     * package matches packageName(), addressing it by explicit class name with the prefixed text.
     * If none match, nothing is launched. Any exception is logged, not rethrown.
     */
    private fun shareText(text: String) {
        Logger2.info("TAG", "textShare")
        try {
            val intens = Intent(Intent.ACTION_SEND)
            intens.type = "text/plain"
            val resInfo = AppContext.context.packageManager.queryIntentActivities(
                intens,
                PackageManager.MATCH_DEFAULT_ONLY
            )

            for (info in resInfo) {
                val activityInfo: ActivityInfo = info.activityInfo
                if (TextUtils.equals(activityInfo.packageName, packageName())) {

                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_TEXT, "Tap to download stickers\n$text")
                    intent.setPackage(activityInfo.packageName)
                    intent.setClassName(
                        activityInfo.packageName,
                        activityInfo.name
                    )
                    // The launch goes through AppContext.context rather than an Activity, and a
                    // start from a non-Activity context needs this flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    AppContext.context.startActivity(intent)
                }
            }
        } catch (e: Exception) {
            Logger2.error("KAKAO", e)
        }
    }
}
