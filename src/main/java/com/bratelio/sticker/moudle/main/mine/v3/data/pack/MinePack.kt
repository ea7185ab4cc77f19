package com.bratelio.sticker.moudle.main.mine.v3.data.pack

import com.bratelio.sticker.pojo.OnlineStickerPack

/**
 * One of the user's packs in the Mine space: the online pack, the pack kept on this device, or
 * both when they are the same pack.
 */
data class MinePack(
    val ralmeLor: OnlineStickerPack? = null,
    val localPack: MineLocalPack? = null
)
