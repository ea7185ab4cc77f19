/*
 * Wraps a JoinInfo with a selection flag as a list item; equals and hashCode both cover item and
 * selected, so two wrappers of the same JoinInfo that differ only in selection count as different
 * items.
 */
package app.groupjoin.state

class PackRecreateSelectStickerItem(
    private val item: JoinInfo,
    private var selected: Boolean,
) : PackRecreateListItem {
    fun getItem(): JoinInfo = item
    fun isSelected(): Boolean = selected

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PackRecreateSelectStickerItem) return false

        if (item != other.item) return false
        if (selected != other.selected) return false

        return true
    }

    override fun hashCode(): Int {
        var result = item.hashCode()
        result = 31 * result + selected.hashCode()
        return result
    }

    override fun toString(): String {
        return "PackRecreateSelectStickerItem(item=$item, selected=$selected)"
    }


}
