/*
 * Renders search template results from a paging flow as a pull-to-refresh, three-column grid of
 * sticker thumbnails. SearchTemplateContent collects the flow and picks either an empty state or
 * the grid; buildGrid adds one cell per item plus a spinner footer while the next page loads. A
 * tap on a cell logs an analytics event and opens the maker with that mix.
 */
package search.template.ui

import app.analytics2.Analytics
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey
import coil.compose.AsyncImage
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.OnlineStickerMix
import wd.SearchEmptyContent
import kotlinx.coroutines.flow.Flow

@Composable
fun SearchTemplateContent(pData: Flow<PagingData<OnlineStickerMix>>) {
    val pagingItems: LazyPagingItems<OnlineStickerMix> = pData.collectAsLazyPagingItems()
    // Uses the combined refresh state, so both a pull-down and the first load show the spinner.
    val isRefreshing = pagingItems.loadState.refresh is LoadState.Loading
    val context = LocalContext.current

    SwipeRefresh(
        state = rememberSwipeRefreshState(isRefreshing),
        onRefresh = { pagingItems.refresh() },
        modifier = Modifier.fillMaxSize(),
        indicator = SearchTemplateComposables.refreshIndicator
    ) {
        // The empty view needs all three conditions; during the first load itemCount is 0 but the
        // source refresh is Loading, so the grid branch runs and only the indicator shows.
        when {
            // Loading finished with nothing to show
            pagingItems.loadState.source.refresh is LoadState.NotLoading &&
                pagingItems.loadState.append.endOfPaginationReached &&
                pagingItems.itemCount == 0 -> {
                SearchEmptyContent(modifier = Modifier.fillMaxSize())
            }
            else -> {
                // The context is passed down because buildGrid is a plain LazyGridScope extension,
                // not a composable, and the click handler needs it to open the maker.
                renderGrid(pagingItems, context)
            }
        }
    }
}

@Composable
private fun renderGrid(pagingItems: LazyPagingItems<OnlineStickerMix>, context: Context) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        buildGrid(pagingItems, context)
    }
}

private fun LazyGridScope.buildGrid(pagingItems: LazyPagingItems<OnlineStickerMix>, context: Context) {
    // Loaded items are keyed by their hashCode, while placeholder slots get a key from the paging
    // library; every cell shares one null content type.
    items(
        count = pagingItems.itemCount,
        key = pagingItems.itemKey { it.hashCode() },
        contentType = pagingItems.itemContentType { null }
    ) { index ->
        renderItem(pagingItems, context, index)
    }

    // The footer exists only while a page is appending; a span of 3 matches the fixed column
    // count, so the spinner fills a whole row.
    if (pagingItems.loadState.append is LoadState.Loading) {
        item(
            key = "footer",
            span = { GridItemSpan(3) },
            contentType = "footer",
            content = SearchTemplateComposables.loadingItemComposable
        )
    }
}

@Composable
private fun renderItem(pagingItems: LazyPagingItems<OnlineStickerMix>, context: Context, index: Int) {
    // Indexing into pagingItems tells the pager which position is shown, which triggers further
    // page loads; a null placeholder draws nothing.
    pagingItems[index]?.let { mix ->
        SearchTemplateItem(mix.getThumbWithSize(OnlineSticker.ThumbSize.MEDIUM)) {
            openMakerForMix(context, mix)
        }
    }
}

private fun openMakerForMix(context: Context, mix: OnlineStickerMix) {
    // The event is logged before the maker opens, so a click is counted even if opening fails.
    Analytics.logEvent("Search_Template_Item_Click")
    ToolsMakerProcess.create()
        .addFlags(64)
        .openMaker(context, null, mix, "diy", "SearchTemp", null)
}

@Composable
fun  SearchTemplateItem(uri: String, onClick: () -> Unit) {
    // The 16dp top padding spaces the rows, since the grid sets only horizontal spacing; clipping
    // before clickable keeps the ripple inside the rounded corners.
    Box(modifier = Modifier
        .padding(top = 16.dp)) {
        AsyncImage(
            model = uri,
            contentDescription = "image description",
            modifier = Modifier
                .aspectRatio(1f)
                .clip(RoundedCornerShape(8.dp))
                .clickable {
                    onClick()
                },
            placeholder = painterResource(
                id = R.drawable.bg_placeholder_rect
            ),
            contentScale = ContentScale.Crop
        )
    }
}
