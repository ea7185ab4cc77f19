package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonClass

/** One category of /v2/categories. */
@JsonClass(generateAdapter = true)
data class TenorCategoriesTag(
    val searchterm: String? = null,
    val path: String? = null,
    val image: String? = null,
    val name: String? = null
)
