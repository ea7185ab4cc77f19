/*
 * Builds the body of a modal bottom sheet for bookmark items as a column-scoped composable lambda.
 * From top to bottom it shows a toolbar, a square horizontal pager with one page per item, an ad
 * banner, an action button and a horizontally scrolling row of items. The pager, the row and the
 * toggle helper all share one PagerState. The button's helpers receive the same mutable flags the
 * button reads, so their changes reach the next composition.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity

import com.bratelio.sticker.moudle.main.mine.composeAdBanner

import ad.AdConfig

import model.BookmarkItem

import pager.HorizontalPager
import pager.PagerState

import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine scope, sheet state and pager state come from the caller and are shared with every
 * helper built in invoke.
 */
internal class BookmarkSheetContent(
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
    private val adConfig: AdConfig,
    private val bookmarkKey: String,
    private val enabled: Boolean,
    private val active: Boolean,
    private val listState: LazyListState,
    private val items: List<BookmarkItem>,
    private val pagerState: PagerState,
    private val labels: Map<String, String>,
    private val onSelect: (String) -> Unit,
    private val visibleFlag: MutableState<Boolean>,
    private val pendingFlag: MutableState<Boolean>,
    private val onToggle: (String) -> Unit,
    private val activity: FragmentActivity,
    private val itemWidth: Float
) : (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // The 90% height cap keeps the sheet below full screen, and the 1.dp minimum stops the box
        // from measuring at zero height.
        Box(
            Modifier
                .defaultMinSize(minHeight = 1.dp)
                .fillMaxHeight(0.9f),
            contentAlignment = Alignment.TopStart
        ) {
            // The invoke parameter named scope shadows the CoroutineScope field, so top.scope is
            // needed to reach the field inside these nested lambdas.
            val top=this@BookmarkSheetContent
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                showToolbar(top.scope, sheetState)
                // With aspectRatio(1f) the pager area is as tall as the sheet is wide.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    // There is one page per item, so an empty list gives a pager with no pages.
                    HorizontalPager(
                        pageCount = items.size,
                        state = pagerState,
                        pageContent =  BookmarkPagerPage(
                            items = items,
                            names = labels,
                            onMissing = onSelect
                        )
                    )
                }
                val adPlaceId = "spb1"
                composeAdBanner(adPlaceId = adPlaceId, adConfig = adConfig, showUMamAd = true)
                Box(modifier = Modifier.height(15.dp))
                // The flags are read here as plain values for the button, while the flags
                // themselves go to the helpers below, which can change them.
                val visible = isVisibleFlag(visibleFlag)
                val pending = isPending(pendingFlag)

                // The toggle helper receives the same pagerState and sheetState as the pager and
                // toolbar, so it acts on the sheet the user sees.
                val toggleState = ToggleStateLambda(
                    bookmarkKey = bookmarkKey,
                    scope = top.scope,
                    visibleFlag = visibleFlag,
                    items = items,
                    sheetState = sheetState,
                    onToggle = onToggle,
                    pagerState = pagerState
                )
                val binding = BookmarkLookupLambda(names = labels, name = bookmarkKey, activity = activity)
                val launcher = ExistenceCheckLauncher(scope = top.scope, bookmarkKey = bookmarkKey, pendingFlag = pendingFlag)
                // The constructor's enabled and active values reach the button as contentEnabled
                // and isCurrentPage.
                showActionButton(bookmarkKey = bookmarkKey, isVisible = visible,contentEnabled= enabled, isPending = pending, isCurrentPage = active,
                    state = toggleState, binding =binding, launcher = launcher)
                Box(modifier = Modifier.height(20.dp))
                // 横向滚动列表
                val verticalSpacing = 8f
                // The row shares pagerState with the pager above it. verticalSpacing is applied as
                // 8dp of start and end padding.
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    state = listState,
                    contentPadding = PaddingValues(start = verticalSpacing.dp, end = verticalSpacing.dp),
                    content = LazyRowBuilder(items = items, sheetScope = this@BookmarkSheetContent.scope, pagerState = pagerState, labels = labels, itemWidth = itemWidth, onSelect = onSelect)
                )
            }
        }
    }
}
