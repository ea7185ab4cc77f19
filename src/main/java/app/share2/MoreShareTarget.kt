/*
 * Sends the share text through a plain ACTION_SEND to any app that handles it, with the app name
 * as subject. Unlike the package-bound targets, it reports itself as available without checking
 * for an installed app.
 */
package app.share2

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.DrawableRes
import androidx.annotation.UiThread
import app.base2.StickerBase
import core.AppContext
import app.share.ShareData
import com.bratelio.sticker.R
import log.Logger2

internal class MoreShareTarget : StickerBase {

    @UiThread
    override fun isAvailable(): Boolean {
        return true
    }

    @UiThread
    override fun share(shareData: ShareData) {
        try {
            // A live activity is preferred; the application-level context is the fallback once the
            // reference is gone.
            val context: Context = shareData.activityRef?.get() ?: AppContext.context

            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            val shareSubText = context.getString(R.string.app_name)
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubText)

            val text = shareData.text ?: shareData.url

            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Tap to download stickers $text"
            )

            // Only a non-Activity context needs a new task to start another app's activity.
            if (context !is Activity) {
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            context.startActivity(shareIntent)
        } catch (e: Exception) {
            // Any failure, such as no handler for the intent, is logged rather than thrown to the
            // caller.
            Logger2.error("TAG", "error: ", e)
        }
    }

    /**
     * A fixed label rather than an installed package; isAvailable above returns true regardless.
     */
    override fun packageName() = "More"

    @DrawableRes
    override fun iconRes(): Int = R.drawable.flag_more

    override fun shortName(): String {
        return "MORE"
    }

    override fun title(): String {
        return "More"
    }
}
