/*
 * Logs a "<page>_Open" event, for example "Home_Open", and attaches portal params only when the
 * launching intent carries a "portal" extra.
 */
package app.extensions

import android.app.Activity
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams

fun logPageOpen(activity: Activity, page: String) {
    val intent = activity.intent
    if (!intent.hasExtra("portal")) {
        Analytics.logEvent("${page}_Open")
        return
    }
    Analytics.logEvent(
        "${page}_Open",
        AnalyticsParams.fromPortal(intent.getStringExtra("portal"))
    )
}
