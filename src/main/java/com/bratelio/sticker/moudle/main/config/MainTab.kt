package com.bratelio.sticker.moudle.main.config

import com.squareup.moshi.JsonClass

/**
 * The main tabs delivered by remote config: the sticker tabs and the pack tabs. A key the JSON
 * leaves out stays null, so TabConfig falls back to its own tabs.
 */
@JsonClass(generateAdapter = true)
data class MainTab(
    val stickers: List<Tab>? = null,
    val packs: List<Tab>? = null
)
