/*
 * Builds a for_you tab link for a category key and posts it on the EventBus; openStickerStyle
 * always passes "sticker".
 */
package app.stylelink

import app.event.EventBus
import app.event.MsgEvent
import app.lifecycle.StickerConstants

/**
 * 发送切换到贴纸页的消息，附带 StickerStyle 的 deeplink。
 */
abstract class StickerNavigation {

    companion object {

        fun openStickerStyle() {
            launchStyle("sticker")
        }

        private fun launchStyle(categoryKey: String) {
            // When the default category is a style, the link path is style and categoryKey is
            // ignored.
            val link = if (StickerConstants.defaultCategory.isStyle()) {
                "meme://sticker.style/m/style?tab=for_you"
            } else {
                "meme://sticker.style/m/$categoryKey?tab=for_you"
            }
            EventBus.getInstance().post(MsgEvent(610000, link))
        }
    }
}
