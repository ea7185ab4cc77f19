/*
 * Draws one pager page per bookmark item: the item's package name selects a display name from the
 * map, and that name is shown as a full-size sticker image.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import bookmark.BookmarkItem
import com.google.accompanist.pager.PagerScope
import image.StickerImage

internal class BookmarkPagerPage(
    private val items: List<BookmarkItem>,
    private val names: Map<String, String>,
    private val onMissing: ((String) -> Unit)?,
) {
    @Composable
    fun PagerContent(scope: PagerScope, page: Int) {
        // The page number indexes items directly, so the pager must not have more pages than
        // items.
        val packageName = items[page].packageName
        val name = names[packageName]
        // A missing key and a blank name both take the placeholder path.
        if (name.isNullOrBlank()) {
            // Report the missing entry and show an empty placeholder
            onMissing?.invoke(packageName)
            Box(modifier = Modifier.fillMaxSize()) {}
        } else {
            StickerImage(
                name,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}
