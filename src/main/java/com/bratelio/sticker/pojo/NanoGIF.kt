package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonClass

/** The smallest GIF rendition of a Tenor/Klipy result ("nanogif" in media_formats). */
@JsonClass(generateAdapter = true)
data class NanoGIF(
    val url: String? = null,
    val dims: List<Long>? = null,
    val preview: String? = null,
    val size: Long? = null
)
