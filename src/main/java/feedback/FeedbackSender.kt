/*
 * Builds a mailto SENDTO intent carrying the configured address, a subject made of the app label
 * and version name, and the trimmed text followed by the device maker, model and Android release.
 * Analytics logs the send, and an activity caller is finished, only after startActivity returns
 * without throwing. When no app can take the intent, the failure is logged and the screen stays
 * open.
 */
package feedback

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.analytics2.Analytics
import app.config2.RemoteConfigLoader
import log.Logger2

/**
 * Sends the user's feedback as an e-mail to the remote config's "feedback_email", through the
 * user's mail app. Blank text is not sent.
 */
object FeedbackSender {

    @JvmStatic
    fun send(context: Context, text: String) {
        val body = text.trim()
        if (body.isEmpty()) return
        val address = RemoteConfigLoader.getInstance().feedbackEmail
        val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
        // If the package lookup throws or has no version name, the version is empty, so the
        // subject still reads "<app> Feedback ".
        val version = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull().orEmpty()
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
            putExtra(Intent.EXTRA_SUBJECT, "$appName Feedback $version")
            putExtra(Intent.EXTRA_TEXT, "$body\n\n${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}")
            // A context that is not an Activity has no task of its own to start into, so NEW_TASK
            // is added.
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
            Analytics.logEvent("Feedback_Send")
            (context as? Activity)?.finish()
        } catch (e: ActivityNotFoundException) {
            Logger2.warn("FeedbackSender", "no mail app: ${e.message}")
        }
    }
}
