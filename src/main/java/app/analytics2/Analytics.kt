/*
 * Every logging entry point except logEventThrottled funnels into the private send. That send
 * drops a null or empty name, reads the one sender installed by init, turns params into a String
 * map and replaces null attrs with empty strings before calling onSendEvent. The many method names
 * are aliases with identical behavior. They differ only in whether they take no params, a raw Map
 * or an AnalyticsParams builder (built first), and whether a Context leads the arguments. Until
 * init supplies a sender, events are dropped rather than queued.
 */
package app.analytics2

import android.content.Context
import log.Logger2

/**
 * Facade for analytics events. Every call goes to the EventSender set with init (the app's
 * AnalyticsDelegate, which hands it to analytics.Stats and its collectors). An event is named by
 * its name plus the optional attrs (the sender joins them with "_"), with optional params.
 */
class Analytics {

    /** Param builder handed out by params()/newParams(). */
    class Params : AnalyticsParams()

    /** Param builder handed out by newEventBuilder()/builder(). */
    class AnalyticsEventBuilder : AnalyticsParams()

    companion object {
        private const val TAG = "Analytics"

        @Volatile
        private var sender: EventSender? = null

        /**
         * May be called again at any time to replace the sender. Passing null detaches it, after
         * which send drops events with a debug log and logEventThrottled drops them silently.
         */
        @JvmStatic
        fun init(eventSender: EventSender?) {
            sender = eventSender
        }

        /**
         * A null or empty name returns before the sender is checked, so such calls are not even
         * logged. Null attrs become empty strings instead of being removed, keeping positions:
         * attrs (null, "Share") reach the sender as ["", "Share"].
         */
        private fun send(name: String?, params: Map<*, *>?, attrs: Array<out String?>) {
            if (name.isNullOrEmpty()) return
            // The field is read once so the null check and the call use the same sender even if
            // init swaps or clears it in between.
            val target = sender
            if (target == null) {
                Logger2.debug(TAG, "no sender, event dropped: $name")
                return
            }
            // Spread with * because onSendEvent takes varargs; params always arrive as a new
            // non-null map, empty when none were given.
            target.onSendEvent(name, toStringMap(params), *attrs.map { it ?: "" }.toTypedArray())
        }

        /** Sends the event at most once per [limitTime] ms (Long.MAX_VALUE: once). */
        @JvmStatic
        fun logEventThrottled(name: String?, params: AnalyticsParams?, limitTime: Long) {
            // Unlike send, a missing sender is skipped here by the safe call without any log. A
            // null builder yields an empty map, and how limitTime is enforced is left to the
            // sender.
            if (name.isNullOrEmpty()) return
            sender?.onSendEventOnce(name, limitTime, toStringMap(params?.build()))
        }

        /** Screen opened: logs "<screen>_Open". */
        @JvmStatic
        fun logScreen(context: Context?, screen: String?) = send(screen, null, arrayOf("Open"))

        /**
         * Each call returns a new builder, so callers never share param state; params and
         * newParams are interchangeable.
         */
        @JvmStatic
        fun params() = Params()

        @JvmStatic
        fun newParams() = Params()

        /**
         * AnalyticsEventBuilder adds nothing to AnalyticsParams, so it works with every
         * AnalyticsParams overload exactly as Params does.
         */
        @JvmStatic
        fun newEventBuilder() = AnalyticsEventBuilder()

        @JvmStatic
        fun builder() = AnalyticsEventBuilder()

        /** Duration in ms as a param value. */
        @JvmStatic
        fun formatDuration(millis: Long): String = millis.toString()

        /**
         * Returns a fresh HashMap on every call, empty for null input. Keys and values go through
         * toString, and an entry with a null key or value is left out: mapOf("count" to 3, "id" to
         * null) gives {count=3}. Keys that stringify alike collapse, with the later one in
         * iteration order winning, so a map holding both 1 and "1" sends a single entry.
         */
        internal fun toStringMap(params: Map<*, *>?): HashMap<String, String> {
            val map = HashMap<String, String>()
            params?.forEach { (k, v) -> if (k != null && v != null) map[k.toString()] = v.toString() }
            return map
        }

        /**
         * This group, down to logPage, sends no params, so the sender always receives an empty
         * map.
         */
        @JvmStatic fun logEvent(name: String?, vararg attrs: String?) = send(name, null, attrs)
        @JvmStatic fun log(name: String?, vararg attrs: String?) = send(name, null, attrs)
        @JvmStatic fun track(name: String?, vararg attrs: String?) = send(name, null, attrs)
        @JvmStatic fun trackEvent(name: String?, vararg attrs: String?) = send(name, null, attrs)
        @JvmStatic fun event(name: String?, vararg attrs: String?) = send(name, null, attrs)
        @JvmStatic fun logClick(name: String?, vararg attrs: String?) = send(name, null, attrs)
        @JvmStatic fun logSimpleEvent(name: String?, vararg attrs: String?) = send(name, null, attrs)
        @JvmStatic fun logEventName(name: String?, vararg attrs: String?) = send(name, null, attrs)
        @JvmStatic fun logEventOnly(name: String?, vararg attrs: String?) = send(name, null, attrs)
        /**
         * This public send shares its name with the private one. Passing attrs as the array
         * itself, not spread, selects the private three-argument overload, so the call does not
         * land back here.
         */
        @JvmStatic fun send(name: String?, vararg attrs: String?) = send(name, null, attrs)
        @JvmStatic fun logPage(name: String?, vararg attrs: String?) = send(name, null, attrs)
        /**
         * From here each alias comes in two forms. A raw Map is passed on as is, while an
         * AnalyticsParams is replaced by its build() result, and a null builder counts as no
         * params.
         */
        @JvmStatic fun logEvent(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun logEvent(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun log(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun log(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun track(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun track(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun trackEvent(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun trackEvent(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun eventWithMap(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun eventWithMap(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun eventWithParams(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun eventWithParams(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun logEventBundle(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun logEventBundle(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun logEventExtras(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun logEventExtras(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun logEventImmediately(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun logEventImmediately(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun logEventMap(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun logEventMap(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun logEventParams(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun logEventParams(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun logEventWithExtras(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun logEventWithExtras(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun logEventWithMap(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun logEventWithMap(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun logEventWithParams(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun logEventWithParams(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun logEventWithValue(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun logEventWithValue(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun logEventWithValues(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun logEventWithValues(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun logMapEvent(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun logMapEvent(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun logParamsEvent(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun logParamsEvent(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun logWithExtras(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun logWithExtras(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun logWithMap(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun logWithMap(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun logWithParams(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun logWithParams(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun sendEvent(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun sendEvent(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun trackEventWithMap(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun trackEventWithMap(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun trackEventWithParams(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun trackEventWithParams(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun trackExtras(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun trackExtras(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun trackMap(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun trackMap(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun trackParams(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun trackParams(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        @JvmStatic fun trackWithParams(name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun trackWithParams(name: String?, params: AnalyticsParams?, vararg attrs: String?) = send(name, params?.build(), attrs)
        /**
         * In the Context-first overloads the context is never read, so a null context changes
         * nothing, and the event equals the same call without it.
         */
        @JvmStatic fun logEvent(context: Context?, name: String?, vararg attrs: String?) = send(name, null, attrs)
        @JvmStatic fun logEvent(context: Context?, name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun log(context: Context?, name: String?, vararg attrs: String?) = send(name, null, attrs)
        @JvmStatic fun log(context: Context?, name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun track(context: Context?, name: String?, vararg attrs: String?) = send(name, null, attrs)
        @JvmStatic fun track(context: Context?, name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        @JvmStatic fun trackEvent(context: Context?, name: String?, vararg attrs: String?) = send(name, null, attrs)
        @JvmStatic fun trackEvent(context: Context?, name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
        /**
         * Despite its name, this form takes only attrs and sends an empty params map; the next
         * overload is the one that accepts a Map.
         */
        @JvmStatic fun logEventWithParams(context: Context?, name: String?, vararg attrs: String?) = send(name, null, attrs)
        @JvmStatic fun logEventWithParams(context: Context?, name: String?, params: Map<*, *>?, vararg attrs: String?) = send(name, params, attrs)
    }
}
