/*
 * Shows a bottom sheet that previews a list of bookmarked stickers and lets the user download,
 * bookmark or create from the current one, with the caller's screen shown behind the sheet. A
 * pager and a thumbnail strip show the same list and follow each other: paging scrolls the strip,
 * and tapping a thumbnail pages the pager. The current page picks the sticker id that drives the
 * downloaded and bookmarked flags, which are re-read off the main thread whenever that id changes
 * or the sheet opens. The ad view model loads while the sheet is visible and the host is resumed,
 * and drops its listener when the sheet hides or the host pauses. Downloading runs on the IO
 * dispatcher, then boxes the sticker into a pack and posts an app event.
 */
package app.bookmark

import android.app.Activity
import android.webkit.URLUtil
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import com.bratelio.sticker.moudle.maker.anim.StickerGalleryActivity
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.StringUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import core.AppContext
import app.base.ContentOpener
import app.sticker.cloud.PackDownloader
import app.sticker2.WhatsAppHelper
import app.sticker2.PackBoxHelper
import app.sticker2.LocalStickerHelper
import app.event.MsgEvent
import app.event.EventBus
import app.analytics2.Analytics
import app.collection.data.StickerItem
import app.collection.data.StickerManager
import app.ad.viewmodel.AdViewModel
import app.ad.viewmodel.AdViewModelFactory
import app.ads2.AdConfig2
import app.lifecycle.StickerConstants
import app.sticker.cloud.GlobalSettingsHelper
import image.StickerImage

/**
 * Hosts content() under a modal sheet driven by sheetState, whose default only accepts Hidden and
 * Expanded, so the sheet never rests half open. stickerMap maps a sticker id to its image URL, and
 * stickerIds gives page order, where a null entry shows an empty preview. action gets the id after
 * a bookmark removal has moved the pager or hidden the sheet, and dismiss gets the id after a
 * download succeeds. isShared hides the bookmark button, and isBox turns the main button into a
 * create button.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalPagerApi::class)
@Composable
fun BookmarkEditSheet(
    sheetState: ModalBottomSheetState = rememberModalBottomSheetState(
        ModalBottomSheetValue.Hidden,
        confirmValueChange = { it != ModalBottomSheetValue.HalfExpanded }
    ),
    pagerState: PagerState = rememberPagerState(),
    adViewModel: AdViewModel = viewModel(factory = AdViewModelFactory(AdConfig2.getAdInfo("spb1"))),
    stickerMap: Map<String, String>,
    stickerIds: List<StickerItem?>,
    isBox: Boolean = false,
    isShared: Boolean = false,
    action: ((String?) -> Unit)? = null,
    dismiss: ((String?) -> Unit)? = null,
    content: @Composable () -> Unit
) {
    val currentLifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // Null when the context is not a FragmentActivity; downloadSticker then still registers the
    // file but skips adding the pack to WhatsApp.
    val activity = LocalContext.current as? FragmentActivity
    // Converted once per composition so the same pixel stroke is used for the big preview and the
    // thumbnails, e.g. 12f px at a density of 2.0.
    val borderWidth = with(LocalDensity.current) { 6.dp.toPx() }

    // Enabled only while the sheet is visible, so Back first hides the sheet and only then reaches
    // the screen's own handling.
    BackHandler(enabled = sheetState.isVisible) {
        scope.launch { sheetState.hide() }
    }
    // The page is clamped into the list bounds, because the pager can briefly report a page past
    // the end after the list shrinks. For example, with 3 items and page 5 the index is 2, and
    // with page -1 it is 0.
    val currentId = if (stickerIds.isNotEmpty()) {
        stickerIds[minOf(stickerIds.size - 1, maxOf(pagerState.currentPage, 0))]?.id
    } else {
        null
    }
    // Both flags are refreshed by the effects below and read by ActionButton to pick its icon and
    // action.
    var isDownloaded by remember { mutableStateOf(false) }
    var isBookmarked by remember { mutableStateOf(false) }

    // With remove false this only re-reads the bookmark state; with remove true it first calls
    // queryStickers(id, null, 1) and then moves the pager or hides the sheet.
    fun deleteBookmark(id: String?, remove: Boolean) {
        if (!id.isNullOrBlank()) {
            if (remove) {
                StickerManager.getInstance().queryStickers(id, null, 1)
            }
            // Read synchronously on the calling thread, unlike the IO read in the currentId
            // effect.
            isBookmarked = StickerManager.getInstance().hasStickerWithCount(id, 1)
            if (remove) {
                // The scroll or hide suspends until its animation finishes, so action sees the
                // sheet already settled. With more than one item the pager steps back one page,
                // staying at 0 when already on the first page; with one item left the sheet hides
                // instead.
                scope.launch {
                    // step back to the previous page, or close the sheet when this was the last item
                    if (stickerIds.size - 1 > 0) {
                        pagerState.animateScrollToPage(maxOf(0, pagerState.currentPage - 1))
                    } else {
                        sheetState.hide()
                    }
                    action?.invoke(id)
                }
            }
        }
    }

    // Keyed on the pager state so a single collector lives as long as it does.
    // distinctUntilChanged stops repeated equal pages from restarting the strip animation.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }.distinctUntilChanged().collect { page ->
            listState.animateScrollToItem(page)
        }
    }
    // Restarts on every settled sheet value. Hiding drops the ad listener, and opening re-checks
    // whether the current file is already local before loading an ad, because the sheet may reopen
    // on a sticker downloaded elsewhere.
    LaunchedEffect(sheetState.currentValue) {
        if (!sheetState.isVisible) {
            adViewModel.removeListener()
        } else {
            isDownloaded = withContext(Dispatchers.IO) {
                currentId != null && LocalStickerHelper.isLocalSticker("$currentId.webp")
            }
            adViewModel.loadAd()
        }
    }
    // Re-registers the observer if the lifecycle owner changes and removes it on dispose so it
    // can't outlive this composition. Ad load and listener removal are tied to resume and pause
    // only while the sheet is showing.
    DisposableEffect(currentLifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    if (sheetState.isVisible) {
                        adViewModel.loadAd()
                    }
                }
                Lifecycle.Event.ON_PAUSE -> {
                    if (sheetState.isVisible) {
                        adViewModel.removeListener()
                    }
                }
                else -> Unit
            }
        }
        currentLifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            currentLifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    // A null or blank id returns early and keeps the previous flags. Both reads run on IO, one
    // after the other, before the flags change.
    LaunchedEffect(currentId) {
        if (currentId.isNullOrBlank()) {
            return@LaunchedEffect
        }
        isDownloaded = withContext(Dispatchers.IO) { LocalStickerHelper.isLocalSticker("$currentId.webp") }
        isBookmarked = withContext(Dispatchers.IO) { StickerManager.getInstance().hasStickerWithCount(currentId, 1) }
    }
    val bottomSheetState = rememberModalBottomSheetState(
        ModalBottomSheetValue.Hidden,
        confirmValueChange = { it != ModalBottomSheetValue.HalfExpanded }
    )
    ModalBottomSheetLayout(
        sheetContent = {
            Spacer(modifier = Modifier.height(1.dp))
        },
        sheetState = bottomSheetState,
        sheetShape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
    ) {
        // The inner layout is the one the caller controls through sheetState; content() is drawn
        // behind it.
        ModalBottomSheetLayout(
            sheetContent = {
                Column(modifier = Modifier.fillMaxWidth()) {
                    Toolbar(scope, sheetState)
                    // One square page per list entry. The URL is looked up in stickerMap by id, so
                    // an id with no map entry shows an empty surface.
                    HorizontalPager(
                        count = stickerIds.size,
                        state = pagerState,
                        modifier = Modifier.fillMaxWidth().aspectRatio(1f)
                    ) { page ->
                        PreviewItem(url = stickerIds[page]?.id?.let { stickerMap[it] }, strokeWidth = borderWidth)
                    }
                    LazyRow(
                        state = listState,
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // Tapping only scrolls the pager; the strip then follows through the page
                        // collector above, so the two never drive each other twice.
                        itemsIndexed(stickerIds) { index, item ->
                            Box(modifier = Modifier.size(56.dp).clickable {
                                scope.launch { pagerState.animateScrollToPage(index) }
                            }) {
                                PreviewItem(
                                    url = item?.id?.let { stickerMap[it] },
                                    selected = index == pagerState.currentPage,
                                    strokeWidth = borderWidth
                                )
                            }
                        }
                    }
                    // isDownload is the inverse of isDownloaded, so the button downloads until the
                    // file is local and opens the detail screen after that. The bookmark click
                    // passes the current bookmarked flag as the remove switch.
                    ActionButton(
                        currentId,
                        isBookmarked = isBookmarked,
                        showBookmark = !isShared,
                        isCreate = isBox,
                        isDownload = !isDownloaded,
                        onBookmarkClick = { deleteBookmark(it, isBookmarked) },
                        onDownload = { downloadSticker(activity, it, stickerMap[it]) },
                        onDownloaded = {
                            isDownloaded = true
                            dismiss?.invoke(it)
                        }
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                }
            },
            sheetState = sheetState,
            sheetShape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
        ) {
            content()
        }
    }
}

/**
 * Draws the sticker image and, when selected, strokes lines along its edges after the content so
 * they sit on top. A null or blank URL leaves only the empty rectangular surface.
 */
@Composable
private fun PreviewItem(url: String? = null, selected: Boolean = false, strokeWidth: Float) {
    Surface(modifier = Modifier.fillMaxSize(), shape = RectangleShape) {
        if (!url.isNullOrBlank()) {
            StickerImage(url, Modifier.fillMaxSize().drawWithContent {
                drawContent()
                if (selected) {
                    val color = Color(0xFF008940)
                    drawLine(color, Offset(0f, 0f), Offset(size.width, 0f), strokeWidth)
                    drawLine(color, Offset(size.width, 0f), Offset(size.width, size.width), strokeWidth)
                    drawLine(color, Offset(0f, 0f), Offset(0f, size.height), strokeWidth)
                    drawLine(color, Offset(0f, size.height), Offset(size.height, size.height), strokeWidth)
                }
            })
        }
    }
}

/**
 * A fixed 40dp header with a centered title and a close button that hides the sheet in the
 * caller's coroutine scope.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun Toolbar(scope: CoroutineScope, sheetState: ModalBottomSheetState) {
    Box(modifier = Modifier.fillMaxWidth().background(Color(0xFFF2F2F2)).height(40.dp)) {
        Text(
            text = stringResource(2131887090),
            modifier = Modifier.align(Alignment.Center),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        TextButton(
            onClick = {
                scope.launch { sheetState.hide() }
            },
            modifier = Modifier.align(Alignment.CenterEnd)
        ) {
            Icon(imageVector = Icons.Filled.Close, contentDescription = null)
        }
    }
}

/**
 * A full-width main button plus an optional square bookmark button in a 40dp row. isLoading is
 * local to this composable, so a download in flight shows a spinner only here.
 */
@Composable
private fun ActionButton(
    stickerId: String?,
    isBookmarked: Boolean = false,
    showBookmark: Boolean = false,
    isCreate: Boolean = false,
    isDownload: Boolean = false,
    onBookmarkClick: ((String?) -> Unit)? = null,
    onDownload: ((String) -> Unit)? = null,
    onDownloaded: ((String) -> Unit)? = null
) {
    val context = LocalContext.current
    val activity = context as? Activity
    val scope = rememberCoroutineScope()
    var isLoading by remember { mutableStateOf(false) }

    // Does nothing for a null id. isLoading is reset in finally, so the spinner clears on success
    // and on failure alike.
    fun startDownload() {
        if (stickerId != null) {
            scope.launch {
                try {
                    isLoading = true
                    // The download callback runs on IO, and onDownloaded runs back on the scope's
                    // dispatcher only if it returned without throwing. A throw, such as the one
                    // downloadSticker raises on a failed fetch, skips onDownloaded and leaves the
                    // downloaded flag unchanged.
                    withContext(Dispatchers.IO) { onDownload?.invoke(stickerId) }
                    onDownloaded?.invoke(stickerId)
                } catch (e: Throwable) {
                    // failures are ignored
                } finally {
                    isLoading = false
                }
            }
        }
    }

    Row(
        modifier = Modifier.fillMaxWidth().height(40.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Create mode ignores stickerId and only needs an Activity. Otherwise a null id does
        // nothing, and a non-null id either downloads or opens the sticker detail.
        Button(
            onClick = {
                if (isCreate) {
                    if (activity != null) {
                        val flavor = StickerConstants.defaultCategory
                        // The pack maker is used only for a non-animated default category with the
                        // gallery setting off; either one alone sends the user to the gallery
                        // screen.
                        if (!flavor.isAnimated() && !GlobalSettingsHelper.isStickerGalleryEnabled()) {
                            ContentOpener.openMakePack(activity, "BookMark", null)
                        } else {
                            StickerGalleryActivity.start(activity, "BookMark")
                        }
                    }
                } else if (stickerId != null) {
                    if (isDownload) {
                        startDownload()
                    } else {
                        ContentOpener.openStickerDetail(activity, stickerId, null, null, false, "BookmarkDetail", null, -1, -1, null, null)
                    }
                }
            },
            modifier = Modifier.weight(1f).fillMaxHeight()
                .defaultMinSize(1.dp, 1.dp)
                .padding(horizontal = 15.dp, vertical = 0.dp),
            elevation = ButtonDefaults.elevation(defaultElevation = 0.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFF1AD685)),
            contentPadding = PaddingValues(0.dp)
        ) {
            Box(modifier = Modifier.fillMaxWidth()) {
                // Hidden with alpha rather than removed, so the button keeps its width while the
                // spinner is drawn over it.
                Row(
                    modifier = Modifier.align(Alignment.Center).alpha(if (!isLoading) 1f else 0f),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (!isCreate) {
                        Image(
                            painter = painterResource(2131231330),
                            contentDescription = null,
                            modifier = Modifier.width(23.dp),
                            contentScale = ContentScale.Crop,
                            colorFilter = ColorFilter.tint(Color.White)
                        )
                        Spacer(modifier = Modifier.width(5.dp))
                    }
                    Text(
                        text = stringResource(if (isCreate) 2131887102 else 2131886187),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center).size(22.dp),
                        color = Color.White
                    )
                }
            }
        }
        // Omitted entirely when showBookmark is false, along with its trailing spacer, so the main
        // button takes the freed width.
        if (showBookmark) {
            Surface(
                modifier = Modifier.fillMaxHeight().aspectRatio(1f),
                shape = RoundedCornerShape(4.dp),
                color = Color(0xFF5DA8FF)
            ) {
                Box(modifier = Modifier.fillMaxSize().clickable {
                    // The click is passed in the nullable id, so a null current id reaches
                    // deleteBookmark, which then does nothing.
                    scope.launch { onBookmarkClick?.invoke(stickerId) }
                }) {
                    Image(
                        painter = painterResource(if (isBookmarked) 2131231511 else 2131231329),
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.Center),
                        colorFilter = ColorFilter.tint(Color.White)
                    )
                }
            }
            Spacer(modifier = Modifier.width(15.dp))
        }
    }
}

/**
 * Called on the IO dispatcher through onDownload. The click event is logged before the id is
 * checked, so an empty id logs it and does nothing else.
 */
private fun downloadSticker(activity: FragmentActivity?, id: String?, url: String?) {
    Analytics.logEvent("StickerPreview_Download_Click", hashMapOf("isbox" to "true"))
    if (!StringUtils.isEmpty(id)) {
        val fileName = "$id.webp"
        if (!LocalStickerHelper.isLocalSticker(fileName)) {
            // A null or non-network URL skips the fetch and the file is still registered. A failed
            // fetch throws before registering, boxing or posting the event.
            if (URLUtil.isNetworkUrl(url) && !PackDownloader.isDownloadable(id, url)) {
                throw IllegalStateException("Sticker download did not complete")
            }
            LocalStickerHelper.addLocalSticker(fileName)
            LocalStickerHelper.markOnlineStickersDownloaded(id)
        }
        // Boxing runs even when the file was already local, and the pack is added to WhatsApp only
        // when one was built, it is not yet installed and an activity exists.
        if (!PackBoxHelper.isStickerBoxed(fileName)) {
            val pack: StickerPack? = PackBoxHelper.buildBoxPacks(fileName)
            if (pack != null && !app.sticker2.PackInstallChecker.isPackAdded(AppContext.getContext(), pack.identifier) && activity != null) {
                WhatsAppHelper.addStickerPack(activity, pack, "box")
            }
        }
        // Posted after every non-empty id that did not throw, whether or not anything new was
        // fetched or boxed.
        EventBus.getInstance().post(MsgEvent(400001, "new online pack sticker"))
        return
    }
}
