/*
 * Shows a paged, pull-to-refresh list of tags, each row showing the tag name and up to five
 * sticker thumbnails. SearchTagTabContent collects the paging flow into LazyPagingItems, ties the
 * swipe indicator to the refresh load state, and passes the items to buildItems. buildItems emits
 * one SearchTagTabItem per loaded entity, plus a loading footer or an empty view depending on the
 * load states. Tapping a row logs an analytics event and opens TagStickerNewActivity with that
 * entity's tag and stickers.
 */
package app.searchtag

import ai.tagsearch.TagDataSource
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey
import android.content.Context
import app.analytics2.Analytics
import coil.compose.AsyncImage
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.bratelio.sticker.moudle.search.tag.tab.model.SearchTagTabEntity
import com.bratelio.sticker.moudle.tag.ui.sticker.TagStickerNewActivity
import com.bratelio.sticker.pojo.OnlineSticker
import kotlinx.coroutines.flow.Flow

@Composable
internal fun SearchTagTabContent(pData: Flow<PagingData<SearchTagTabEntity>>) {
    val items = pData.collectAsLazyPagingItems()

    // The state is rebuilt from the refresh load state on each recomposition, so the indicator
    // also spins during the first load, not only after a pull.
    val swipeRefreshState = rememberSwipeRefreshState(isRefreshing = items.loadState.refresh is LoadState.Loading)
    val context = LocalContext.current

    // A pull calls items.refresh(), which reloads from the paging source. The indicator then
    // follows loadState.refresh through swipeRefreshState.
    SwipeRefresh(
        state = swipeRefreshState,
        onRefresh = { items.refresh() },
        modifier = Modifier.fillMaxSize(),
        indicator = { refreshState, trigger ->
            SwipeRefreshIndicator(state = refreshState, refreshTriggerDistance = trigger)
        }
    ) {
        LazyColumn(modifier = Modifier.fillMaxSize(), content = {
            buildItems(items, context, this)
        })
    }
}

/**
 * The LazyListScope is passed in explicitly and entered with `with`, so this function must be
 * called from inside the LazyColumn content lambda.
 */
private fun buildItems(
    pagingItems: LazyPagingItems<SearchTagTabEntity>,
    context: Context,
    scope: LazyListScope
) {
    with(scope) {
        items(
            count = pagingItems.itemCount,
            key = pagingItems.itemKey {
                // A loaded entity is keyed by its hashCode. For slots not loaded yet, itemKey
                // supplies a placeholder key based on the index.
                it.hashCode()
            },
            contentType = pagingItems.itemContentType()) {
            // Reading an index through the paging items also tells Paging which item is shown,
            // which can trigger loading the next page. A null result is a placeholder, so that
            // slot draws nothing.
            val entity = pagingItems[it] ?: return@items
            // Inside onClick, `it` is the SearchTagTabEntity handed back by SearchTagTabItem, not
            // the Int index of the enclosing items lambda.
            SearchTagTabItem(entity,
                onClick = {
                    Analytics.logEvent("Search_Tag_Item_Click")
                    TagStickerNewActivity.start(
                        context, portal = "SearchTag",
                        titleText = it.tag,
                        tag = it.tag,
                        TagDataSource.TAGS_TAB,
                        it.stickers
                    )
                }
            )
        }
        // The footer exists only while the next page is loading and disappears once the append
        // finishes or fails.
        if (pagingItems.loadState.append is LoadState.Loading) {
            item(key = "footer", contentType = "footer") {
                SearchTagSingletons.loadingFooter(this)
            }
        }
        // Loading finished with no more pages and nothing to show
        if (pagingItems.loadState.source.refresh is LoadState.NotLoading &&
            pagingItems.loadState.append.endOfPaginationReached &&
            pagingItems.itemCount == 0
        ) {
            // The string keys "footer" and "empty" cannot clash with the Int hashCode keys used
            // for the rows.
            item(key = "empty", contentType = "empty") {
                SearchTagSingletons.emptyContent(this)
            }
        }
    }
}

/**
 * With the default onClick, a tap does nothing.
 */
@Composable
internal fun SearchTagTabItem(
    entity: SearchTagTabEntity,
    onClick: (SearchTagTabEntity) -> Unit = {}

) {
    // Padding comes before clickable, so the touch area is the padded-in region, not the outer
    // 16dp margins.
    Column(
        modifier = Modifier
            .padding(
                start = 16.dp,
                end = 16.dp,
                top = 16.dp,
                bottom = 4.dp
            )
            .fillMaxWidth()
            .wrapContentHeight()
            .clickable { onClick(entity) }
    ) {
        Row(
            modifier = Modifier
                .padding(bottom = 12.5.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "#${entity.tag}",
                fontSize = 14.sp,
                color = Color(0xFF322F37),
                fontFamily = FontFamily(Font(R.font.font_bold)),
            )

            // The weighted Spacer takes all free width, pushing the arrow to the right edge.
            Spacer(modifier = Modifier.weight(1f))
            Image(
                painter = painterResource(id = R.drawable.searchtag_tab_ic_arrow),
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth()
        ) {
            // There are always five equal slots with four 9.5dp gaps, because no gap follows i ==
            // 4. With three stickers you get three images and two weighted blank spacers, so
            // thumbnails are as wide as in a full row: (rowWidth − 38dp) / 5 each.
            for (i in 0 until 5) {
                if (entity.stickers.size > i) {
                    val sticker = entity.stickers[i]
                    // aspectRatio(1f) uses the weighted width as the height, so every thumbnail is
                    // square. Crop fills the square without letterboxing.
                    AsyncImage(
                        model = sticker.getThumbWithSize(OnlineSticker.ThumbSize.MEDIUM),
                        contentDescription = "image description",
                        modifier = Modifier
                            .weight(1f, true)
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(8.dp)),
                        placeholder = painterResource(id = R.drawable.msg_stickers_placeholder),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // This blank slot keeps the missing thumbnail's share of the width.
                    Spacer(modifier = Modifier.weight(1f))
                }
                if (i != 4) {
                    Spacer(modifier = Modifier.width(9.5.dp))
                }
            }
        }
    }
}
