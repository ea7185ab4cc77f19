package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonClass

/** The author of a collection (bookmark); artist 1 marks a verified artist. */
@JsonClass(generateAdapter = true)
data class OnlineBookmarkAuthorInfo(
    val name: String? = null,
    val id: String? = null,
    val avatar: String? = null,
    val artist: Int = 0
) {
    fun isArtist(): Boolean = artist == 1
}
