/*
 * JSON model for one pack-making tool, with a required name and an optional image URL.
 */
package com.bratelio.sticker.moudle.maker.pack.connect

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MakePackTools(
    val name: String,
    /**
     * 可选图片地址
     */
    var imageUrl: String? = null,
)
