package com.bratelio.sticker.moudle.tag.data

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

/**
 * A tag card from remote config: its image, label and tag key; a super tag also carries a big
 * picture and its child tags.
 */
@Keep
@JsonClass(generateAdapter = true)
data class Tag(
    val imagUrl: String,
    val text: String,
    val tag: String,
    val backgroudcolor: String? = null,
    val isSuperTag: Boolean? = false,
    val bigImageUrl: String? = null,
    val childTags: List<String>? = null
)
