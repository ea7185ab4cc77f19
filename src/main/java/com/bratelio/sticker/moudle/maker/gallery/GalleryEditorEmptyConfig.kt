package com.bratelio.sticker.moudle.maker.gallery

import com.squareup.moshi.JsonClass

/** Remote config for the gallery editor's empty state: picture, its ratio, texts and action. */
@JsonClass(generateAdapter = true)
data class GalleryEditorEmptyConfig(
    val image: String? = null,
    val imageRatio: Float? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val action: String? = null
)
