package com.bratelio.sticker.moudle.flash

/**
 * Remote config flash_noti_request_count (read with FlashNotiRequestConfigJsonAdapter): num is how
 * many times the notification permission may be asked, style the prompt style, scene the prompt
 * mode and count how often the V3 prompt may show.
 */
data class FlashNotiRequestConfig(
    val num: Int,
    val style: Int,
    val scene: Int? = null,
    val count: Int? = null,
) {
    fun getConfiguredCount(): Int = num

    fun getMode(): Int = scene ?: 0
}
