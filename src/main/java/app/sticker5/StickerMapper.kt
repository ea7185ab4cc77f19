/*
 * Converts between OnlineSticker and StickerItem: toItem copies id and anim and takes the medium
 * thumbnail, while toOnlineSticker carries only the id back.
 */
@file:JvmName("StickerMapper")

package app.sticker5

import app.collection.data.StickerItem
import com.bratelio.sticker.pojo.OnlineSticker

// 数据转换
fun OnlineSticker.toItem(): StickerItem {
    return StickerItem(
        id = this.id,
        anim = this.anim,
        thumbnail = this.getThumbWithSize(OnlineSticker.ThumbSize.MEDIUM)
    )
}

fun StickerItem.toOnlineSticker(): OnlineSticker {
    val sticker = OnlineSticker()
    sticker.id = this.id;
    return sticker
}
