/*
 * Draws a transparent, flat top bar for a bookmark detail page. Clicks on the left area go to the
 * handler built by BackPressAction from the view model, onBack and isSelecting. While isSelecting
 * is true, the left side shows a cancel label and the right button is hidden. Otherwise it shows a
 * back arrow, the title with the current item count, and a more button that opens the bottom
 * sheet. Reading isSelecting.value and items.size here makes the bar recompose when either
 * changes.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import app.analytics2.Analytics
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import com.dratetia.personal.R
import com.bratelio.sticker.pojo.OnlineSticker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import model.BookmarkItem

// Top bar of the favorites detail page: back (or cancel while selecting) on the left, a "more" button on the right
@Composable
@OptIn(ExperimentalMaterialApi::class)
internal fun AppBarContent(
    viewModel: FavoritesDetailViewModel,
    onBack: () -> Unit,
    isSelecting: State<Boolean>,
    title: String,
    items: SnapshotStateList<BookmarkItem>,
    scope: CoroutineScope,
    activity: FragmentActivity,
    sheetState: ModalBottomSheetState,
    stickerMap: SnapshotStateMap<String, OnlineSticker>,
    flag: MutableState<SheetType>
) {
    // The insets returned by b() are turned into content padding on every side except the bottom,
    // since applyBottom is false.
    TopAppBar(
        backgroundColor = Color.Transparent,
        elevation = 0.dp,
        contentPadding = rememberInsetsPaddingValues(
            insets = LocalWindowInsets.current.b(),
            applyBottom = false
        )
    ) {
        // SpaceBetween, together with the weighted left row, pins the more button to the end edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the left row take all width the more button leaves, so the whole
            // area is a click target. Padding comes after clickable, so touches on the padding
            // still count.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .clickable(
                        interactionSource = remember {
                            // Remembered so the same interaction source survives recomposition and
                            // ripple state is not reset.
                            MutableInteractionSource()
                        },
                        indication = rememberRipple(bounded = false),
                        onClick = BackPressAction(viewModel, onBack, isSelecting)
                    )
                    .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Selection mode swaps the back arrow and title for a single cancel label, and the
                // same click handler serves both states.
                if (isSelecting.value) {
                    Text(
                        text = stringResource(id = R.string.cancel),
                        fontSize = 18.sp,
                        color = Color(0xFF333333),
                        maxLines = 1,
                    )
                } else {
                    Image(
                        painter = painterResource(id = R.drawable.thin_back),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                    Box(modifier = Modifier.width(7.dp))
                    // A title of "Cats" with 3 items renders as "Cats (3)", updating as items are
                    // added or removed from the snapshot list.
                    Text(
                        text = "$title (${items.size})",
                        fontSize = 18.sp,
                        color = Color(0xFF333333),
                        maxLines = 1,
                    )

                }

            }

            // The more button exists only outside selection mode, so the sheet cannot be opened
            // while selecting.
            if(!isSelecting.value) {
                Box(
                    modifier = Modifier
                        .clickable {
                            // Logged synchronously on every click, before the coroutine starts.
                            Analytics.logEvent("BookmarkDetail", "More", "Click")
                            // show() suspends, so it needs a coroutine. flag is set first so the
                            // sheet content reads FOLDER when it appears.
                            scope.launch {
                                flag.value = SheetType.FOLDER
                                sheetState.show()
                            }
                        }
                        .padding(16.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Image(
                        modifier = Modifier.size(18.dp),
                        painter = painterResource(id = R.drawable.favorites_detail_icon_more),
                        contentDescription = null,
                        contentScale = ContentScale.Fit
                    )
                }
            }
        }
    }
}
