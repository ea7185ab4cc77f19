/*
 * Renders a bookmark edit sheet in Compose: a header, a pager of sticker pages, an ad banner, an
 * action button and a horizontal row of sticker thumbnails. The pager and the thumbnail row share
 * `api`: tapping a thumbnail scrolls the pager through it, and the highlighted thumbnail is read
 * back from it. Both use positions in `stickers`. `loadingState` drives `canSave` and the save
 * path, while `loadedState` drives `canEdit` and the title-done path. The action button's
 * callbacks go through private helpers that forward to top-level functions.
 */
package app.bookmark

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import app.ad.viewmodel.AdViewModel
import app.collection.data.CollectionApi
import app.collection.data.StickerItem
import app.collection.data.StickerPager
import app.mine.ad.ComposeAdBanner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every dependency arrives through the constructor, and each call to `content` reads these fields.
 */
class BookmarkEditSheetContent(
    private val scope: CoroutineScope,
    private val state: BookmarkEditState,
    private val ad: AdViewModel,
    private val packName: String?,
    private val isShared: Boolean,
    private val isPremium: Boolean,
    private val stickers: List<StickerItem>,
    private val onSelect: (Boolean) -> Unit,
    private val api: CollectionApi,
    private val titles: Map<String, String>,
    private val activity: FragmentActivity,
    private val sheetState: LazyListState,
    private val onItemClick: (StickerItem) -> Unit,
    private val density: Float,
    private val loadingState: TimerUtils,
    private val loadedState: TimerUtils
) {

    @Composable
    fun content(sheetLayout: ColumnScope) {
        // Caps the sheet at 90% of the available height. The 1.dp minimum keeps it from collapsing
        // to zero height.
        val sheetModifier = Modifier.defaultMinSize(minHeight = 1.dp).fillMaxHeight(
            0.9f
        )

        Box(modifier = sheetModifier) {
            Column(modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter)) {
                SheetHeader(scope, state)
                // Weight 1f gives the pager whatever height is left after the header, banner,
                // button and spacers, so those fixed pieces stay on screen.
                val body = Modifier.fillMaxWidth().weight(1f)
                Box(modifier = body) {
                    // The page count equals `stickers.size`, so page i shows `stickers[i]`.
                    // `buildRow` depends on this when it scrolls to a thumbnail's index.
                    StickerPager(stickers.size, state = api) { page ->
                        StickerPage(page, stickers, titles, onItemClick)
                    }
                }
                ComposeAdBanner(pid = "spb1", adViewModel = ad, skipLifecycle = false)
                Spacer(modifier = Modifier.height(15.dp))
                // Both flags are read during composition from the two timer objects and passed to
                // the button as they stand.
                val canSave = readEnabled(loadingState)
                val canEdit = getState(loadedState)
                // The Boolean the button reports is forwarded as the last argument of
                // `saveAndClose`.
                val onSaveClick = { isSaving: Boolean -> saveAndClose(packName, scope, loadingState, stickers, state, onSelect, api, isSaving) }
                val onTitleChange = { value: String -> updateTitle(titles, packName, activity, value) }
                val onTitleDone = { value: String -> launchSave(scope, packName, loadedState, value) }
                ActionButton(
                    packName = packName,
                    canSave = canSave,
                    isShared = isShared,
                    isPremium = isPremium,
                    canEdit = canEdit,
                    onButtonClick = onSaveClick,
                    onTitleChange = onTitleChange,
                    onTitleDone = onTitleDone
                )
                Spacer(modifier = Modifier.height(20.dp))
                val grid = Modifier.fillMaxWidth()
                LazyRow(
                    modifier = grid,
                    state = sheetState,
                    contentPadding = PaddingValues(
                        start = 8.dp,
                        end = 8.dp
                    )
                ) {
                    // The `LazyRow` uses `sheetState`, so its scroll position is kept by whoever
                    // owns that state.
                    buildRow(stickers = stickers, scope = scope, api = api, onItemClick = onItemClick, titles = titles, density = density)
                }
            }
        }
    }

    /**
     * Adds one 100dp tile per sticker. Tapping the tile at index i launches `scrollToPage(i)` in
     * `scope`, because scrolling suspends and cannot run inside a click handler.
     */
    private fun LazyListScope.buildRow(
        stickers: List<StickerItem>,
        scope: CoroutineScope,
        api: CollectionApi,
        onItemClick: (StickerItem) -> Unit,
        titles: Map<String, String>,
        density: Float
    ) {
        itemsIndexed(stickers) { index, sticker ->
            val item = Modifier.height(100.dp).padding(4.dp)
                .clickable { scope.launch { api.scrollToPage(index) } }
            Box(modifier = item) {
                // Keyed on the sticker, so the effect restarts only when a different item occupies
                // this slot, not on every recomposition.
                LaunchedEffect(sticker) {
                    itemEffect(onItemClick, sticker)
                }
                // The title is null when `titles` has no entry for `sticker.id`. Only the tile
                // whose index matches `api.selectedIndex()` is marked selected.
                showPreviewItem(
                    title = titles[sticker.id],
                    isSelected = api.selectedIndex() == index,
                    density = density
                )
            }
        }
    }

    /**
     * Pure delegation to `loadStickerPack`. Its `isShared` parameter receives the button's
     * Boolean, not the class field of the same name.
     */
    private fun saveAndClose(
        packName: String?,
        scope: CoroutineScope,
        loadingState: TimerUtils,
        stickers: List<StickerItem>,
        state: BookmarkEditState,
        onSelect: (Boolean) -> Unit,
        api: CollectionApi,
        isShared: Boolean
    ) {
        loadStickerPack(
            packName = packName,
            scope = scope,
            loadingState = loadingState,
            stickers = stickers,
            state = state,
            onSelect = onSelect,
            api = api,
            isShared = isShared
        )
    }

    /**
     * The entered value is used as a key into `titles`. For example, with titles["a"] = "Cats" and
     * packName "p", value "a" starts a download of "Cats". A missing entry, a blank title, or a
     * null or blank packName returns without downloading.
     */
    private fun updateTitle(titles: Map<String, String>, packName: String?, activity: FragmentActivity, value: String) {
        val title = titles[value]
        if (title == null || title.isNotBlank() == false || packName == null || packName.isNotBlank() == false) return
        downloadStickerPack(activity = activity, packName = packName, title = title)
    }

    private fun launchSave(scope: CoroutineScope, packName: String?, loadedState: TimerUtils, value: String) {
        // Fire-and-forget: the button callback returns at once, and the save runs later in the
        // sheet's scope.
        scope.launch {
            saveSticker(packName, loadedState)
        }
    }
}
