package com.bratelio.sticker.moudle.tag.data

import com.squareup.moshi.JsonClass

/** A tag as the remote config and the API send it (read with TagJsonAdapter). */
@JsonClass(generateAdapter = true)
data class Tag(
    val imagUrl: String,
    val text: String,
    val tag: String,
    val backgroudcolor: String? = null,
    val isSuperTag: Boolean? = false,
    val bigImageUrl: String? = null,
    val childTags: List<String>? = null,
)
