/*
 * Shares to KakaoTalk. At construction it looks up a KakaoTalk activity for plain-text sends, and
 * share runs only if one was found. Images go to ShareHelper.shareImageToPackage along with the
 * caller's activity. Text or URL is re-resolved at share time and sent with a prefix.
 */
package app.share2

import androidx.annotation.DrawableRes
import androidx.annotation.UiThread
import app.base2.StickerBase
import core.AppContext
import app.share.ShareData
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import com.bratelio.sticker.R
import java.io.File
import log.Logger2
import share2.ShareHelper

internal class KakaoShareTarget : StickerBase {

    /**
     * Non-null only when init found a KakaoTalk text-send activity. While it is null, share does
     * nothing.
     */
    private var intent: Intent? = null

    init {
        // Runs once per instance, so an app installed later is not seen by this object.
        // runCatching absorbs every failure, including first() throwing when no resolved activity
        // belongs to com.kakao.talk; intent then stays null.
        runCatching {
            val intens = Intent(Intent.ACTION_SEND)

            intens.type = "text/plain"

            val resInfo = AppContext.context.packageManager.queryIntentActivities(
                intens,
                PackageManager.MATCH_DEFAULT_ONLY
            )

            resInfo.first { it.activityInfo.packageName == "com.kakao.talk" }.let {
                val activityInfo = it.activityInfo
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TITLE, "title")
                intent.setPackage(activityInfo.packageName)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setClassName(
                    activityInfo.packageName,
                    activityInfo.name
                )

                this.intent = intent
            }
        }
    }

    @UiThread
    override fun share(shareData: ShareData) {
        // The stored intent serves only as the availability gate. Inside run, the calls still
        // resolve to this class's private shareImage and shareText.
        intent?.run {
            val text = shareData.text ?: shareData.url
            val media = shareData.media
            if (media != null && media.isImage) {
                val file = media.file
                if (file != null) {
                    // The activity may be null here; it is passed to ShareHelper as it is.
                    shareImage(file, shareData.activityRef?.get())
                }
            } else if (text != null) {
                shareText(text)
            }
        }
    }

    /**
     * Queries the plain-text send handlers again at share time and starts every one that belongs
     * to packageName(), addressed by explicit class name, with the text behind a "Tap to download
     * stickers" line. Exceptions are logged under KAKAO.
     */
    private fun shareText(text: String) {
        Logger2.info("KAKAO", "textShare")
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
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    AppContext.context.startActivity(intent)
                }
            }
        } catch (e: Exception) {
            Logger2.error("KAKAO", e)
        }
    }

    /**
     * Unlike most targets here, this one passes a context to ShareHelper, so the helper can use
     * the caller's activity when one is available.
     */
    private fun shareImage(file: File, context: Context?) {
        Logger2.info("KAKAO", "imgShare")
        ShareHelper.shareImageToPackage(packageName(), file, context)
    }

    override fun packageName() = "com.kakao.talk"

    @DrawableRes
    override fun iconRes(): Int = R.drawable.flag_kakao

    override fun shortName(): String {
        return "KAKAO"
    }

    override fun title(): String {
        return "Kakao"
    }
}
