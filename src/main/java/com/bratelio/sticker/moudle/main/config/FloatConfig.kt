/*
 * Groups width and height, which have no defaults, with margins defaulting to 0, an image list and
 * an action.
 */
package com.bratelio.sticker.moudle.main.config

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FloatConfig(
    val width: Int,
    val height: Int,
    val marginEnd: Int = 0,
    val marginBottom: Int = 0,
    val images: List<String> = mutableListOf(),
    val action: String? = "Maker"
)
