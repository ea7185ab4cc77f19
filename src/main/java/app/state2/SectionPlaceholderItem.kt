/*
 * Wraps a section state as a list item with the view type StickerGroupAdapter turns into a section
 * row, keyed by the section's key, with empty author, thumbnail and time.
 */
package app.state2

import app.sticker.item.BaseStickerItem

class SectionPlaceholderItem(state: StickerGroupSectionState) : BaseStickerItem(state) {
    override fun getViewType() = 1908881950

    override fun getAuthor(): String = ""

    override fun getCreateTime(): Long = 0

    override fun getKey(): String {
        val state = data as StickerGroupSectionState
        return state.section.key
    }

    override fun getThumbUrl() = ""

    override fun getData(): StickerGroupSectionState = data as StickerGroupSectionState

    companion object
}
