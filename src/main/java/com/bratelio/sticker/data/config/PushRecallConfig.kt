/*
 * Six settings, each with a default that the JSON adapter falls back to when its key is omitted.
 */
package com.bratelio.sticker.data.config

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PushRecallConfig(
    val count: Int = 2,
    val delay: Long = 10_000L,
    val type: String = "sticker",
    val style: Int = 0,
    val importance: Int = 1,
    val largeIcon: String? = null
)
