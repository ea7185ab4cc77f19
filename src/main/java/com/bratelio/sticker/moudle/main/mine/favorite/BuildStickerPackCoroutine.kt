/*
 * Builds a sticker pack from either a list of link strings or the links of bookmark items, using
 * the override name when it is present and the fallback name otherwise.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.bratelio.sticker.pojo.StickerPack
import ja.BookmarkItem
import kotlinx.coroutines.CoroutineScope
import oe.StickerPackBuilder

class BuildStickerPackCoroutine(
    private val nameOverride: String?,
    private val fallbackName: String,
    private val useLinks: Boolean,
    private val bookmarks: SnapshotStateList<BookmarkItem>,
    private val links: State<List<String>>
) {
    suspend operator fun invoke(scope: CoroutineScope): StickerPack {
        val name = nameOverride ?: fallbackName
        // When useLinks is false, each bookmark contributes its own link, in list order.
        val stickers = if (useLinks) links.getListValue() else bookmarks.map { it.link() }
        return StickerPackBuilder.build(name, stickers)
    }
}
