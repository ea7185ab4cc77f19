/*
 * Holds limits and delays for server analysis reporting, read as JSON from the Firebase Remote
 * Config key server_analysis_config. load always returns a usable config. It falls back to
 * defaults when the key is empty, the JSON is the literal null, or reading or parsing throws.
 * Otherwise it returns the parsed values, with defaults for any keys the JSON leaves out. equals,
 * hashCode and toString are written by hand over all eleven fields.
 */
package com.bratelio.serverAnalysis

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import superman.SuperManConfig

@JsonClass(generateAdapter = true)
class ItemConfig(
    val enable: Boolean = false,
    val showReportLimitCount: Int = 50,
    val showCheckIntervalTime: Int = 50,
    val showVisibilityLimitTime: Int = 1000,
    val viewVisibilityLimitTime: Int = 100,
    val openReportLimitCount: Int = 1,
    val downloadReportLimitCount: Int = 1,
    val clickReportLimitCount: Int = 1,
    val closeReportLimitCount: Int = 1,
    val toBackgroundApiSendDelayTime: Long = 2000,
    val onMainCreateApiSendDelayTime: Long = 2000

) {

    companion object {
        @JvmStatic
        fun load(): ItemConfig {
            val config = ItemConfig()
            // runCatching is inline, so the return inside the block leaves load directly. Any
            // exception thrown in the block, such as malformed JSON, falls through to the defaults
            // below.
            runCatching {
                val firebaseRemoteConfig: FirebaseRemoteConfig =
                    FirebaseRemoteConfig.getInstance()
                val json: String? =
                    SuperManConfig.getString(firebaseRemoteConfig, "server_analysis_config")
                if (!json.isNullOrEmpty()) {
                    val adapter = Moshi.Builder().build().adapter(ItemConfig::class.java)
                    // fromJson returns null for a JSON null, which falls back to the defaults.
                    return adapter.fromJson(json) ?: config
                }
            }
            return config
        }
    }

    /**
     * Compares every field. A field added to the constructor must also be added here, in hashCode
     * and in toString, or configs differing only in it will compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemConfig) return false

        if (enable != other.enable) return false
        if (showReportLimitCount != other.showReportLimitCount) return false
        if (showCheckIntervalTime != other.showCheckIntervalTime) return false
        if (showVisibilityLimitTime != other.showVisibilityLimitTime) return false
        if (viewVisibilityLimitTime != other.viewVisibilityLimitTime) return false
        if (openReportLimitCount != other.openReportLimitCount) return false
        if (downloadReportLimitCount != other.downloadReportLimitCount) return false
        if (clickReportLimitCount != other.clickReportLimitCount) return false
        if (closeReportLimitCount != other.closeReportLimitCount) return false
        if (toBackgroundApiSendDelayTime != other.toBackgroundApiSendDelayTime) return false
        if (onMainCreateApiSendDelayTime != other.onMainCreateApiSendDelayTime) return false

        return true
    }

    override fun hashCode(): Int {
        // Example with defaults: false hashes to 1237, then 31 * 1237 + 50 = 38397 before the next
        // field; Int arithmetic wraps on overflow.
        var result = enable.hashCode()
        result = 31 * result + showReportLimitCount.hashCode()
        result = 31 * result + showCheckIntervalTime.hashCode()
        result = 31 * result + showVisibilityLimitTime.hashCode()
        result = 31 * result + viewVisibilityLimitTime.hashCode()
        result = 31 * result + openReportLimitCount.hashCode()
        result = 31 * result + downloadReportLimitCount.hashCode()
        result = 31 * result + clickReportLimitCount.hashCode()
        result = 31 * result + closeReportLimitCount.hashCode()
        result = 31 * result + toBackgroundApiSendDelayTime.hashCode()
        result = 31 * result + onMainCreateApiSendDelayTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "ItemConfig(" +
                "enable=$enable, " +
                "showReportLimitCount=$showReportLimitCount, " +
                "showCheckIntervalTime=$showCheckIntervalTime, " +
                "showVisibilityLimitTime=$showVisibilityLimitTime, " +
                "viewVisibilityLimitTime=$viewVisibilityLimitTime, " +
                "openReportLimitCount=$openReportLimitCount, " +
                "downloadReportLimitCount=$downloadReportLimitCount, " +
                "clickReportLimitCount=$clickReportLimitCount, " +
                "closeReportLimitCount=$closeReportLimitCount, " +
                "toBackgroundApiSendDelayTime=$toBackgroundApiSendDelayTime, " +
                "onMainCreateApiSendDelayTime=$onMainCreateApiSendDelayTime" +
                ")"
    }
}
