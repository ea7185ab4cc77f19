/*
 * Renders a list of the user's own stickers for one MineStickerType. The stickers and a pending
 * flag are collected from a per-type view model. The data is reloaded on every lifecycle resume
 * and on pull-to-refresh, and layout is delegated to MineStickerContent. With showToolBar true,
 * the page is wrapped in StickerPreviewBottomSheet and a tapped sticker opens
 * StickerPreviewActivity. Otherwise taps go to the caller's onClickSticker and no sheet or toolbar
 * is drawn. Helper composables supply the create panel, the empty-state item and the back toolbar,
 * and goMore finishes the activity before posting a deep link.
 */
package com.bratelio.sticker.moudle.main.mine

import android.annotation.SuppressLint
import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.dratetia.personal.R
import com.bratelio.sticker.moudle.detail.SimpleSticker
import com.bratelio.sticker.moudle.detail.StickerPreviewActivity
import com.bratelio.sticker.moudle.maker.pack.connect.PackEditPageActivity
import com.bratelio.sticker.pojo.OnlineSticker
import events.AppEvent
import events.EventCenter
import kotlinx.coroutines.launch
import maker.CreatePanelState
import membership.MembershipManager
import app.analytics2.Analytics
import utils.coloredShadow

/**
 * Edge length of each icon in the create panel.
 */
private val iconSize = 36.dp

/**
 * Padding around each create-panel icon, which also enlarges its tap area.
 */
private val padding = 9.dp

/**
 * The view model is keyed by type.name, so each MineStickerType gets its own MineStickerViewModel
 * within the same owner instead of sharing one.
 */
@OptIn(ExperimentalPagerApi::class, ExperimentalMaterialApi::class)
@Composable
fun MineStickerPage(
    pageIndex: Int,
    pagerState: PagerState,
    type: MineStickerType = MineStickerType.DOWNLOAD,
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
    viewModel: MineStickerViewModel = viewModel(key = type.name, factory = MineStickerViewModelFactory(type)),
    showToolBar: Boolean = true,
    onClickSticker: ((List<MineSticker>, MineSticker) -> Unit)? = null
) {
    val context = LocalContext.current
    val activity = context as? Activity
    val stickers by viewModel.stickers.collectAsState()
    val isPending by viewModel.isPending.collectAsState()
    // Ceiling of size / 3. For example, 7 stickers give 2 + 1 = 3, 6 give 2 + 0 = 2, and an empty
    // list gives 0.
    val pageCount = stickers.size.div(3) + (if (stickers.size % 3 != 0) 1 else 0)
    // Rejecting HalfExpanded means the sheet only settles at Hidden or Expanded, never half open.
    val sheetState =
        rememberModalBottomSheetState(
            initialValue = ModalBottomSheetValue.Hidden,
            confirmStateChange = { it != ModalBottomSheetValue.HalfExpanded }
        )
    // Short analytics label per type. It is held with rememberUpdatedState so the effect below and
    // Content read the current value.
    val typeAnalytics by rememberUpdatedState(
        newValue = when (type) {
            MineStickerType.DOWNLOAD -> "Dld"
            MineStickerType.CREATE -> "Create"
            MineStickerType.DIY -> "DIY"
            MineStickerType.UN_ACTIVE -> "UnActive"
        }
    )
    // The constant key runs this once per entry into composition, so recompositions do not log the
    // page-open event again.
    LaunchedEffect(key1 = true) {
        Analytics.logEvent(
            "Mine", mapOf("type" to typeAnalytics), "Sticker", "Page", "Open"
        )
    }
    // Keyed on lifecycleOwner, so a new owner removes the old observer and registers a fresh one.
    // Because a newly added lifecycle observer is brought up to the current state, this also fires
    // ON_RESUME, and so refresh, when the owner is already resumed.
    DisposableEffect(key1 = lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.refresh()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Local composable so the long argument list is written once and shared by both branches
    // below.
    @Composable
    fun createContent() {
        Content(
            pageIndex,
            pagerState,
            showToolBar,
            typeAnalytics,
            isPending,
            viewModel,
            stickers,
            pageCount,
            type,
            sheetState,
            onClickSticker
        )
    }

    // Embedded use (no toolbar) skips the bottom sheet wrapper entirely and returns early.
    if (!showToolBar) {
        createContent()
        return
    }
    StickerPreviewBottomSheet(
        sheetState = sheetState,
        type = type,
        stickers = stickers,
        onClickItem = {
            if (!it.templateId.isNullOrBlank()) {
                // Only reached for items whose templateId is neither null nor blank.
                val sticker = OnlineSticker()
                sticker.setIsTemplate(3)
                sticker.setTemplateId(it.templateId)
            }
        },
        onClickDownload = {
            if (activity != null) {
                // Opens the pack editor with "Mine" as source; nothing happens when the context is
                // not an Activity.
                PackEditPageActivity.start(activity, "Mine")
            }
        },
        content = {
            createContent()
        })
}

/**
 * Draws the toolbar in a Scaffold and wraps MineStickerContent in SwipeRefresh. The tabName
 * parameter receives the analytics label from MineStickerPage, not a display title.
 */
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@OptIn(ExperimentalPagerApi::class, ExperimentalMaterialApi::class)
@Composable
private fun Content(
    pageIndex: Int,
    pagerState: PagerState,
    showToolBar: Boolean,
    tabName: String,
    isPending: Boolean,
    vm: MineStickerViewModel,
    stickers: List<MineSticker>,
    pageCount: Int,
    type: MineStickerType,
    sheetState: ModalBottomSheetState,
    onClickSticker: ((List<MineSticker>, MineSticker) -> Unit)? = null
) {
    val context = LocalContext.current
    // Null when the context is not a FragmentActivity, which turns sticker clicks and goMore into
    // no-ops.
    val activity = context as? FragmentActivity
    val corScope = rememberCoroutineScope()
    val tabNameFlow by vm.tabName.collectAsState()
    val title = when (type) {
        MineStickerType.DOWNLOAD -> stringResource(id = R.string.mine_sticker_download_item_title)
        MineStickerType.CREATE -> stringResource(id = R.string.mine_sticker_created_item_title)
        MineStickerType.DIY -> stringResource(id = R.string.mine_sticker_diy_item_title)
        // This type uses a fixed English title rather than a string resource.
        MineStickerType.UN_ACTIVE -> "UnActive Stickers"
    }
    val titleState = rememberUpdatedState(newValue = title)
    Scaffold(
        topBar = {
            ToolBar(showToolBar, tabName, titleState.value)
        }
    ) {
        // The spinner mirrors the view model's isPending, so it stops only when the view model
        // clears that flag after refresh.
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing = isPending),
            onRefresh = { vm.refresh() }
        ) {
            MineStickerContent(
                type = type,
                tabName = tabName,
                pageCount = pageCount,
                tabNameState = tabNameFlow,
                stickers = stickers,
                pageIndex = pageIndex,
                activity = activity,
                showToolBar = showToolBar,
                onClickStickerInner = { list, sticker ->
                    onStickerClick(activity, showToolBar, onClickSticker, list, sticker)
                },
                onGoMore = { goMore(activity, tabName, type) },
                blankItem = { StickerBlankItem(showDiy = type != MineStickerType.DOWNLOAD) },
                createPanel = { MineStickerCreatePanel(title = tabName, onResult = { vm.refresh() }) },
                pagerState = pagerState,
                viewModel = vm
            )
        }
    }
}

// Closes the page and opens the sticker feed through a deep link.
private fun goMore(activity: FragmentActivity?, type: String, stickerType: MineStickerType) {
    // With a null activity, neither the analytics event nor the navigation happens.
    if (activity != null) {
        Analytics.logEvent("Mine", mapOf("type" to type), "GoMore", "DeepLink")
        activity.finish()
        // MembershipManager.showStyleTab() picks the style route over the sticker route. DIY then
        // selects the diy sub-tab, and every other type selects new.
        val link = if (MembershipManager.showStyleTab()) {
            if (stickerType == MineStickerType.DIY) "meme://sticker.style/m/style?tab=sticker,diy"
            else "meme://sticker.style/m/style?tab=sticker,new"
        } else {
            if (stickerType == MineStickerType.DIY) "meme://sticker.style/m/sticker?tab=for_you,diy"
            else "meme://sticker.style/m/sticker?tab=for_you,new"
        }
        // The link travels as the payload of an AppEvent posted through the EventCenter singleton.
        EventCenter.getInstance().post(AppEvent(610000, link))
    }
}

/**
 * Opens the preview at the tapped sticker's position. If the sticker is not in the list, indexOf
 * returns -1 and the index falls back to 0. Each entry is passed as a SimpleSticker built only
 * from its uri.
 */
private fun openPreview(list: List<MineSticker>, activity: FragmentActivity?, sticker: MineSticker) {
    val index = list.indexOf(sticker).takeIf { it >= 0 } ?: 0
    if (activity != null) {
        StickerPreviewActivity.startPreviewDefault(
            activity,
            index,
            list.map { SimpleSticker(null, it.uri) },
            "mine",
            false
        )
    }
}

/**
 * With the toolbar shown, the page opens its own preview. Embedded use hands the tap to the
 * caller's callback instead. Both paths are skipped when activity is null.
 */
private fun onStickerClick(
    activity: FragmentActivity?,
    showToolBar: Boolean,
    onClickSticker: ((List<MineSticker>, MineSticker) -> Unit)?,
    list: List<MineSticker>,
    sticker: MineSticker
) {
    if (activity != null) {
        if (showToolBar) {
            openPreview(list, activity, sticker)
        } else {
            onClickSticker?.invoke(list, sticker)
        }
    }
}

/**
 * A pill-shaped card holding five icon buttons, each of which calls one maker action with the
 * possibly null activity.
 */
@Composable
private fun MineStickerCreatePanel(modifier: Modifier = Modifier, title: String, onResult: (() -> Unit)? = null) {
    val activity = LocalContext.current as? Activity
    val corScope = rememberCoroutineScope()
    val panelState = remember { CreatePanelState() }
    val oldUris = remember { mutableStateListOf<MineSticker>() }
    // When a launched activity returns, this clears oldUris and calls onResult inside a coroutine
    // on the panel's scope.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {
        corScope.launch {
            oldUris.clear()
            onResult?.invoke()
        }
    }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp), contentAlignment = Alignment.TopStart
    ) {
        // RoundedCornerShape(50) is a percentage, so the card ends are fully rounded. The
        // coloredShadow modifier draws the shadow, which is why elevation is zero.
        Card(
            Modifier
                .align(Alignment.Center)
                .padding(16.dp)
                .coloredShadow(color = Color(0xFF9A9A9A), alpha = 0.2f, shadowRadius = 4.5.dp),
            elevation = 0.dp, shape = RoundedCornerShape(50)
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(modifier = Modifier
                    .padding(padding)
                    .clickable {
                        StartMakerAction(activity)
                    }
                ) {
                    Image(
                        painterResource(id = R.drawable.pack_edit_main_more_icon_emotion_sticker),
                        contentDescription = null,
                        modifier = Modifier.size(iconSize))
                }
                Box(modifier = Modifier
                    .padding(padding)
                    .clickable {
                        StartMakerWithDraftAction(activity)
                    }) {
                    Image(
                        painterResource(id = R.drawable.pack_edit_main_more_icon_text),
                        contentDescription = null,
                        modifier = Modifier.size(iconSize))
                }
                Box(modifier = Modifier
                    .padding(padding)
                    .clickable { StartMakerWithPanelAction(activity) }) {
                    Image(
                        painterResource(id = R.drawable.pack_edit_main_more_icon_meme),
                        contentDescription = null,
                        modifier = Modifier.size(iconSize))
                }
                Box(modifier = Modifier
                    .padding(padding)
                    .clickable {
                        StartMakerWithSaveAction(activity)
                    }) {
                    Image(
                        painterResource(id = R.drawable.pack_edit_icon_cut),
                        contentDescription = null,
                        modifier = Modifier.size(iconSize))
                }
                Box(modifier = Modifier
                    .padding(padding)
                    .clickable {
                        StartMakerForActivityAction(activity)
                    }) {
                    Image(
                        painterResource(id = R.drawable.pack_edit_main_more_icon_photo),
                        contentDescription = null,
                        modifier = Modifier.size(iconSize))
                }
            }
        }
    }
}

/**
 * Empty-state view: a tinted placeholder image over a hint text, centred horizontally.
 */
@Composable
private fun StickerBlankItem(modifier: Modifier = Modifier, showDiy: Boolean = false) {
    Box(modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
            Image(
                painter = painterResource(id = R.drawable.ic_comment_blank),
                modifier = Modifier.width(146.dp),
                contentDescription = null,
                colorFilter = ColorFilter.tint(Color(0xFFEAEAEA))
            )
            Box(modifier = Modifier.height(13.dp))
            // The hint switches between the create and download wording according to showDiy.
            Text(
                text = if (showDiy) {
                    stringResource(id = R.string.mine_create_sticker_blank_hint)
                } else {
                    stringResource(
                        id = R.string.mine_download_sticker_blank_hint
                    )
                },
                color = Color(0xFF999999),
                fontSize = 20.sp
            )
            Box(modifier = Modifier.height(10.dp))
        }
    }
}

/**
 * Emits nothing when showToolBar is false, leaving the Scaffold's top bar empty.
 */
@Composable
private fun ToolBar(showToolBar: Boolean, tabName: String, title: String) {
    val activity = LocalContext.current as? Activity
    if (showToolBar) {
        TopAppBar(backgroundColor = Color.Transparent, elevation = 0.dp) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The back arrow and title form a single tap target that calls
                // FinishActivityAction. rememberRipple(false) makes the ripple unbounded.
                Row(
                    modifier = Modifier
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = rememberRipple(false)
                        ) { FinishActivityAction(activity) }
                        .padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.thin_back),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                    Box(modifier = Modifier.width(7.dp))
                    Text(text = title, fontSize = 18.sp, color = Color(0xFF333333))
                }
            }
        }
    }
}
