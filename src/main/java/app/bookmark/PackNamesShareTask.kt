/*
 * When invoked, creates a bookmark pack from sticker ids, named packName or, if that is null,
 * defaultName.
 */
package app.bookmark

import L.i1_2
import V.v_2
import app.collection.data.StickerItem
import app.sticker2.BookmarkHelper

class PackNamesShareTask(
    private val packName: String?, private val defaultName: String,
    private val useSelection: Boolean, private val stickers: v_2<StickerItem>,
    private val selectedState: i1_2,
) {
    operator fun invoke(): Any {
        val tag = (packName) ?: defaultName
        // With useSelection, only the selected ids are used; otherwise every sticker's id.
        val ids = (if (useSelection) readListState(selectedState) else stickers.map { it.id })
        return BookmarkHelper.createBookmarkPack(tag, "BookmarkDetail", ids)
    }
}
