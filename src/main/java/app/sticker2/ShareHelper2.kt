package app.sticker2

import android.app.Activity
import android.content.Context
import android.content.Intent
import core.AppContext
import log.Logger2

object ShareHelper2 {

    /**
     * Build share text for sharing, with this formatting:
     * Private Sticker Access Link:$link Code:$password
     */
    fun buildPrivateLinkText(link: String, password: String): String {
        return "Private Sticker Access Link:$link Code:$password"
    }

    /**
     * @param context from the 'view' if possible
     * @param text text to share
     * @param sharePkg share to particular app id, null means any app
     */
    fun shareText(
        context: Context?,
        text: String,
        sharePkg: String? = null
    ) {
        try {
            // Falls back to the application context when the caller passes none.
            val ctx = context ?: AppContext.getContext()
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text)
            sharePkg?.let {
                // If the target app can't handle the intent, startActivity throws and the error is
                // only logged.
                sharingIntent.setPackage(it)
            }
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (ctx !is Activity) {
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ctx.startActivity(sharingIntent)
        } catch (e: Exception) {
            Logger2.error("ShareHelper", "shareText: ", e)
        }
    }
}
