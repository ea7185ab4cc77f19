/*
 * Renders one cell of a lazy list of sticker previews as a fixed 100 dp box with 4 dp padding. The
 * cell shows the uri of the item at its index through showStickerRowItem, together with the
 * pager's current page and that index. Tapping a cell moves the pager to the page with the same
 * index.
 */
package com.bratelio.sticker.moudle.main.mine

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.accompanist.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ItemContentLambda(
    val list: List<StickerPreviewItem>,
    val scope: CoroutineScope,
    val pagerState: PagerState
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within list, or this throws.
        val item = list[index]
        Box(
            Modifier
                .size(100.dp)
                .padding(4.dp)
                .clickable {
                    // scrollToPage suspends, so it runs in a coroutine launched on the held scope
                    // instead of in the click callback.
                    scope.launch {
                        // Jumps straight to the page without animation.
                        pagerState.scrollToPage(index)

                    }
                }
        ) {
            showStickerRowItem(
                modifier = Modifier.fillMaxSize(),
                uri = item.uri,
                pageIndex = pagerState.currentPage,
                index
            )
        }
    }
}
