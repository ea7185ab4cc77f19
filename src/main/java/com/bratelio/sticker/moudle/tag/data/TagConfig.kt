package com.bratelio.sticker.moudle.tag.data

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

/**
 * The tag row configured for one page: shown when enable is true, for pages of [type]
 * ("pack", "sticker") whose page key is [key].
 */
@Keep
@JsonClass(generateAdapter = true)
data class TagConfig(
    val enable: Boolean? = null,
    val tags: List<Tag>? = null,
    val type: String? = null,
    val key: String? = null
)
