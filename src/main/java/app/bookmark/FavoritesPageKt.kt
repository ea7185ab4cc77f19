/*
 * Shows the stickers saved in one named favorites collection as a three-column grid and lets the
 * user build a sticker pack from them, pick stickers in order, preview one, or share the
 * collection as an online bookmark. MineFavoritesDetailPage keeps the list, the preview selection
 * and the share state in Compose state, and reads the selection from SelectionViewModel. It
 * reloads the list from StickerManager on every resume. Pack creation, download and sharing run in
 * the composition's coroutine scope: blocking lookups go to Dispatchers.IO and results are written
 * back to state on the caller's thread. The private panels, grid cell, badge and blank view are
 * stateless and get all their data and callbacks from the page.
 */
package app.bookmark

import android.os.SystemClock
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import core.AppContext
import app.collection.data.StickerManager
import app.config2.RemoteConfigLoader
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import app.collection.data.StickerCollection
import app.collection.data.StickerItem as FavoriteSticker
import app.sticker2.BookmarkHelper
import image.StickerImage
import app.sticker.StickerPackLoader
import app.sticker.cloud.PackProgressListener
import app.sticker.cloud.UgcPackHelper
import app.sticker.cloud.UgcPackHelper.PackUploadCallback
import com.bratelio.sticker.pojo.OnlineBookmark
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.moudle.detail.StickerDetailSheet
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.ActivityUtils
import com.bratelio.sticker.utils.ToastUtils
import com.bratelio.sticker.utils.extensions.noRippleClickable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sharelink.PackLinkHelper
import tenor.BookmarkApi
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun MineFavoritesDetailPage(
    name: String,
    portal: String,
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
    selectionViewModel: SelectionViewModel = viewModel(),
    onBack: (() -> Unit)? = null,
) {
    // A null or non-FragmentActivity context gives null here, and the pack functions below cast it
    // back to FragmentActivity.
    val activity = LocalContext.current as? FragmentActivity
    // Filled only by loadData, which clears it and then adds the collection's stickers, so it
    // mirrors the stored collection after each load.
    val favorites = remember { mutableStateListOf<FavoriteSticker>() }
    var isEmpty by remember { mutableStateOf(false) }
    var editMode by remember { mutableStateOf(false) }
    var uiState by remember { mutableStateOf<BookmarkShareUiState?>(null) }
    // Holds the stickers shown in the detail sheet. A grid tap clears it and puts in just the
    // tapped sticker, so it has at most one entry after a tap.
    val previewStickers = remember { mutableStateMapOf<String, FavoriteSticker>() }
    val scrollState = rememberLazyGridState()
    val scope = rememberCoroutineScope()
    val shareSheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true
    )
    // Read once per composition lifetime; when true, the share button in BottomPanel is hidden.
    val needPaid = remember { RemoteConfigLoader.getInstance().isMainMakeCreatePack }
    val isSelectMode by selectionViewModel.editMode.collectAsState()
    val selectedIds by selectionViewModel.selectedIds.collectAsState()
    val detailSheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true
    )
    // 预览用的原图映射
    val detailMap by remember(name) {
        derivedStateOf {
            val map = HashMap<String, String>()
            for (entry in previewStickers.entries) {
                // The value is the sticker's thumbnail URL, keyed by sticker id, for
                // BookmarkEditSheet's stickerMap.
                map[entry.key] = entry.value.thumbnail
            }
            map
        }
    }

    // 加载收藏夹中的贴纸
    fun loadData() {
        // The lookup runs on IO; the list and isEmpty are updated after it returns, on the scope's
        // thread. A missing collection leaves the list empty and sets isEmpty to true.
        scope.launch {
            val collection = withContext(Dispatchers.IO) {
                StickerManager.getInstance().findCollection(name)
            }
            favorites.clear()
            collection?.stickers?.let { favorites.addAll(it) }
            isEmpty = favorites.isEmpty()
        }
    }

    // 生成分享信息
    fun buildShare(selected: Map<String, FavoriteSticker>?) {
        scope.launch {
            // With nothing loaded there is nothing to share, so uiState is left as it was.
            if (favorites.isEmpty()) return@launch

            val collectionName = withContext(Dispatchers.IO) {
                StickerManager.getInstance().findCollection(name)?.name
            }
            // A missing or blank collection name and a failed online fetch below are handled
            // alike: the share sheet is hidden if open and a toast is shown.
            if (collectionName.isNullOrBlank()) {
                if (shareSheetState.isVisible) {
                    shareSheetState.hide()
                }
                ToastUtils.showToast(AppContext.getContext(), "Failed to share")
                return@launch
            }

            val detail = withContext(Dispatchers.IO) {
                // Publishes the collection online if needed and returns its bookmark detail, or
                // null on any failure.
                fetchOnlineBookmark(collectionName)
            }
            if (detail == null) {
                if (shareSheetState.isVisible) {
                    shareSheetState.hide()
                }
                ToastUtils.showToast(AppContext.getContext(), "Failed to share")
                return@launch
            }

            val shortId = detail.shortId ?: ""
            // Without a shortId no link is built and the URL stays empty; otherwise the second
            // element of the helper's pair is used as the URL.
            val shareUrl = if (shortId.isBlank()) {
                ""
            } else {
                withContext(Dispatchers.IO) {
                    PackLinkHelper.buildShareLink(PackLinkHelper.ShareLinkType.BOOKMARK, detail.id, shortId).second
                }
            }

            val initialThumb = selected?.values?.firstOrNull()?.thumbnail ?: ""
            val userName = UserCenter.getInstance().user.name
            // The first online preview wins; the first selected sticker's thumbnail is the
            // fallback, and an empty string if neither exists.
            val thumbnail = detail.previews.firstOrNull()?.thumb ?: initialThumb

            // The count is the size of the whole loaded list, and the title is the page's name
            // argument, not the fetched collection name.
            uiState = BookmarkShareUiState(
                name,
                favorites.size,
                userName,
                shortId,
                shareUrl,
                thumbnail
            )
        }
    }

    // 下载贴纸包
    fun downloadPack(pack: StickerPack, detailSheet: StickerDetailSheet) {
        // The sheet shows loading until the listener reports an outcome: cancel or failure shows
        // the content with false, success with true. Progress, start and complete change nothing.
        detailSheet.showLoading()
        StickerPackLoader.startEditPack(
            activity as FragmentActivity,
            pack,
            object : PackProgressListener.LifecycleListener {
                override fun onCancel() {
                    detailSheet.showContent(false)
                }

                override fun onProgressUpdate(current: Long, total: Long) {}

                override fun onFailed(code: Int, message: String?) {
                    detailSheet.showContent(false)
                }

                override fun onComplete() {}

                override fun onStart() {}

                override fun onSuccess() {
                    detailSheet.showContent(true)
                }
            })
    }

    // 生成贴纸包并在详情弹窗中展示
    fun makePack(finishOnClose: Boolean = false, packName: String? = null, upload: Boolean = false) {
        // Opens the detail sheet at once in its loading state, then builds the pack in the
        // background and downloads it into the same sheet.
        scope.launch {
            val detailSheet = StickerDetailSheet.create(StickerDetailSheet.DetailType.PACK)
            val fragmentManager = (activity as FragmentActivity).supportFragmentManager
            detailSheet.show(fragmentManager, "Bookmark")
            // Help dismisses this sheet and runs makePack again with the same arguments, which
            // opens a new sheet and rebuilds the pack.
            detailSheet.setOnHelpClick {
                detailSheet.dismissAllowingStateLoss()
                makePack(finishOnClose, packName, upload)
            }
            detailSheet.setOnDismissCallback { }
            detailSheet.setOnCloseClick {
                // The activity is finished on close only when finishOnClose was requested and the
                // activity is not already finishing or destroyed.
                if (finishOnClose && !ActivityUtils.isActivityGone(activity)) {
                    activity.finish()
                }
            }

            val startTime = SystemClock.elapsedRealtime()
            val pack = withContext(Dispatchers.IO) {
                BookmarkHelper.createBookmarkPack(
                    packName ?: name, portal, selectedIds.ifEmpty { favorites.map { it.id } }
                )
            }
            // 保证加载状态至少展示配置的时长
            val remainTime = RemoteConfigLoader.getInstance().minSimulateTime() -
                (SystemClock.elapsedRealtime() - startTime)
            if (remainTime > 0L) {
                delay(remainTime)
            }
            if (pack == null) {
                detailSheet.showError()
                return@launch
            }
            if (upload) {
                // The upload runs alongside the download; its callbacks do nothing, so its result
                // affects neither the sheet nor the page.
                UgcPackHelper.exportPack(pack, false, object : PackUploadCallback {
                    override fun onSuccess(data: OnlineStickerPack?) {}

                    override fun onError(errorCode: Int) {}
                })
            }
            // Got-it starts the same download again on the same sheet; the first download starts
            // on the next line without waiting for a click.
            detailSheet.setOnGotItClick { downloadPack(pack, detailSheet) }
            downloadPack(pack, detailSheet)
        }
    }

    // Any removal from the edit sheet triggers a full reload rather than removing the item
    // locally.
    val onStickerRemoved: (String?) -> Unit = { loadData() }

    // The edit sheet wraps the share sheet, which wraps the page content, so both sheets can open
    // over the grid.
    BookmarkEditSheet(
        sheetState = detailSheetState,
        stickerMap = detailMap,
        stickerIds = previewStickers.values.toList(),
        isShared = false,
        action = onStickerRemoved
    ) {
        BookmarkShareSheet(shareSheetState, uiState) {
            Column(modifier = Modifier.fillMaxSize()) {
                if (isEmpty) {
                    StickerBlank(modifier = Modifier.weight(1f), name = name)
                } else {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        modifier = Modifier.weight(1f)
                    ) {
                        // selectIndex is the sticker's position in the ordered selection, or -1
                        // when it is not selected, and drives the numbered badge.
                        items(favorites.size) { index ->
                            val sticker = favorites[index]
                            StickerItem(
                                stickerId = sticker.id,
                                isSelectMode = isSelectMode,
                                selectIndex = selectedIds.indexOf(sticker.id),
                                sticker = sticker,
                                onClick = {
                                    previewStickers.clear()
                                    previewStickers[sticker.id] = sticker
                                    scope.launch { detailSheetState.show() }
                                },
                                onSelect = { selectionViewModel.toggleSelection(sticker.id) }
                            )
                        }
                    }
                }
                // In select mode the panel counts selected ids; otherwise MakePanel counts every
                // loaded sticker.
                if (isSelectMode) {
                    BottomPanel(
                        count = selectedIds.size,
                        showShare = !needPaid,
                        onMake = { makePack(packName = name) },
                        onShare = {
                            buildShare(previewStickers)
                            scope.launch { shareSheetState.show() }
                        }
                    )
                } else {
                    MakePanel(
                        count = favorites.size,
                        onMake = { makePack(finishOnClose = editMode) }
                    )
                }
            }
        }
    }

    // 回到前台时刷新列表
    DisposableEffect(lifecycleOwner) {
        // Adding an observer to a lifecycle that is already resumed replays the events up to its
        // current state, so ON_RESUME also triggers the first load.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                loadData()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer when the owner changes or the page leaves composition stops
        // reloads on a stale owner.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}

// 分享前把本地收藏夹发布为线上书签（fetchCollection 在需要时创建书签并上传贴纸），再取回书签详情（shortId、预览）
private suspend fun fetchOnlineBookmark(name: String): OnlineBookmark? {
    // suspendCoroutine turns the callback into a suspend call. The callback must fire exactly
    // once: a second resume throws, and no call leaves this coroutine suspended. An unsuccessful
    // callback becomes null and ends the function early.
    val collection = suspendCoroutine<StickerCollection?> { cont ->
        StickerManager.getInstance().fetchCollection(name) { success, c -> cont.resume(if (success) c else null) }
    } ?: return null
    return BookmarkApi.fetchBookmark(collection.id)
}

@Composable
private fun BottomPanel(
    modifier: Modifier = Modifier,
    count: Int,
    showShare: Boolean = false,
    onMake: () -> Unit,
    onShare: (() -> Unit)? = null,
) {
    // The panel hides when nothing is selected, and only three or more selected stickers allow
    // sharing.
    val visible = count > 0
    val enough = count >= 3
    Column(modifier = modifier.fillMaxWidth().padding(horizontal = 15.dp)) {
        AnimatedVisibility(visible = visible) {
            Row(modifier = Modifier.fillMaxWidth().height(40.dp)) {
                // Unlike MakePanel, the make button calls onMake for any count above zero; fewer
                // than three only changes its color.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .noRippleClickable { onMake() }
                        .background(
                            Color(if (count < 3) 0xFF707070 else 0xFF1AD685),
                            RoundedCornerShape(8.dp)
                        )
                ) {
                    Row(
                        modifier = Modifier.align(Alignment.Center),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(id = 2131886187),
                            color = Color.White,
                            fontSize = 16.sp
                        )
                    }
                }
                // The 15 dp box is a spacer between the make button and the share button.
                if (enough && showShare) {
                    Box(modifier = Modifier.width(15.dp))
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .background(Color(0xFF5DA8FF), RoundedCornerShape(8.dp))
                            .noRippleClickable { onShare?.invoke() }
                    ) {
                        Image(
                            painter = painterResource(id = 2131231481),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp).align(Alignment.Center)
                        )
                    }
                }
            }
        }
        // Bottom spacing stays even while the animated row is hidden.
        Box(modifier = Modifier.height(20.dp))
    }
}

@Composable
private fun MakePanel(
    modifier: Modifier = Modifier,
    count: Int = 0,
    onMake: (() -> Unit)? = null,
) {
    Column(modifier = modifier.fillMaxWidth().padding(horizontal = 15.dp)) {
        Row(modifier = Modifier.fillMaxWidth().height(40.dp)) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .noRippleClickable {
                        // Taps with fewer than three stickers are ignored. For example, count 2
                        // does nothing, while count 3 calls onMake.
                        if (count >= 3) {
                            onMake?.invoke()
                        }
                    }
                    .background(
                        Color(if (count < 3) 0xFFCCCCCC else 0xFF1AD685),
                        RoundedCornerShape(8.dp)
                    )
            ) {
                Row(
                    modifier = Modifier.align(Alignment.Center),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The string resource is formatted with the current sticker count.
                    Text(
                        text = stringResource(id = 2131887100, count),
                        color = Color.White,
                        fontSize = 16.sp
                    )
                }
            }
        }
        Box(modifier = Modifier.height(20.dp))
    }
}

@Composable
private fun StickerItem(
    modifier: Modifier = Modifier,
    stickerId: String,
    isSelectMode: Boolean = false,
    selectIndex: Int = -1,
    sticker: FavoriteSticker? = null,
    onShow: (() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    onSelect: (() -> Unit)? = null,
) {
    // Runs onShow once each time a cell gets a new stickerId, not on every recomposition. The page
    // passes no onShow, so nothing runs there.
    LaunchedEffect(stickerId) {
        onShow?.invoke()
    }
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .padding(16.dp)
            .clickable {
                // A tap in select mode toggles the selection; outside select mode it opens the
                // preview instead.
                if (isSelectMode) {
                    onSelect?.invoke()
                } else {
                    onClick?.invoke()
                }
            }
    ) {
        StickerImage(
            sticker?.thumbnail,
            Modifier.fillMaxSize()
        )
        // A null sticker gets a colored overlay on top of the image slot.
        if (sticker == null) {
            Box(modifier = Modifier.fillMaxSize().background(colorResource(id = 2131100261)))
        }
        if (isSelectMode) {
            SelectNumBadge(
                modifier = Modifier.align(Alignment.TopEnd).padding(5.dp),
                index = selectIndex,
                selected = selectIndex >= 0
            )
        }
    }
}

@Composable
fun SelectNumBadge(
    modifier: Modifier = Modifier,
    index: Int = 0,
    selected: Boolean = false,
) {
    Box(modifier = modifier.size(22.dp)) {
        if (selected) {
            // Drawing white, padding 1 dp, then drawing the fill color leaves a 1 dp white ring
            // around the colored circle.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White, CircleShape)
                    .padding(1.dp)
                    .background(colorResource(id = 2131099815), CircleShape)
            )
            // The shown number is 1-based: selection index 0 shows "1" and index 2 shows "3".
            Text(
                text = (index + 1).toString(),
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
                fontSize = 11.sp,
                textAlign = TextAlign.Center
            )
        } else {
            // An unselected cell shows only a 1 dp outlined circle with no number.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .border(1.dp, Color(0xFFCCCCCC), CircleShape)
            )
        }
    }
}

@Composable
private fun StickerBlank(
    modifier: Modifier = Modifier,
    name: String,
) {
    // The 40 dp bottom padding shifts the centered image and message slightly above the middle of
    // the available area.
    Box(modifier = modifier.fillMaxWidth().padding(bottom = 40.dp)) {
        Column(
            modifier = Modifier.align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = 2131231346),
                contentDescription = null,
                modifier = Modifier.width(146.dp),
                colorFilter = ColorFilter.tint(Color(0xFFEAEAEA))
            )
            Box(modifier = Modifier.height(13.dp))
            // The collection name passed to the page is written into the empty-state message.
            Text(
                text = "No Stickers in $name favorites yet",
                modifier = Modifier.padding(horizontal = 16.dp),
                color = Color(0xFF999999),
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )
            Box(modifier = Modifier.height(10.dp))
        }
    }
}
