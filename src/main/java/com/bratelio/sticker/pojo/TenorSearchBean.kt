/*
 * Holds search results and a nullable next value, both with defaults.
 */
package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TenorSearchBean(
    val results: List<TenorSearchResult> = emptyList(),
    val next: String? = null,
)
