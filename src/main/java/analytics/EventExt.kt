package analytics

import app.analytics2.Analytics

/** Logs this string as an analytics event name, without parameters. */
fun String.logEvent() {
    Analytics.logEvent(this)
}
