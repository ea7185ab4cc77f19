/*
 * Shows a bottom sheet that previews bookmarked stickers one at a time, with a thumbnail strip and
 * an action row for adding the current sticker to WhatsApp or removing its bookmark.
 * BookmarkEditSheet gets the current sticker from pagerState.currentPage, then loads its append
 * and bookmark state on the IO dispatcher. It also ties the ad banner view model to sheet
 * visibility and the host lifecycle. ActionButton runs downloadStickerPack on IO through its
 * download helper: that fetches the file if needed, appends it to the box pack, may add the pack
 * to WhatsApp, and posts a bus event. Deleting a bookmark moves the pager back one page, or hides
 * the sheet when it was the last one.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import android.app.Activity
import android.webkit.URLUtil
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.drawscope.Stroke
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
import com.dratetia.personal.R
import com.bratelio.sticker.moudle.maker.anim.StickerGalleryActivity
import com.bratelio.sticker.moudle.maker.pack.connect.PackEditPageActivity
import com.bratelio.sticker.pojo.StickerPack
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import jc.MembershipManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ads2.AdConfig2
import com.bratelio.sticker.utils.StringUtils
import nj.EventMessage
import nj.MessageBus
import oe.BoxPackUtils
import oe.FileUtils
import oe.StickerPackHelper
import oe.WhatsAppUtils
import app.analytics2.Analytics
import core.AppContext
import image.StickerImage
import ja.BookmarkItem
import ja.BookmarkManager
import td.StickerDetailHelper
import ud.DownloadHelper
import app.ad.viewmodel.AdViewModel
import app.ad.viewmodel.AdViewModelFactory

/**
 * The default sheet state rejects HalfExpanded, so the sheet moves only between hidden and fully
 * expanded. stickerMap maps a sticker name to its download source, and stickerIds supplies the
 * pages, in order.
 */
@Composable
fun BookmarkEditSheet(
    sheetState: ModalBottomSheetState =
        rememberModalBottomSheetState(ModalBottomSheetValue.Hidden) { it != ModalBottomSheetValue.HalfExpanded },
    pagerState: PagerState = rememberPagerState(),
    adBannerViewModel: AdViewModel = viewModel(
        factory = AdViewModelFactory(AdConfig2.getAdInfo("spb1"))
    ),
    stickerMap: Map<String, String?>,
    stickerIds: List<BookmarkItem>,
    isDetailSelected: Boolean = false,
    showDetailMode: Boolean = false,
    onDetailStar: ((String) -> Unit)? = null,
    onDetailDownload: ((String) -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current as? FragmentActivity
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val scrollState = rememberLazyListState()
    val density = with(LocalDensity.current) { 6.dp.toPx() }
    BackHandler(sheetState.isVisible) {
        scope.launch { sheetState.hide() }
    }

    // Clamps the page into the list range: with 3 items, page 5 gives 2 and page -1 gives 0. An
    // empty list gives -1, which the next line guards against by checking isEmpty first.
    val currentIndex = minOf(stickerIds.size - 1, maxOf(pagerState.currentPage, 0))
    val currentName = if (stickerIds.isEmpty()) null else stickerIds[currentIndex]?.name
    // showList is true when the current sticker is already appended to the box pack, which
    // switches the main button to "make sticker pack". clicked holds the bookmark state shown by
    // the star icon.
    var showList by remember { mutableStateOf(value = false) }
    var clicked by remember { mutableStateOf(false) }

    // Pager -> List 同步
    LaunchedEffect(pagerState) {
        // Each distinct page change scrolls the thumbnail row so the selected item comes into
        // view. distinctUntilChanged stops repeated scrolls to the same page.
        snapshotFlow { pagerState.currentPage }
            .distinctUntilChanged()
            .collect { page ->
                scrollState.scrollToItem(page)
            }
    }

    // sheetState -> adBanner
    LaunchedEffect(sheetState.currentValue) {
        // Keyed on currentValue, so it runs again each time the sheet settles. On open, showList
        // is recomputed here because currentName may not have changed since the last open, and
        // then the effect keyed on it would not run again.
        if (!sheetState.isVisible) {
            adBannerViewModel.removeListener()
        } else {
            showList = withContext(Dispatchers.IO) {
                currentName != null && BoxPackUtils.isAppended("$currentName.webp")
            }
            adBannerViewModel.loadAd()
        }
    }

    // lifecycle -> adBanner
    DisposableEffect(lifecycleOwner) {
        // sheetState is read when the event arrives, so a resume while the sheet is hidden loads
        // no ad. A pause always detaches the listener.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && sheetState.isVisible) {
                adBannerViewModel.loadAd()
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                adBannerViewModel.removeListener()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    // Runs again whenever the previewed sticker changes. A null or blank name leaves showList and
    // clicked at their previous values.
    LaunchedEffect(currentName) {
        if (!currentName.isNullOrBlank()) {
            showList = withContext(Dispatchers.IO) {
                BoxPackUtils.isAppended("$currentName.webp")
            }
            clicked = withContext(Dispatchers.IO) {
                BookmarkManager.getInstance().isBookmarked(currentName)
            }
        }
    }

    // Never adds a bookmark: with isDel false it only refreshes clicked from BookmarkManager.
    // After a removal, a list of more than one item steps the pager back one page (page 2 of 3
    // goes to 1, page 0 stays 0), and otherwise the sheet hides. onDetailStar then gets the
    // removed name, after the scroll or hide.
    fun actionBook(name: String?, isDel: Boolean) {
        if (name.isNullOrBlank()) {
            return
        }
        if (isDel) {
            BookmarkManager.getInstance().remove(name, null)
        }
        clicked =
            BookmarkManager.getInstance().isBookmarked(name)
        if (isDel) {
            scope.launch {
                // stickerIds is the list captured at this composition, so its size still counts
                // the item just removed.
                if (stickerIds.size - 1 > 0) {
                    pagerState.scrollToPage(maxOf(0, pagerState.currentPage - 1))
                } else {
                    sheetState.hide()
                }
                onDetailStar?.invoke(name)
            }
        }
    }

    ModalBottomSheetLayout(
        sheetContent = {
            Box(modifier = Modifier.size(1.dp))
        },
        sheetShape = RoundedCornerShape(16.dp, 16.dp, 0.dp, 0.dp),
        sheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden) {
            it != ModalBottomSheetValue.HalfExpanded
        }
    ) {
        // The inner sheet is the one driven by the caller's sheetState, and it wraps the caller's
        // screen content.
        ModalBottomSheetLayout(
            sheetContent = {
                Column(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Toolbar(scope, sheetState)
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f)
                    ) {
                        // The large preview never draws the selection outline.
                        PreviewItem(currentName, false, density)
                    }
                    LazyRow(
                        state = scrollState,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(64.dp)
                    ) {
                        // Tapping a thumbnail moves the pager, and the effect above then scrolls
                        // the row. The highlight compares with the raw currentPage, not the
                        // clamped index.
                        items(stickerIds.size) { index ->
                            Box(
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .aspectRatio(1f)
                                    .clickable { scope.launch { pagerState.scrollToPage(index) } }
                            ) {
                                PreviewItem(
                                    stickerIds[index]?.name,
                                    index == pagerState.currentPage,
                                    density
                                )
                            }
                        }
                    }
                    // canClickAddToWa takes the appended state, while canAddToWa comes straight
                    // from the caller's isDetailSelected. The download callback looks up the
                    // sticker's source in stickerMap by name.
                    ActionButton(
                        name = currentName,
                        isDetailSelected = clicked,
                        showDetailMode = showDetailMode,
                        canClickAddToWa = showList,
                        canAddToWa = isDetailSelected,
                        onDetailStar = { isDel -> actionBook(currentName, isDel) },
                        onDetailDownload = { name -> downloadStickerPack(context, name, stickerMap[name]) },
                        onDownloaded = onDetailDownload
                    )
                }
            },
            sheetShape = RoundedCornerShape(16.dp, 16.dp, 0.dp, 0.dp),
            sheetState = sheetState
        ) {
            content()
        }
    }
}

@Composable
private fun ActionButton(
    name: String?,
    isDetailSelected: Boolean = false,
    showDetailMode: Boolean = false,
    canClickAddToWa: Boolean = false,
    canAddToWa: Boolean = false,
    onDetailStar: ((Boolean) -> Unit)? = null,
    onDetailDownload: ((String) -> Unit)? = null,
    onDownloaded: ((String) -> Unit)? = null
) {
    val context = LocalContext.current
    val activity = context as? Activity
    val scope = rememberCoroutineScope()
    var isDownloading by remember { mutableStateOf(false) }

    // onDetailDownload runs on IO, because downloadStickerPack does network and disk work and can
    // throw. onDownloaded runs back on the composition scope only when no exception occurred. Any
    // Throwable is swallowed, and finally always clears the spinner.
    fun download(name: String?) {
        name ?: return
        scope.launch {
            try {
                isDownloading = true
                withContext(Dispatchers.IO) {
                    onDetailDownload?.invoke(name)
                }
                onDownloaded?.invoke(name)
            } catch (e: Throwable) {
                // download failures are ignored
            } finally {
                isDownloading = false
            }
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Tap routing: an already appended sticker opens the gallery for VIP or Pro members and
        // the pack editor for everyone else. That path does nothing without an Activity. Otherwise
        // a non-null name is downloaded when canAddToWa is set, or opens the sticker detail when
        // it is not.
        Button(
            onClick = {
                if (canClickAddToWa) {
                    if (activity != null) {
                        val membership = MembershipManager.current
                        if (membership.isVip() || membership.isPro()) {
                            StickerGalleryActivity.start(activity, "BookMark")
                        } else {
                            PackEditPageActivity.start(activity, "BookMark")
                        }
                    }
                } else if (name != null) {
                    if (canAddToWa) {
                        download(name)
                    } else {
                        StickerDetailHelper.open(activity, name, false, "BookmarkDetail")
                    }
                }
            },
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .defaultMinSize(1.dp, 1.dp)
                .padding(horizontal = 15.dp, vertical = 0.dp),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color(0xFF1AD685)
            ),
            elevation = ButtonDefaults.elevation(0.dp),
            contentPadding = PaddingValues(0.dp)
        ) {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                // Hiding the label with alpha 0 instead of removing it keeps the button's size
                // while the spinner is drawn over it.
                Row(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .alpha(if (isDownloading) 0f else 1f),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The WhatsApp icon and "add to WhatsApp" text show unless the sticker is
                    // already appended. In that case the label reads "make sticker pack" with no
                    // icon.
                    if (!canClickAddToWa) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_bookmark_wa),
                            contentDescription = null,
                            modifier = Modifier.width(23.dp),
                            contentScale = ContentScale.FillWidth,
                            colorFilter = ColorFilter.tint(Color.White),
                        )
                        Box(modifier = Modifier.width(5.dp))
                    }
                    Text(
                        text = stringResource(id = if (canClickAddToWa) R.string.make_sticker_pack else R.string.add_to_whatsapp),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                if (isDownloading) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(22.dp),
                        color = Color.White
                    )
                }
            }
        }
        // The star and its trailing 15dp gap appear only in detail mode.
        if (showDetailMode) {
            Card(
                modifier = Modifier
                    .fillMaxHeight()
                    .aspectRatio(1f),
                shape = RoundedCornerShape(4.dp),
                backgroundColor = Color(0xFF5DA8FF)
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable {
                            scope.launch {
                                // Bookmark state is read fresh on IO at tap time and passed on as
                                // the delete flag. A bookmarked sticker is therefore removed,
                                // while an unbookmarked one only refreshes the displayed state.
                                val isBookmarked = withContext(Dispatchers.IO) {
                                    name != null && BookmarkManager.getInstance().isBookmarked(name)
                                }
                                onDetailStar?.invoke(isBookmarked)
                            }
                        },
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The filled star shows when isDetailSelected is set, and the outlined star
                    // otherwise.
                    Image(
                        painter = painterResource(id = if (isDetailSelected) R.drawable.icon_detail_operation_star else R.drawable.ic_bookmark_star_stroke),
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.Center),
                        colorFilter = ColorFilter.tint(Color.White),
                    )
                }
            }
            Box(modifier = Modifier.width(15.dp))
        }
    }
}

/**
 * A fixed 40dp header with a centered title and a close button. The button hides the sheet through
 * the caller's scope, because the click handler is not itself a coroutine.
 */
@Composable
private fun Toolbar(scope: CoroutineScope, sheetState: ModalBottomSheetState) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFF2F2F2))
            .height(40.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = stringResource(R.string.main_stickers),
            modifier = Modifier.align(Alignment.Center),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        TextButton(onClick = { scope.launch { sheetState.hide() } }, modifier = Modifier.align(
            Alignment.CenterEnd)) {
            Icon(imageVector = Icons.Default.Close, contentDescription = null)
        }
    }
}

/**
 * density is 6dp converted to pixels by the caller. On a 2.0 density screen the outline uses a
 * 12px corner radius and a 6px stroke. A null or blank name leaves an empty square card.
 */
@Composable
private fun PreviewItem(name: String? = null, isDetailSelected: Boolean = false, density: Float) {
    Card(
        modifier = Modifier.fillMaxSize(),
        shape = RectangleShape // 设置形状为无圆角
    ) {
        if (!name.isNullOrBlank()) {
            StickerImage(
                name,
                Modifier
                    .fillMaxSize()
                    .drawWithContent {
                        // Drawing the content first puts the selection outline on top of the
                        // sticker image.
                        drawContent()
                        if (isDetailSelected) {
                            drawRoundRect(
                                color = Color.White,
                                cornerRadius = CornerRadius(density, density),
                                style = Stroke(width = density / 2)
                            )
                        }
                    },
            )
        }
    }
}

/**
 * Called on the IO dispatcher from ActionButton's download helper. The analytics event is logged
 * before the name check, so a tap is counted even when the name is empty.
 */
private fun downloadStickerPack(context: FragmentActivity?, stickerName: String?, galleryFrom: String?) {
    Analytics.logEvent("StickerPreview", mapOf("isbox" to "true"), "Download", "Click")
    if (StringUtils.isEmpty(stickerName)) {
        return
    }
    val path = "$stickerName.webp"
    // A missing local file is fetched only when galleryFrom is a network URL. The file is
    // registered and refreshed whether or not a fetch happened, including when galleryFrom is null
    // or not a URL.
    if (!FileUtils.exists(path)) {
        galleryFrom?.let {
            if (URLUtil.isNetworkUrl(galleryFrom)) {
                val needRet = !DownloadHelper.download(stickerName, it)
                if (needRet) {
                    // Throwing here makes the download helper skip onDownloaded, so the caller is
                    // not told a download finished when it did not.
                    throw IllegalStateException("Sticker download did not complete")
                }
            }
        }
        FileUtils.register(path)
        FileUtils.refresh(path)
    }
    // Appending happens once per file. The WhatsApp add is attempted only when append returned a
    // pack, WhatsApp does not already have that identifier, and an activity is available.
    val needAppend = !BoxPackUtils.isAppended(path)
    if (needAppend) {
        val stickerPack: StickerPack? = BoxPackUtils.append(path)
        if (stickerPack != null && !WhatsAppUtils.isPackAdded(AppContext.get(), stickerPack.identifier) && context != null) {
            StickerPackHelper.addToWhatsApp(context, stickerPack, "box")
        }
    }
    // The bus event is posted on every call with a non-empty name, even when the sticker was
    // already present and appended.
    MessageBus.getInstance().post(EventMessage(400001, "new online pack sticker"))
}
