/*
 * Turns a VirtualSticker into an OnlineSticker by delegating to the toOnlineSticker extension.
 */
package com.bratelio.sticker.utils

import app.extensions.toOnlineSticker
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.VirtualSticker

object OnlineStickerConverter {

    fun toOnlineSticker(sticker: VirtualSticker): OnlineSticker {
        return sticker.toOnlineSticker()
    }
}
