/*
 * Immutable entry: a banner flag, optional sticker pack and index defaulting to -1.
 */
package app.telegram

import com.bratelio.sticker.pojo.OnlineStickerPack

data class VelraTixEntity(
    val isBanner: Boolean = false,
    val onlineStickerPack: OnlineStickerPack? = null,
    val index: Int = -1,
)
