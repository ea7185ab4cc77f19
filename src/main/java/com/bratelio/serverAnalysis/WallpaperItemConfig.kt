/*
 * Reads a wallpaper view-percent setting as JSON from Firebase Remote Config, using defaults when
 * nothing usable comes back.
 */
package com.bratelio.serverAnalysis

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import superman.SuperManConfig

@JsonClass(generateAdapter = true)
data class WallpaperItemConfig(
    val viewPercent: Float = 0.5f,
) {
    companion object {
        fun load(): WallpaperItemConfig {
            val defaultConfig = WallpaperItemConfig()
            // runCatching turns any exception from lookup or parsing into null, so a missing,
            // empty or malformed value yields viewPercent 0.5 instead of throwing.
            return runCatching {
                val remoteConfig = FirebaseRemoteConfig.getInstance()
                SuperManConfig.getString(remoteConfig, "wallpaper_analysis_config")
                    ?.takeIf { it.isNotEmpty() }?.let {
                    Moshi.Builder().build().adapter(
                        WallpaperItemConfig::class.java
                    ).fromJson(it)
                }
            }.getOrNull() ?: defaultConfig
        }

    }

}
