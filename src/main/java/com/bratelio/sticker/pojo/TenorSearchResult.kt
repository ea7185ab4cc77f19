package com.bratelio.sticker.pojo

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** One result of /v2/search. */
@JsonClass(generateAdapter = true)
data class TenorSearchResult(
    val id: String? = null,
    val title: String? = null,
    @Json(name = "h1_title") val h1Title: String? = null,
    @Json(name = "media_formats") val media: TenorTrendingMedia? = null,
    @Json(name = "bg_color") val bgColor: String? = null,
    val created: Double? = null,
    val itemurl: String? = null,
    val url: String? = null,
    val tags: List<Any?>? = null,
    val flags: List<Any?>? = null,
    val shares: Long? = null,
    val hasaudio: Boolean? = null,
    val hascaption: Boolean? = null,
    @Json(name = "source_id") val sourceID: String? = null,
    val composite: Any? = null
)
