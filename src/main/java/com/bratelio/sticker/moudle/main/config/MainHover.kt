/*
 * Holds one hover entry read from JSON; extra is transient, so its adapter never reads or writes
 * it.
 */
package com.bratelio.sticker.moudle.main.config

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MainHover(
    val name: String,
    var fixed: Boolean = false,
    var imageUrl: String? = null,
    var imageShadowUrl: String? = null,
    @Transient var extra:Any ?= null)
