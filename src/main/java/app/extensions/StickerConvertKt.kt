/*
 * Copies a VirtualSticker into a new OnlineSticker: its id fills both id and shortId, and its path
 * fills original.
 */
package app.extensions

import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.VirtualSticker

fun VirtualSticker.toOnlineSticker(): OnlineSticker {
    return OnlineSticker().apply {
        id = this@toOnlineSticker.id
        shortId = this@toOnlineSticker.id
        original = this@toOnlineSticker.path
    }
}
