/*
 * String form of the tab config, read by a generated Moshi adapter, with defaults for absent
 * fields.
 */
package com.bratelio.sticker.moudle.search.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class SearchTabConfigRC(val tabs: List<String> = listOf("All", "Sticker", "Pack"), val default: String = "All")
