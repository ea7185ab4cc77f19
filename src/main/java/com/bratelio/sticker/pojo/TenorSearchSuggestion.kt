package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonClass

/** Answer of /v2/autocomplete and /v2/trending_terms: the suggested terms. */
@JsonClass(generateAdapter = true)
data class TenorSearchSuggestion(
    val results: List<String>? = null
)
