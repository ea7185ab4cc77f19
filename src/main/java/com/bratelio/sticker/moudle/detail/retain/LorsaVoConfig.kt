/*
 * Moshi-read config with every field nullable; the derived getters turn an absent value into false
 * or 0.
 */
package com.bratelio.sticker.moudle.detail.retain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LorsaVoConfig(
    val enable: Boolean? = null,
    val ad_position: Int? = null,
    val trigger_count: Int? = null,
    val daily_show_limit: Int? = null
) {
    val isEnable: Boolean get() = enable ?: false
    val dailyShowLimitValue: Int get() = daily_show_limit ?: 0
    val triggerCountValue: Int get() = trigger_count ?: 0
}
