package com.bratelio.sticker.moudle.tag.data

import com.squareup.moshi.JsonClass

/** The remote config of the new-user tag picker (read with NewUserTagSelectConfigJsonAdapter). */
@JsonClass(generateAdapter = true)
data class NewUserTagSelectConfig(
    val enable: Boolean,
    val style: Int,
    val tags: List<NewUserTag>,
)
