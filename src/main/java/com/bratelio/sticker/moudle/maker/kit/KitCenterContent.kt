/*
 * Holds one header entry, made of a required name and optional image and shadow-image URLs, parsed
 * by Moshi.
 */
package com.bratelio.sticker.moudle.maker.kit

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KitCenterContent(
    val name: String,
    val imageUrl: String? = null,
    val imageShadowUrl: String? = null,
)
