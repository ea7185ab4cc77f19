/*
 * Builds the album pack detail screen in Compose and the pack download dialog that can be opened
 * from it. AlbumPackDetailPage gets the album and related packs from AlbumPackViewModel, shows
 * them in a Scaffold, and lays a modal bottom sheet over it with a photo preview pager and a
 * preview ad. The sheet's visible state drives the ad: the ad loads when the sheet is shown and on
 * resume, and its listener is removed when the sheet hides or the screen pauses.
 * openSimulateDialog shows one StickerDetailSheet per activity under a fixed tag, wires its skip,
 * help and dismiss callbacks, and starts the download coroutine right after show.
 * startPackDownload maps the loader's callbacks onto the dialog's loading, content and error
 * states.
 */
package album.pack.detail

import app.ads2.AdConfig2
import ads.manager.AdManager
import app.analytics2.Analytics
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.detail.StickerDetailSheet
import com.bratelio.sticker.pojo.StickerPack
import app.sticker.StickerPackLoader
import app.sticker.cloud.PackProgressListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.ad.viewmodel.AdViewModel
import app.ad.viewmodel.AdViewModelFactory
import app.config2.RemoteConfigLoader

@OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun AlbumPackDetailPage(
    id: String,
    portal: String
) {
    val vm = viewModel<AlbumPackViewModel>()
    // Kept as a State object so it can go to PackDetailContent, and also read through the delegate
    // below as a plain list.
    val photos = vm.localPacks.collectAsState()
    val gridRawHeader by photos
    val gridRawItems = vm.relatedPacks.collectAsState()
    // This is null when the context is not a FragmentActivity, and openSimulateDialog then returns
    // without showing anything.
    val activity = LocalContext.current as? FragmentActivity
    val lifecycleOwner = LocalLifecycleOwner.current
    val coroutineScope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true
    )
    // The page count lambda reads the current header list on each call, so the pager follows the
    // list once it loads.
    val pagerState = rememberPagerState { gridRawHeader.size }
    val previewListState = rememberLazyListState()

    val adInfo = AdConfig2.getAdInfo("spb1")
    // viewModel returns the instance already stored for this owner, so the factory and its adInfo
    // only matter the first time it is created.
    val appracticeViewModel = viewModel<AdViewModel>(factory = AdViewModelFactory(adInfo))
    val gridState = rememberLazyListState()

    // The handler is enabled only while the sheet is visible, so at other times the back press
    // falls through to the default handling.
    BackHandler(enabled = sheetState.isVisible) {
        coroutineScope.launch { refreshCoroutine(sheetState) }
    }

    // Pause the preview ad while the sheet is hidden, resume it when it is shown
    LaunchedEffect(sheetState.currentValue) {
        if (!sheetState.isVisible) {
            appracticeViewModel.removeListener()
        } else {
            Analytics.track("StickerPreview_Open")
            appracticeViewModel.loadAd()
        }
    }

    DisposableEffect(lifecycleOwner) {
        // On every resume both ad infos are preloaded. The preview ad is reloaded only if the
        // sheet was left open. On pause the listener is removed only if the sheet is visible,
        // because a hidden sheet has already removed it.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("spb1"), AdConfig2.getAdInfo("pdd1"))
                if (sheetState.isVisible) {
                    appracticeViewModel.loadAd()
                    return@LifecycleEventObserver
                }
            } else if (event == Lifecycle.Event.ON_PAUSE && sheetState.isVisible) {
                appracticeViewModel.removeListener()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The observer is removed when the effect leaves composition or the lifecycle owner
        // changes, so a later owner never gets two observers.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // With a Unit key this runs once per entry into composition: the album's photos (bucket id)
    // and the related packs load once.
    LaunchedEffect(key1 = Unit) {
        AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("pac1"))
        vm.loadAlbumPack(id)
        vm.loadRelatedPacks()
    }

    ModalBottomSheetLayout(
        sheetContent = {
            PhotoPreviewContent(
                gridRawHeader,
                pagerState,
                appracticeViewModel,
                previewListState
            ) { coroutineScope.launch { loadCoroutine(sheetState) } }
        },
        sheetState = sheetState,
        sheetShape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
    ) {
        Scaffold(
            topBar = { TopBarContent(activity).renderTopBar() }
        ) { paddingValues ->
            PackDetailContent(
                gridState, photos, vm, coroutineScope, pagerState, sheetState, gridRawItems, activity, portal
            ).content(paddingValues)
        }
    }
}

@Composable
fun AddButton(modifier: Modifier = Modifier, onClick: (() -> Unit)? = null) {
    // The whole 48dp rounded box takes clicks, not just the icon and label. With a null onClick a
    // tap does nothing.
    Box(
        modifier = modifier
            .padding(horizontal = 20.dp)
            .fillMaxWidth()
            .height(48.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(color = Color(0xFF1AD685))
            .clickable { onClick?.invoke() }
    ) {
        Row(
            modifier = Modifier.align(Alignment.Center),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.ico_add_to_album),
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 8.dp)
                    .width(18.dp)
                    .height(18.dp),
                contentScale = ContentScale.Crop
            )

            Text(
                stringResource(R.string.add_to_album),
                style = TextStyle(
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight(700),
                    textAlign = TextAlign.Center
                )
            )
        }
    }
}

/**
 * A null activity makes the call do nothing, so callers can pass the nullable activity from the
 * page straight through.
 */
internal fun openSimulateDialog(
    fragment: FragmentActivity?,
    mViewModel: AlbumPackViewModel,
    coroutineScope: CoroutineScope,
    listState: LazyListState
) {
    if (fragment == null) return
    val tag = "SimulateDownloadDialog"
    // The same tag is used to look up an earlier sheet and to show the new one, so at most one
    // sheet from this function is found and replaced.
    val oldDialog = fragment.supportFragmentManager.findFragmentByTag(tag)

    if (oldDialog != null) {
        (oldDialog as? StickerDetailSheet)?.dismissAllowingStateLoss()
    }

    StickerDetailSheet
        .create(StickerDetailSheet.DetailType.PACK)
        .apply {
            setOnSkipClick {
                onSeeMoreClick(mViewModel, coroutineScope, listState)
            }
            setOnHelpClick {
                reopenSimulateDialog(this, fragment, mViewModel, coroutineScope, listState)
            }
            setOnDismissCallback {
                onDialogToggle(mViewModel, coroutineScope, listState, it)
            }
        }
        .apply {
            show(fragment.supportFragmentManager, tag)
            onDialogDownloadClick(coroutineScope, mViewModel, this, fragment)
        }
}

/**
 * 模拟器下载弹窗，点击了"more>>"
 */
private fun onSeeMoreClick(
    mViewModel: AlbumPackViewModel,
    coroutineScope: CoroutineScope,
    listState: LazyListState
) {
    // A position of -1 means no item is selected. Then the click is neither logged nor scrolled.
    if (mViewModel.position != -1) {
        Analytics.logEvent(
            "PackDetail_Dlg_Seemore_Click",
            hashMapOf("portal" to "Add_succDLG")
        )
        coroutineScope.launch {
            scrollToPageJob(listState, mViewModel)
        }
    }
}

/**
 * 模拟器下载弹窗，点击了"Download"
 */
private fun onDialogDownloadClick(
    coroutineScope: CoroutineScope,
    mViewModel: AlbumPackViewModel,
    dialog: StickerDetailSheet,
    fragment: FragmentActivity
) {
    // Launched in the caller's scope, so the job is cancelled with that scope and not when the
    // dialog is dismissed.
    coroutineScope.launch {
        loadPackJob(mViewModel, dialog, fragment)
    }
}

/**
 * 关闭当前模拟器下载弹窗并重新打开
 */
private fun reopenSimulateDialog(
    dialog: StickerDetailSheet,
    fragment: FragmentActivity?,
    mViewModel: AlbumPackViewModel,
    coroutineScope: CoroutineScope,
    listState: LazyListState
) {
    // The old sheet is dismissed before openSimulateDialog runs, so the help button ends up with a
    // new sheet and a new download coroutine.
    dialog.dismissAllowingStateLoss()
    openSimulateDialog(
        fragment = fragment,
        mViewModel = mViewModel,
        coroutineScope = coroutineScope,
        listState
    )
}

/**
 * 模拟器下载弹窗，勾选状态变化
 */
private fun onDialogToggle(
    mViewModel: AlbumPackViewModel,
    coroutineScope: CoroutineScope,
    listState: LazyListState,
    isChecked: Boolean
) {
    // The scroll is reset only when the remote config simulate mode is 1 and a position is set.
    // Any other mode leaves the list where it is.
    if (RemoteConfigLoader.getInstance().simulateMode() == 1 && mViewModel.position != -1) {
        coroutineScope.launch {
            resetScrollJob(listState, mViewModel)
        }
    }
}

/**
 * 下载套图
 */
internal fun startPackDownload(fragment: FragmentActivity, pack: StickerPack, dialog: StickerDetailSheet) {
    // The loading state is set before the loader starts, so the dialog shows it until one of the
    // result callbacks below replaces it.
    dialog.showLoading()
    StickerPackLoader.startEditPack(fragment, pack, object : PackProgressListener.LifecycleListener {
        override fun onStart() {
        }

        override fun onProgressUpdate(current: Long, total: Long) {
        }

        // Success and cancel both go back to the content view, with true for success and false for
        // cancel.
        override fun onSuccess() {
            dialog.showContent(true)
        }

        override fun onCancel() {
            dialog.showContent(false)
        }

        override fun onComplete() {
        }

        override fun onFailed(errorCode: Int, errorMessage: String?) {
            // The error code and message are not passed on. Every failure shows the same error
            // state.
            dialog.showError()
        }
    })
}
