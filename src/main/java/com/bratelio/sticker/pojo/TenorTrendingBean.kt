package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonClass

/** Answer of /v2/featured: a page of results and the position of the next page. */
@JsonClass(generateAdapter = true)
data class TenorTrendingBean(
    val results: List<TenorTrendingResult>? = null,
    val next: String? = null
)
