/*
 * Builds the content of one tab page of the mine screen as a function over a LazyListScope, so it
 * can be passed to a lazy column. When the state flag is true, it first emits sticker rows, or a
 * blank item if the list is empty. After those come a hint item for tabs other than CREATE, a
 * spacer, an ad banner footer and a closing spacer. A tap on a sticker goes to onStickerClick with
 * the whole list, and a tap on the hint goes to openMore with the tab name. The footer analytics
 * event fires only while page matches the pager's current page.
 */
package com.bratelio.sticker.moudle.main.mine

import ads.AdBanner
import app.analytics2.Analytics
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.dratetia.personal.R
import image.StickerImage
import pager.PagerState

internal class LazyColumnContent(private val state: State<Boolean>,
                                 private val stickers: List<Sticker>,
                                 private val count: Int,
                                 private val tab: MineTab,
                                 private val activity: FragmentActivity,
                                 private val selectMode: Boolean,
                                 private val onSelect: (List<Sticker>, Sticker) -> Unit,
                                 private val tabName: String,
                                 private val page: Int,
                                 private val pagerState: PagerState) : (LazyListScope) -> Unit {
    /**
     * Items are emitted in a fixed order: the grid or blank item, the optional hint, the spacer,
     * the footer, then the last spacer.
     */
    override fun invoke(lazyListScope: LazyListScope) {
        // While the flag is false, the scope gets no items at all, and that includes the footer
        // and spacers.
        if (!state.value) {
            return
        }
        if (stickers.isNotEmpty()) {
            // Each of the count items is a row, not a sticker, and row index reads the stickers
            // starting at index * 3.
            lazyListScope.items(count) { index ->
                Row(modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {
                    // Three stickers per row
                    for (i in 0 until 3) {
                        // Each cell takes a third of the row width and is square, so an empty cell
                        // still holds its place.
                        Box(modifier = Modifier
                            .weight(1 / 3f)
                            .aspectRatio(ratio = 1f)
                            .padding(5.dp),
                            contentAlignment = Alignment.TopStart) {
                            val stickerIndex = index * 3 + i
                            // The range check leaves the trailing cells of a short last row empty:
                            // with 7 stickers, row 2 covers indices 6, 7 and 8, and only index 6
                            // is drawn.
                            if (stickerIndex >= 0 && stickerIndex < stickers.size) {
                                val sticker = stickers[stickerIndex]
                                StickerImage(
                                    request = sticker.image(),
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .clickable {
                                            // The click passes the whole list along with the
                                            // tapped sticker, and forwards selectMode and onSelect
                                            // as given.
                                            onStickerClick(activity, selectMode, onSelect, stickers, sticker)
                                        }
                                )
                            }
                        }
                    }
                }
            }
        } else {
            // With no stickers, one placeholder item is shown, and its header is set only on the
            // CREATE tab.
            lazyListScope.item {
                showBlankItem(modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 75.dp),
                    header = tab == MineTab.CREATE)
            }
        }
        if (tab != MineTab.CREATE) {
            lazyListScope.item {
                HintText(modifier = Modifier.fillMaxWidth(),
                    text = if (tab == MineTab.DIY) {
                        stringResource(id = R.string.get_more_make_diy_sticker_hint)
                    } else {
                        stringResource(id = R.string.get_more_download_sticker_hint)
                    }
                ) {
                    openMore(activity, tabName, tab)
                }
            }
        }
        // The spacer's height is the status bar inset plus 56dp.
        lazyListScope.item { Spacer(modifier = Modifier.statusBarsPadding().height(56.dp)) }
        with(lazyListScope) {
            item(key = "MineSticker") {
                // The footer event is logged once each time this page becomes the pager's current
                // page. The banner shows either way.
                if (page == pagerState.currentPage) {
                    // The effect is keyed on page, so recomposition alone does not repeat the
                    // event while this page stays current.
                    LaunchedEffect(page) {
                        Analytics.logEvent("Footer", mapOf("portal" to "MineSticker"), "GP", "Show")
                    }
                }
                AdBanner("MineSticker")
            }
        }
        // The bottom spacer clears the navigation bar inset plus another 72dp.
        lazyListScope.item(key = 2) { Spacer(
            modifier = Modifier
                .navigationBarsPadding()
                .height(72.dp)
        ) }
    }

}
