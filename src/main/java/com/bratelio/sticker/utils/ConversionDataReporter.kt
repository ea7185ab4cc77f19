/*
 * Logs the conversion data map as one analytics event, at most once per install. Three gates
 * apply: the remote-config flag, an in-memory flag and a persisted preference flag. Keys are
 * rewritten to letters, digits and underscores, and keys that end up the same get numbered
 * suffixes.
 */
package com.bratelio.sticker.utils

import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.config2.RemoteConfigLoader
import app.storage.PreferenceStore
import java.util.concurrent.atomic.AtomicBoolean

object ConversionDataReporter {
    private val keyPattern = Regex("[^A-Za-z0-9_]")
    private val sent = AtomicBoolean(false)

    fun reportConversion(conversionData: Map<String, Any?>?) {
        // The in-memory flag covers the current process, and the preference flag covers earlier
        // launches.
        val reported = sent.get() ||
            PreferenceStore.getInstance().getBoolean("af_conversion_message_event_sent", false)
        if (!shouldReport(RemoteConfigLoader.getInstance().isAfConversionMessageEnabled(), reported, conversionData)) return

        // The non-null assertion holds because shouldReport has already rejected a null or empty
        // map.
        val params = sanitizeConversionData(conversionData!!)
        // Only the first caller to flip the flag logs, so concurrent calls cannot send the event
        // twice in one process.
        if (!sent.compareAndSet(false, true)) return
        Analytics.logEvent("User_AF_Conversion", AnalyticsParams.fromMap(params))
        PreferenceStore.getInstance().put("af_conversion_message_event_sent", true)
    }

    fun sanitizeConversionData(conversionData: Map<String, Any?>): HashMap<String, String> {
        val result = HashMap<String, String>()
        conversionData.forEach { (key, value) ->
            result[uniqueKey(key, result)] = value?.toString().orEmpty()
        }
        return result
    }

    fun shouldReport(
        enabled: Boolean,
        reported: Boolean,
        conversionData: Map<*, *>?,
    ): Boolean = enabled && !reported && !conversionData.isNullOrEmpty()

    /**
     * Resolves collisions between sanitized keys. For example, "a-b" and "a b" both become "a_b",
     * so the second one is stored as "a_b_2", and a third becomes "a_b_3".
     */
    private fun uniqueKey(key: String, result: Map<String, *>): String {
        val base = sanitizeKey(key)
        if (!result.containsKey(base)) return base
        var index = 2
        var candidate = "${base}_$index"
        while (result.containsKey(candidate)) {
            index++
            candidate = "${base}_$index"
        }
        return candidate
    }

    private fun sanitizeKey(key: String): String {
        // Leading and trailing underscores are trimmed, and an empty result becomes "param". This
        // also means the first() call below never sees an empty string.
        val sanitized = key.replace(keyPattern, "_")
            .trim('_')
            .ifEmpty { "param" }
        // A key that starts with a digit gets a prefix, so "1st" becomes "af_1st".
        return if (sanitized.first().isLetter()) sanitized else "af_$sanitized"
    }
}
