/*
 * Share target for com.kakao.talk. At construction it looks for an activity of that package that
 * accepts plain-text ACTION_SEND and stores an intent for it, and onResult acts only when that
 * lookup succeeded. Media flagged as video is shared as a file through ShareHelper; otherwise the
 * text is sent as a plain-text message to the matching activities of the package.
 */
package sharetarget

import com.bratelio.sticker.R
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.text.TextUtils
import app.base2.StickerBase
import core.AppContext
import log.Logger2
import share2.ShareHelper
import app.share.ShareData
import java.io.File

class KakaoShareTarget : StickerBase {

    /**
     * Set only in init; it stays null when the package has no matching activity, and then onResult
     * does nothing.
     */
    private var sendIntent: Intent? = null

    private fun shareImage(file: File, context: Context?) {
        Logger2.debug("KAKAO", "imgShare")
        ShareHelper.shareImageToPackage(getId(), file, context)
    }

    @Suppress("SameParameterValue")
    private fun shareText(shareText: String) {
        Logger2.debug("KAKAO", "textShare")
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            val packageManager = AppContext.getContext().packageManager
            val resInfo: MutableList<ResolveInfo> =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            // Each resolved activity that belongs to the package gets its own startActivity call,
            // all with the same message.
            for (resolveInfo in resInfo) {
                val packageName = resolveInfo.activityInfo.packageName
                val activityName = resolveInfo.activityInfo.name
                if (TextUtils.equals(packageName, getId())) {
                    val sendIntent = Intent(Intent.ACTION_SEND)
                    // For text "abc" the message has two lines: the fixed prompt, then abc.
                    val message = "Tap to download stickers\n$shareText"
                    sendIntent.type = "text/plain"
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message)
                    sendIntent.setPackage(packageName)
                    sendIntent.setClassName(packageName, activityName)
                    // Needed because the activity is started from the application context, not
                    // from an activity.
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    AppContext.getContext().startActivity(sendIntent)
                }
            }
        } catch (e: java.lang.Exception) {
            Logger2.error("KAKAO", e)
        }
    }

    init {
        runCatching {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            val resInfo: MutableList<ResolveInfo> = AppContext.getContext().packageManager
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            // first throws when no entry matches; runCatching swallows that, so sendIntent stays
            // null.
            resInfo.first {
                val packageName = it.activityInfo.packageName
                (packageName == "com.kakao.talk")
            }.apply {
                val packageName = activityInfo.packageName
                val activityName = activityInfo.name
                sendIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TITLE, "title")
                    setPackage(packageName)
                    setClassName(packageName, activityName)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
        }
    }

    override fun getTitle(): String {
        return "Kakao"
    }

    override fun getShortName(): String {
        return "KAKAO"
    }

    override fun getId(): String {
        return "com.kakao.talk"
    }

    override fun getIconResId(): Int {
        return R.drawable.ic_share_pm_kakao
    }

    override fun onResult(shareData: ShareData) {
        if (sendIntent != null) {
            // Text falls back to fallbackText. When both are null and the media is not flagged as
            // video, nothing is sent.
            val shareText = shareData.text ?: shareData.fallbackText
            if (shareData.media?.isVideo == true) {
                shareData.media?.file?.let {
                    shareImage(it, shareData.activityRef?.get())
                }
            } else if (shareText != null) {
                shareText(shareText)
            }
        }
    }
}
