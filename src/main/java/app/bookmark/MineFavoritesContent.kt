/*
 * Renders the bookmark favorites screen body: either a blank entry or a three-column sticker grid
 * with a bottom action panel, then an ad banner and an optional modal dialog. renderContent picks
 * what to show from state holders passed in by the caller. The panel click handlers lead to
 * analytics events, to edit mode on the SelectionViewModel, or to showBookmarkDialog. Making a
 * pack takes two steps: showMakePackDialog opens a NewPackDialog, and its confirm callback calls
 * makePackWithName with the entered name and checkbox state.
 */
package app.bookmark

import L.i1_2
import L.l0_2
import V.v_2
import V.x_2
import X.b_2
import events.EventParams as Params
import app.analytics2.Analytics
import app.bookmark2.NewPackDialog
import app.collection.data.StickerItem
import app.mine.ad.ComposeAdBanner
import collection.CollectionApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.fragment.app.FragmentActivity
import com.bratelio.sticker.utils.ToastUtils
import kotlinx.coroutines.CoroutineScope
import windowinsets.WindowInsetsContainer

/**
 * Fields are read-only references to state owned by the caller; MineFavoritesScaffold builds a new
 * instance each time its content lambda runs, so nothing kept here survives recomposition.
 */
class MineFavoritesContent(private val emptyState: l0_2,
                           private val bookmarkTag: String,
                           private val stickers: v_2<StickerItem>,
                           private val showPackButton: Boolean,
                           private val activity: FragmentActivity?,
                           private val portal: String,
                           private val scope: CoroutineScope,
                           private val selectedState: i1_2,
                           private val viewModel: SelectionViewModel,
                           private val selectionMode: i1_2,
                           private val sheetState: androidx.compose.material.ModalBottomSheetState,
                           private val collectionApi: CollectionApi,
                           private val selection: x_2,
                           private val dialogVisible: l0_2) {

    @Composable
    fun renderContent(contentPadding: PaddingValues) {
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding),
            contentAlignment = b_2.a.m()) {
            Column(verticalArrangement = u.b_2.a.f(),
                horizontalAlignment = b_2.a.i()) {
                // When readFlag(emptyState) holds, the grid, the panels and their handlers are
                // skipped and only the blank entry fills the weighted space.
                if (readFlag(emptyState)) {
                    Box(modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                        contentAlignment = b_2.a.m()) {
                        stickerBlankEntry(Modifier.align(b_2.a.c()),
                            bookmarkTag)
                    }
                } else {
                    Box(modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                        contentAlignment = b_2.a.m()) {
                        // Leaves room for the action panel aligned at the bottom of this box
                        Box(modifier = Modifier
                            .fillMaxSize()
                            .padding(bottom = 55.dp)) {
                            // The grid has three fixed columns; buildPackGrid receives the grid
                            // scope as this and adds one cell per sticker.
                            LazyVerticalGrid(columns = GridCells.Fixed(3),
                                content = {
                                    buildPackGrid(stickers, selection, scope, sheetState, collectionApi, viewModel, selectionMode, selectedState, this)
                                })
                        }
                        // When readFlagValueIsLoading(selectionMode) is false, bottomPanel shows
                        // the total sticker count with add and detail actions; otherwise makePanel
                        // counts only the selected entries, so 12 stickers with 4 selected shows
                        // 4.
                        if (!readFlagValueIsLoading(selectionMode)) {
                            val size = stickers.size
                            bottomPanel(Modifier
                                .fillMaxWidth()
                                .align(b_2.a.b()),
                                size,
                                showPackButton, { onAddToPackClick(activity, stickers, portal, scope, bookmarkTag, selectedState) }, { onPackDetailClick(portal, viewModel) })
                        } else {
                            val size = readListState(selectedState).size
                            makePanel(Modifier
                                .fillMaxWidth()
                                .align(b_2.a.b()),
                                size,  { showMakePackDialog(activity, scope, bookmarkTag, stickers, selectedState) })
                        }
                    }
                }
                // The bottom inset is converted to dp with the current density and pads the
                // banner, which sits below the weighted box in both branches.
                val bottomInset = with(LocalDensity.current) { WindowInsetsContainer.insetsLocal.current.insets().bottom().toDp() }
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(bottom = bottomInset)) {
                    ComposeAdBanner(pid = "bdb1")
                }
            }
            // The dialog sits after the Column in the outer Box, so it overlays both the empty and
            // the grid states.
            if (readFlagValue(dialogVisible)) {
                Dialog(onDismissRequest = { noOp() }, content = MineFavoritesComposables.favoritesContent)
            }
        }
    }

    /**
     * Logs two events, the second tagged with the portal, then switches the view model into edit
     * mode without changing the selection.
     */
    fun onPackDetailClick(portal: String, viewModel: SelectionViewModel) {
        Analytics.trackEvent("BookmarkPicker_Open")
        val params = Params().withPortal(portal)
        Analytics.trackEventWithParams("BookmarkDetail_Pack_Click", params)
        viewModel.setEditMode(true)
    }

    fun showMakePackDialog(
        activity: FragmentActivity?, scope: CoroutineScope, bookmarkTag: String,
        stickers: v_2<StickerItem>, selectedState: i1_2,
    ) {
        Analytics.trackEvent("BookmarkPicker_MakePack_Click")
        val dialog = NewPackDialog.newInstance()
        dialog.setOnConfirm { checked, name -> makePackWithName(scope, activity, bookmarkTag, stickers, selectedState, checked, name) }
        dialog.show(activity!!.supportFragmentManager, "bookmark")
    }

    /**
     * Unlike onAddToPackClick, this passes true, the entered name and the checkbox state to
     * showBookmarkDialog.
     */
    fun makePackWithName(
        scope: CoroutineScope, activity: FragmentActivity?, bookmarkTag: String,
        stickers: v_2<StickerItem>, selectedState: i1_2, isChecked: Boolean, packName: String,
    ) {
        showBookmarkDialog(scope, activity, bookmarkTag, stickers, selectedState, true, packName, isChecked)
    }

    /**
     * Each cell builds its own BookmarkGridItemContent over the shared state and renders the item
     * at its index; contentType comes from ItemGetter per index.
     */
    fun buildPackGrid(stickers: v_2<StickerItem>, selection: x_2, scope: CoroutineScope, sheetState: androidx.compose.material.ModalBottomSheetState,
                      collectionApi: CollectionApi, viewModel: SelectionViewModel,
                      selectionMode: i1_2, selectedState: i1_2, grid: LazyGridScope) {
        grid.items(
            stickers.size,
            contentType = ItemGetter(stickers)::getItem,
            itemContent = { with(BookmarkGridItemContent(stickers, selection, scope, sheetState, collectionApi, viewModel, selectionMode, selectedState)) { renderItem(it) } })
    }

    /**
     * With no activity this returns silently; with fewer than three stickers it shows a short
     * toast instead, so 2 stickers log no event, while 3 log the click and open
     * showBookmarkDialog.
     */
    fun onAddToPackClick(
        activity: FragmentActivity?,
        stickers: v_2<StickerItem>, portal: String,
        scope: CoroutineScope, bookmarkTag: String,
        selectedState: i1_2,
    ) {
        if (activity == null) {
            return
        }
        if (stickers.size < 3) {
            ToastUtils.showShortToastById(activity, 2131887373)
            return
        }
        Analytics.trackEventWithParams("BookmarkDetail_Add_Click", Params().withPortal(portal))
        showBookmarkDialog(scope, activity, bookmarkTag, stickers, selectedState)
    }

    // Dismiss requests are ignored while the dialog is shown
    fun noOp() {

    }
}
