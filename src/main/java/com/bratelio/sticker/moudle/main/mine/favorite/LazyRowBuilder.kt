/*
 * Fills a lazy row with one 100 dp tile per bookmark item, tying each tile to the pager page with
 * the same list index. Tapping a tile animates the pager to that page. The tile whose index equals
 * the pager's current page is drawn as selected.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bookmark.BookmarkItem
import com.google.accompanist.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LazyRowBuilder(
    private val list: List<BookmarkItem>,
    private val scope: CoroutineScope,
    private val pager: PagerState,
    private val names: Map<String, String>,
    private val previewSize: Float,
    private val onSelect: ((String) -> kotlin.Unit)?,
) : (LazyListScope) -> kotlin.Unit {
    override fun invoke(lazyRow: LazyListScope) {
        lazyRow.itemsIndexed(list) { index, item ->
            Box(
                modifier = Modifier
                    .size(100.dp)
                    .padding(4.dp)
                    .clickable {
                        // animateScrollToPage suspends, so it needs a coroutine; the click handler
                        // is not a suspend context.
                        scope.launch {
                            pager.animateScrollToPage(index)
                        }
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // Keyed on item, so onSelect fires when the tile enters composition and again only
                // if the item in this slot changes; a null callback is skipped.
                LaunchedEffect(item) {
                    onSelect?.invoke(item.id)
                }
                // Null when the id has no entry; it is passed to ZipStickerImage unchanged.
                val uri = names[item.id]
                val selected = pager.currentPage == index
                ZipStickerImage(uri, selected, previewSize)
            }
        }
    }
}
