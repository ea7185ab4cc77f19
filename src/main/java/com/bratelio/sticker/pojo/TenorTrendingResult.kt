package com.bratelio.sticker.pojo

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** One result of /v2/featured. */
@JsonClass(generateAdapter = true)
data class TenorTrendingResult(
    val tags: List<Any?>? = null,
    val url: String? = null,
    @Json(name = "media_formats") val media: TenorTrendingMedia? = null,
    val created: Double? = null,
    val shares: Long? = null,
    val itemurl: String? = null,
    val composite: Any? = null,
    val hasaudio: Boolean? = null,
    val title: String? = null,
    val id: String? = null
)
