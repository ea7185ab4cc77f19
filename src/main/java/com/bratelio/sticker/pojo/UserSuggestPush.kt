package com.bratelio.sticker.pojo

import com.squareup.moshi.JsonClass

/** A push the server suggests for the user (/r/u/users/suggest/...): text, image and target. */
@JsonClass(generateAdapter = true)
data class UserSuggestPush(
    val title: String? = null,
    val body: String? = null,
    val deeplink: String? = null,
    val thumb: String? = null
)
