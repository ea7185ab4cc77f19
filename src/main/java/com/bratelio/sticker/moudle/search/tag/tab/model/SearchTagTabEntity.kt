package com.bratelio.sticker.moudle.search.tag.tab.model

import androidx.annotation.Keep
import com.bratelio.sticker.pojo.OnlineSticker
import com.squareup.moshi.JsonClass

/**
 * One tag found by the tag search (`/r/s/stickers/list/tags`) with its first stickers.
 */
@Keep
@JsonClass(generateAdapter = true)
data class SearchTagTabEntity(
    val tag: String,
    val stickers: List<OnlineSticker>
)
