package com.bratelio.sticker.moudle.tag.data

import com.squareup.moshi.JsonClass

/** A tag offered to a new user to pick from (read with NewUserTagJsonAdapter). */
@JsonClass(generateAdapter = true)
data class NewUserTag(
    val name: String,
    val imageUrls: List<String>? = null,
)
