package com.bratelio.sticker.push

/**
 * One recall push from "/r/u/users/suggest/push": its texts, cover image and the short link it
 * opens (PushRecallDataJsonAdapter reads it).
 */
data class PushRecallData(
    val title: String?,
    val subTitle: String?,
    val cover: String?,
    val shortLink: String
)
