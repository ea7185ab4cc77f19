package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonClass

/** A sticker preview of a collection (bookmark): its id and image urls. */
@JsonClass(generateAdapter = true)
data class OnlineBookmarkSticker(
    val id: String,
    val original: String? = null,
    val thumb: String? = null
)
