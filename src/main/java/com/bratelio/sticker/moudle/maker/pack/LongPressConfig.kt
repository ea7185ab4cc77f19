package com.bratelio.sticker.moudle.maker.pack

import com.squareup.moshi.JsonClass

/** Remote config for long-press in the pack editor: on or off, and how long to press (ms). */
@JsonClass(generateAdapter = true)
data class LongPressConfig(
    val enable: Boolean,
    val duration: Int
)
