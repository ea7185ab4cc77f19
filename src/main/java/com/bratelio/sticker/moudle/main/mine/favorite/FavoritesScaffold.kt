/*
 * Draws the favorites screen as a Scaffold with FavoritesTopBar above the body. The body shows
 * either a blank placeholder or a three-column bookmark grid with a bottom panel. An ad banner
 * sits below the body. Every state holder and value comes in through the constructor and is passed
 * on to helpers and click objects, which are created again on each composition from the same
 * captured values. While isDialogShown is set, an empty Dialog is drawn over the content.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.fragment.app.FragmentActivity
import app.mine.ad.ComposeAdBanner
import com.bratelio.sticker.pojo.OnlineSticker
import com.google.accompanist.pager.PagerState
import ja.i_2
import kl.o0_2

/**
 * The constructor only stores its arguments, and invoke draws the screen from them.
 */
internal class FavoritesScaffold(

    private val bookmark: FavoritesPageModel,
    private val onClose: () -> Unit,
    private val isSelecting: State<Boolean>,
    private val packId: String,
    private val bookmarks: SnapshotStateList<i_2>,
    private val taskScope: o0_2,
    private val activity: FragmentActivity,
    private val sheetState: ModalBottomSheetState,
    private val stickers: SnapshotStateMap<String, OnlineSticker>,
    private val favoriteTarget: MutableState<FavoriteTarget?>,
    private val isEmpty: MutableState<Boolean>,
    private val canAdd: Boolean,
    private val packNames: State<List<String>>,
    private val addSheetState: ModalBottomSheetState,
    private val pagerState: PagerState,
    private val folderId: String,
    private val isDialogShown: MutableState<Boolean>,

) {
    @Composable
    @JvmName("invoke")
    operator fun invoke() {
        // These locals let the Scaffold lambdas below capture the values themselves rather than
        // this instance.
        val bookmark = bookmark
        val onClose = onClose
        val isSelecting = isSelecting
        val packId = packId
        val bookmarks = bookmarks
        val taskScope = taskScope
        val activity = activity
        val sheetState = sheetState
        val stickers = stickers
        val favoriteTarget = favoriteTarget
        val isEmpty = isEmpty
        val canAdd = canAdd
        val packNames = packNames
        val addSheetState = addSheetState
        val pagerState = pagerState
        val folderId = folderId
        val isDialogShown = isDialogShown
        Scaffold(
            topBar = {
                FavoritesTopBar(
                    bookmark,
                    onClose,
                    isSelecting,
                    packId,
                    bookmarks,
                    taskScope,
                    activity,
                    sheetState,
                    stickers,
                    favoriteTarget
                )
            },
            content = { innerPadding ->
                androidx.compose.foundation.layout.Box(modifier = androidx.compose.ui.Modifier.fillMaxSize().padding(innerPadding), contentAlignment = androidx.compose.ui.Alignment.TopStart) {
                    Column() {
                        // The placeholder and the grid never appear together, and the choice is
                        // made again whenever isFlagSet(isEmpty) returns a different result.
                        if (isFlagSet(isEmpty)) {
                            // weight(1f) gives this Box all the Column height the banner does not
                            // use, so the banner stays at the bottom.
                            Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                                showStickerBlank(Modifier.align(Alignment.Center), packId)
                            }
                        } else {
                            Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                                // The bottom panel is aligned inside the same outer Box and draws
                                // over the grid. The 55dp bottom padding keeps the last grid row
                                // from sitting under it.
                                Box(modifier = Modifier.fillMaxSize().padding(bottom = 55.dp), contentAlignment = Alignment.TopStart) {
                                    // LazyGridBuilder gets the bookmarks, stickers, selection
                                    // state and pager state, and it supplies the grid cells.
                                    LazyVerticalGrid(columns = GridCells.Fixed(3), content = LazyGridBuilder(bookmarks, stickers, isSelecting, packNames, taskScope, addSheetState, pagerState, bookmark))
                                }
                                // When isStateValueTrue(isSelecting) is false, the panel is given
                                // the bookmark count, canAdd and the add and open actions.
                                // Otherwise the make panel is given the number of pack names.
                                if (!isStateValueTrue(isSelecting)) {
                                    displayBottomPanel(Modifier.fillMaxWidth().align(Alignment.BottomCenter), bookmarks.size, canAdd, AddToPackClick(activity, bookmarks, folderId, taskScope, packId, packNames), OpenPackClick(folderId, bookmark))
                                } else {
                                    // Its count comes from packNames rather than bookmarks, so it
                                    // follows the pack names list.
                                    displayMakePanel(Modifier.fillMaxWidth().align(Alignment.BottomCenter), getListValue(packNames).size, MakePackClick(activity, taskScope, packId, bookmarks, packNames))
                                }
                            }
                        }
                        // The banner is outside the weighted Box, so it appears in both the empty
                        // and the non-empty layout.
                        ComposeAdBanner(pid = "bdb1")
                    }
                    if (isFlagChecked(isDialogShown)) {
                        // onDismissRequest does nothing, so back presses and outside taps leave
                        // the dialog open until isDialogShown stops being set.
                        Dialog(onDismissRequest = NoOpClick.Instance) {
                        }
                    }
                }
            },
        )
    }
}
