/*
 * Carries four nullable settings that a generated Moshi adapter reads from and writes to a JSON
 * object.
 */
package com.bratelio.sticker.moudle.main.ad

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QuitRecConfig(
    val recEnable: Boolean?,
    val img: String?,
    val uiBtnStyle: Int?,
    val btnAction: Int?
)
