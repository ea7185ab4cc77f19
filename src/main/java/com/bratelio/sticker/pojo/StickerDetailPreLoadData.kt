package com.bratelio.sticker.pojo

/**
 * What the detail screen can show before the sticker itself is loaded: its url, a second
 * (preview) url and the provider's page url.
 */
data class StickerDetailPreLoadData(
    val url: String?,
    val secondUrl: String? = null,
    val itemUrl: String? = null
)
