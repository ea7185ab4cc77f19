/*
 * Holds one sticker; only thumbnail can change after creation.
 */
package app.collection.data

data class StickerItem(
    val id: String,
    val anim: Int,
    var thumbnail: String
) {
    override fun toString(): String = "Sticker(id=$id, anim=$anim, thumbnail=$thumbnail)"
}
