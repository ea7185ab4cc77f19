/*
 * Holds one meme entry: the fetched sticker, editable text, chosen text material, an optional
 * rendered bitmap and an optional paired second item. Equality and hash cover all five fields, and
 * because another is itself a MemeItem, both recurse through paired items.
 */
package app.meme

import android.graphics.Bitmap
import com.bratelio.sticker.moudle.maker.Material
import com.bratelio.sticker.pojo.OnlineSticker

class MemeItem(
    val onlineSticker: OnlineSticker,
    var text: String,
    val material: Material,
    var bitmap: Bitmap?,
    var another: MemeItem?
) {
    override fun toString(): String {
        // Prints only whether a partner exists, so logging never walks into the paired item.
        return "text -> $text, another -> ${another != null}"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MemeItem) return false
        if (onlineSticker != other.onlineSticker) return false
        if (text != other.text) return false
        if (material != other.material) return false
        if (bitmap != other.bitmap) return false
        if (another != other.another) return false
        return true
    }

    override fun hashCode(): Int {
        var result = onlineSticker.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + material.hashCode()
        result = 31 * result + (bitmap?.hashCode() ?: 0)
        result = 31 * result + (another?.hashCode() ?: 0)
        return result
    }
}
