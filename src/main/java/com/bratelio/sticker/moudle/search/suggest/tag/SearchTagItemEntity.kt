package com.bratelio.sticker.moudle.search.suggest.tag

import androidx.annotation.Keep

/**
 * One recommended tag from `/r/t/tags/recommends` (parsed with Gson): its name and cover image.
 */
@Keep
data class SearchTagItemEntity(
    val tag: String = "",
    val cover: String? = null
)
