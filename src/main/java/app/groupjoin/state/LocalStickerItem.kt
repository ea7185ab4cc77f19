/*
 * Presents a local sticker id and its title text as JoinInfo, with no subtitle.
 */
package app.groupjoin.state

class LocalStickerItem(val localId: String, private val original: String) : JoinInfo {
  override fun getTitle(): String = original

  override fun getSubtitle(): String? = null

  override fun getId(): String = localId
}
