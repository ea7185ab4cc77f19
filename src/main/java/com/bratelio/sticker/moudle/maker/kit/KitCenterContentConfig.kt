/*
 * Holds tab and header configuration parsed by Moshi, with defaults for any missing list.
 * getHeaderContents prefers headersV2 and falls back to the plain header names.
 */
package com.bratelio.sticker.moudle.maker.kit

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KitCenterContentConfig(
    val tabs: List<String> = listOf("Template", "Gallery"),
    val headers: List<String> = defaultTabs.toMutableList(),
    val headersV2: List<KitCenterContent>? = null,
) {

    companion object {
        private val defaultTabs = listOf(
            "Obtenia",
            "Meme",
            "MixSticker",
            "Text",
            "Emotion",
            "Mask",
        )
        private val tabWeights = mutableMapOf(
            "Emoji" to 3
        )
        /**
         * A name missing from tabWeights weighs 1, and "Emoji" weighs 3.
         */
        fun getTabWeight(config: String) = tabWeights[config] ?: 1
    }

    fun getHeaderContents(): List<KitCenterContent> {
        // An empty headersV2 is handled like null, so each headers name becomes a KitCenterContent
        // without images.
        return if (headersV2 != null && headersV2.isNotEmpty()) {
            headersV2
        } else {
            headers.map { KitCenterContent(it) }
        }
    }
}
