/*
 * Presents an online pack sticker as JoinInfo: original is the title, thumb the subtitle, id the
 * id.
 */
package app.groupjoin.state

import com.bratelio.sticker.pojo.OnlineStickerPack

class OnlineStickerItem(val sticker: OnlineStickerPack.Sticker) : JoinInfo {
  override fun getTitle(): String = sticker.original

  override fun getSubtitle(): String? = sticker.thumb

  override fun getId(): String = sticker.id
}
