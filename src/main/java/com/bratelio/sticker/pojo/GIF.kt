package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonClass

/** One GIF rendition of a Tenor/Klipy result ("gif" in media_formats). */
@JsonClass(generateAdapter = true)
data class GIF(
    val url: String? = null,
    val dims: List<Long>? = null,
    val preview: String? = null,
    val size: Long? = null
)
