package com.bratelio.sticker.moudle.main.mine.v3.data.sticker

import com.bratelio.sticker.pojo.OnlineSticker

/**
 * One of the user's stickers in the Mine space: the online sticker, the sticker kept on this
 * device, or both when they are the same sticker.
 */
data class MineSticker(
    val onlineSticker: OnlineSticker? = null,
    val localSticker: MineLocalSticker? = null
)
