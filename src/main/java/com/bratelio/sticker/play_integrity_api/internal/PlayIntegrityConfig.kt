/*
 * Holds three remotely supplied settings: an on/off flag, a project number kept as text and a
 * rollout fraction. From these it derives whether the feature is ready and whether a caller's
 * bucket value falls inside the rollout. load reads the config JSON string from RemoteConfigLoader
 * through Moshi and returns an all-default instance if parsing throws or yields null.
 */
package com.bratelio.sticker.play_integrity_api.internal

import app.config2.RemoteConfigLoader
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
internal class PlayIntegrityConfig(
    @Json(name = "enable") remoteEnabled: Boolean = false,
    @Json(name = "cloud_project_number") remoteCloudProjectNumber: String = "",
    @Json(name = "rollout") remoteRollout: Float = 0.1f
) {
    private val enabled: Boolean = remoteEnabled
    private val cloudProjectNumber: String = remoteCloudProjectNumber
    private val rollout: Float = remoteRollout

    fun getTrimmedCloudProjectNumber(): String = cloudProjectNumber.trim()

    /**
     * Empty, non-numeric or non-positive text all give 0, so " 42 " gives 42 while "-7" or "abc"
     * give 0.
     */
    fun getProjectNumber(): Long = getTrimmedCloudProjectNumber().toLongOrNull()
        ?.takeIf { it > 0L }
        ?: 0L

    fun getCloudProjectNumber(): String = cloudProjectNumber

    fun isEnabled(): Boolean = enabled

    fun getRollout(): Float = rollout

    fun getClampedRollout(): Float = when {
        rollout < 0f -> 0f
        rollout > 1f -> 1f
        else -> rollout
    }

    /**
     * Half-open range [0, clamped rollout): with the default 0.1, a bucket of 0.05 is in and 0.1
     * is out, and a rollout at or below 0 admits no bucket.
     */
    fun isInRollout(bucket: Float): Boolean = bucket >= 0f && bucket < getClampedRollout()

    fun isReady(): Boolean = enabled && getProjectNumber() > 0L

    fun isEnabledFlag(): Boolean = enabled

    companion object {

        @JvmStatic
        fun load(): PlayIntegrityConfig {
            return runCatching {
                Moshi.Builder()
                    .build()
                    .adapter(PlayIntegrityConfig::class.java)
                    .fromJson(RemoteConfigLoader.getInstance().playIntegrityConfig)
            }.getOrNull() ?: PlayIntegrityConfig()
        }
    }
}
