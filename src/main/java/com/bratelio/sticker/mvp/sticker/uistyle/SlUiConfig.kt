/*
 * Holds the remote UI setting for the bottom-right icon URL of sticker items, read once from
 * RemoteConfigLoader.
 */
package com.bratelio.sticker.mvp.sticker.uistyle

import app.config2.RemoteConfigLoader
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SlUiConfig(
    val itemBottomRightIconUrl: String? = null
) {

    companion object {
        private val instanceLazy = lazy { createDefault() }
        /**
         * Both values are lazy, so the config is read on the first access to iconUrl and then
         * fixed for the life of the process.
         */
        private val iconUrlLazy = lazy { loadIconUrl() }

        private fun createDefault(): SlUiConfig = RemoteConfigLoader.getInstance().slUiConfig

        /**
         * A value that is blank after trimming, such as "  ", becomes null.
         */
        private fun loadIconUrl(): String? =
            instance.itemBottomRightIconUrl?.trim()?.takeIf { it.isNotEmpty() }

        private val instance: SlUiConfig
            get() = instanceLazy.value

        val iconUrl: String?
            get() = iconUrlLazy.value
    }
}
