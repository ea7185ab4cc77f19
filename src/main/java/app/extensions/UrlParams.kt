package app.extensions

import app.analytics2.AnalyticsParams

/**
 * Adds the pair only when both key and value are non-null and non-empty; otherwise returns the
 * receiver unchanged.
 */
fun AnalyticsParams.withNonEmptyParams(key: String?, value: String?): AnalyticsParams {
    return if (!key.isNullOrEmpty() && !value.isNullOrEmpty()) {
        this.put(key, value)
    } else this
}
