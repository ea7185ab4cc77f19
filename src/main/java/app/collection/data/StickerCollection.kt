/*
 * Snapshot of one collection and its stickers, where visible is the only field that can change
 * after creation.
 */
package app.collection.data

data class StickerCollection(
    val id: String,
    val name: String,
    val anim: Int,
    val allowSearch: Boolean,
    val updateId: Boolean = false,
    val sourceType: Int,
    val sourceValue: String?,
    val stickers: List<StickerItem>,
    var visible: Boolean = false
) {

    companion object {}

    override fun toString(): String = buildString {
        append("id: $id, ")
        append("name: $name, ")
        append("anim: $anim, ")
        append("allowSearch: $allowSearch, ")
        append("updateId: $updateId, ")
        append("sourceType: $sourceType, ")
        append("sourceValue: $sourceValue, ")
        // Only the sticker count is written, not each sticker, so the string stays short for large
        // collections.
        append("stickers: ${stickers.size}, ")
    }
}
