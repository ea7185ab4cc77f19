package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonClass

/** The "media_formats" object of a GIF result. */
@JsonClass(generateAdapter = true)
data class TenorTrendingMedia(
    val gif: GIF? = null,
    val nanogif: NanoGIF? = null
)
