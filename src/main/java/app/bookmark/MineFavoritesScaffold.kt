/*
 * Lays out the bookmark favorites screen as a Material Scaffold, with DetailPageContent as the top
 * bar and MineFavoritesContent as the body. The class only forwards its constructor values: the
 * sticker list, the selection and the state holders go to both parts, while topSheetState goes to
 * the top bar and sheetState to the body.
 */
package app.bookmark

import L.i1_2
import L.l0_2
import V.v_2
import V.x_2
import app.collection.data.StickerItem
import collection.CollectionApi
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope

class MineFavoritesScaffold(private val selectionMode: i1_2,
                            private val viewModel: SelectionViewModel,
                            private val onBack: () -> Unit,
                            private val scope: CoroutineScope,
                            private val bookmarkTag: String,
                            private val activity: FragmentActivity?,
                            private val topSheetState: androidx.compose.material.ModalBottomSheetState,
                            private val stickers: v_2<StickerItem>,
                            private val selection: x_2,
                            private val topBarState: l0_2,
                            private val emptyState: l0_2,
                            private val showPackButton: Boolean,
                            private val portal: String,
                            private val selectedState: i1_2,
                            private val sheetState: androidx.compose.material.ModalBottomSheetState,
                            private val collectionApi: CollectionApi,
                            private val dialogVisible: l0_2) {

    @Composable
    fun renderSurface() {
        // Both helper objects are created anew each time their slot lambdas run, so they keep no
        // state between compositions; the body gets the Scaffold's contentPadding to lay out below
        // the top bar.
        Scaffold(topBar = {
            val detail = DetailPageContent(selectionMode, viewModel, onBack, scope, bookmarkTag, activity, topSheetState, stickers, selection, topBarState)
            detail.render()
        }, content = { contentPadding ->
            MineFavoritesContent(emptyState, bookmarkTag, stickers, showPackButton, activity, portal, scope, selectedState, viewModel, selectionMode, sheetState, collectionApi, selection, dialogVisible)
                .renderContent(contentPadding)
        })
    }
}
