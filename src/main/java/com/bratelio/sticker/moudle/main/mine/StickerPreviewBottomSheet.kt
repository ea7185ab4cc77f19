/*
 * Wraps caller-supplied screen content in a modal bottom sheet that previews a list of stickers,
 * with a large swipeable pager, an ad banner, one action button picked by the PreviewAction, and a
 * thumbnail row. The pager state and the thumbnail list state stay in step both ways: changing
 * page scrolls the thumbnails, and tapping a thumbnail moves the pager. Ad work follows the
 * sheet's visibility and the host lifecycle, so loadAd runs when the sheet opens or resumes while
 * shown, and removeListener runs when it hides or pauses while shown. The action callbacks receive
 * whichever sticker the pager currently shows.
 */
package com.bratelio.sticker.moudle.main.mine

import app.ads2.AdConfig2
import app.analytics2.Analytics
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import com.dratetia.personal.R
import image.StickerImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import app.ad.viewmodel.AdViewModel
import app.ad.viewmodel.AdViewModelFactory
import app.mine.ad.ComposeAdBanner

/**
 * Hosts the sheet and runs its side effects. The default sheet state's confirmStateChange rejects
 * HalfExpanded, so the sheet only settles at Hidden or Expanded. The default ad view model is
 * built from the ad info for "spb1", the same id the banner in Content uses. Callers that want to
 * open the sheet on a chosen page pass in their own sheet and pager states.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalPagerApi::class)
@Composable
fun StickerPreviewBottomSheet(
    modalBottomSheetState: ModalBottomSheetState = rememberModalBottomSheetState(
        ModalBottomSheetValue.Hidden,
        confirmStateChange = { it != ModalBottomSheetValue.HalfExpanded }
    ),
    pagerState: PagerState = rememberPagerState(),
    action: PreviewAction = PreviewAction.DOWNLOAD,
    previeStickers: List<PreviewSticker> = ArrayList(),
    stickerPreviewViewModel: AdViewModel = viewModel(
        factory = AdViewModelFactory(AdConfig2.getAdInfo("spb1"))
    ),
    onDiy: ((sticker: PreviewSticker) -> Unit)? = null,
    onMake: ((sticker: PreviewSticker) -> Unit)? = null,
    onAdd: ((sticker: PreviewSticker) -> Unit)? = null,
    content: @Composable (() -> Unit)
) {
    // Read here so the DisposableEffect below can be keyed on it; a different owner disposes the
    // old observer and registers a new one.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Held at this level so the pager-following LaunchedEffect below and the thumbnail row inside
    // Content act on one shared list state.
    val thumbnailListState = rememberLazyListState()

    // Keyed on pagerState, so it restarts if the caller supplies a new pager. distinctUntilChanged
    // passes on only real page changes; for example, swiping from page 2 to page 3 emits 3 once,
    // and the thumbnail row animates so item 3 becomes its first visible item.
    LaunchedEffect(pagerState) {
        // Collect from the pager state a snapshotFlow reading the currentPage
        snapshotFlow { pagerState.currentPage }.distinctUntilChanged().collect { page ->
            thumbnailListState.animateScrollToItem(page)
        }
    }
    // Re-runs each time the sheet's settled value changes, not during its animation. Opening
    // (Hidden to Expanded) logs "Open" and loads an ad. Hiding removes the listener, and so does
    // the first composition, since the sheet starts Hidden.
    LaunchedEffect(modalBottomSheetState.currentValue) {
        if (!modalBottomSheetState.isVisible) {
            stickerPreviewViewModel.removeListener()
        } else {
            Analytics.logEvent("StickerPreview", "Open")
            stickerPreviewViewModel.loadAd()
        }
    }

    // The observer does nothing while the sheet is hidden, so pausing or resuming the host screen
    // with the sheet closed never touches the ad view model.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (modalBottomSheetState.isVisible) {
                when (event) {
                    Lifecycle.Event.ON_RESUME -> stickerPreviewViewModel.loadAd()
                    Lifecycle.Event.ON_PAUSE -> stickerPreviewViewModel.removeListener()
                    else -> {}
                }
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)
        // Unregisters the observer when the effect leaves composition or the owner changes, so an
        // observer never stays on a lifecycle this composable no longer uses.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    ModalBottomSheetLayout(
        sheetState = modalBottomSheetState,
        modifier = Modifier,
        sheetShape = RoundedCornerShape(16.dp, 16.dp, 0.dp, 0.dp),
        sheetContent = {
            Content(
                sheetState = modalBottomSheetState,
                stickers = previeStickers,
                pagerState, stickerPreviewViewModel, action, onDiy, onMake, onAdd,
                thumbnailListState
            )
        }
    ) {
        // The screen behind the sheet, drawn whether the sheet is open or not.
        content()
    }
}

/**
 * Lays out, top to bottom, the toolbar, the square pager, the ad banner, the action button and the
 * thumbnail row.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalPagerApi::class)
@Composable
private fun Content(
    sheetState: ModalBottomSheetState,
    stickers: List<PreviewSticker>,
    pagerState: PagerState,
    stickerPreviewViewModel: AdViewModel,
    action: PreviewAction,
    onDiy: ((sticker: PreviewSticker) -> Unit)?,
    onMake: ((sticker: PreviewSticker) -> Unit)?,
    onAdd: ((sticker: PreviewSticker) -> Unit)?,
    thumbnailListState: LazyListState,
) {
    // Bound to this composable's composition; the Close button and thumbnail taps use it to run
    // suspending sheet and pager calls.
    val scope = rememberCoroutineScope()
    // fillMaxHeight(0.9f) caps the sheet at 90% of the height it is given, and the 1dp minimum
    // keeps the box from measuring at zero height.
    Box(
        modifier = Modifier
            .defaultMinSize(minHeight = 1.dp)
            .fillMaxHeight(0.9f)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(alignment = Alignment.TopCenter),
            verticalArrangement = Arrangement.Top
        ) {
            Toolbar(scope, sheetState)
            // top image large
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
            ) {
                // One page per sticker, so an empty list gives a pager with no pages.
                HorizontalPager(
                    count = stickers.size,
                    state = pagerState
                ) { page ->
                    StickerImage(
                        uri = stickers[page].getUri(),
                        modifier = Modifier
                            .fillMaxSize()
                    )
                }
            }

            // Uses the same "spb1" id as the default ad view model built in
            // StickerPreviewBottomSheet.
            ComposeAdBanner(
                pid = "spb1",
                adViewModel = stickerPreviewViewModel,
                skipLifecycle = false
            )

            // The page index is clamped so a stale page never reads past the list
            val currentSticker = if (stickers.isEmpty()) {
                null
            } else {
                // For example, if the list shrinks from 5 stickers to 3 while currentPage is still
                // 4, coerceIn(0, 2) picks index 2.
                stickers[pagerState.currentPage.coerceIn(0, stickers.size - 1)]
            }
            // A null sticker, which happens only for an empty list, makes every button's click do
            // nothing.
            ActionButton(
                action, currentSticker, onDiy, onMake, onAdd
            )

            // Shares thumbnailListState with the LaunchedEffect in StickerPreviewBottomSheet,
            // which scrolls this row when the page changes.
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                state = thumbnailListState,
                contentPadding = PaddingValues(start = 8.dp, end = 8.dp),
            ) {
                // The index i drives both the image shown and the page a tap jumps to.
                itemsIndexed(stickers) { i, _ ->
                   StickerRowItem(
                       modifier = Modifier
                           .padding(start = 8.dp, end = 8.dp, top = 8.dp, bottom = 8.dp)
                           .size(50.dp)
                           .graphicsLayer {
                              // With both scales at 1, thumbnails are drawn at their normal size.
                              scaleX = 1f
                              scaleY = 1f
                              // With fraction 1, lerp gives 0.5 + (1 - 0.5) * 1 = 1, so every
                              // thumbnail is fully opaque, whether or not it is the current page.
                              alpha = lerp(
                                  start = 0.5f,
                                  stop = 1f,
                                  fraction = 1f
                              )
                          }
                           .clickable (
                                   indication = rememberRipple(false),
                                   interactionSource = MutableInteractionSource()
                           ){
                               scope.launch{
                                   // Jumps without animation. The resulting page change then
                                   // triggers the pager-following LaunchedEffect, which animates
                                   // this row to item i.
                                   pagerState.scrollToPage(i)
                               }
                           },
                       uri = stickers[i].getUri(),
                       width = 100,
                       height = 100,

                   )
                }
            }
        }
    }
}

/**
 * Header bar with a centered title and a Close button at its end edge.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun Toolbar(
    scope: CoroutineScope,
    sheetState: ModalBottomSheetState
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFF2F2F2))
            .height(40.dp),
    ) {
        Text(
            stringResource(R.string.main_stickers),
            modifier = Modifier
                .align(alignment = Alignment.Center),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )

        TextButton(
            onClick = {
                scope.launch {
                    // The event is logged before hide suspends. When the sheet settles at Hidden,
                    // the visibility LaunchedEffect in StickerPreviewBottomSheet removes the ad
                    // listener.
                    Analytics.logEvent("StickerPreview", "Close")
                    sheetState.hide()
                }
            },
            modifier = Modifier
                .align(alignment = Alignment.CenterEnd)
        ) {
            Text(
                text = "Close",
            )
        }
    }
}

@Composable
private fun StickerRowItem(
    modifier: Modifier = Modifier,
    uri: Uri,
    width: Int,
    height: Int
) {
    val density = LocalDensity.current
    // drawRoundRect takes pixels, so 6dp is converted with the current density; at a density of
    // 2.0 this gives 12px.
    val cornerSizePx: Float = with(density) { (6.dp).toPx() }
    // A rectangular card leaves the rounded corners to the outline drawn over the image.
    Card(
        modifier = modifier
            .fillMaxSize(),
        shape = RectangleShape,
    ) {
        StickerImage(
            uri = uri,
            modifier = Modifier
                .fillMaxSize()
                .drawWithContent {
                    drawContent()
                    // The outline is drawn after the image so it sits on top. It takes the drawn
                    // area's own size, so it matches the item's bounds at any density.
                    drawRoundRect(
                        color = Color.Black,
                        size = Size(size.width, size.height),
                        cornerRadius = CornerRadius(x = cornerSizePx, y = cornerSizePx),
                        style = Stroke(width = 1f)
                    )
                },
        )
    }
}

/**
 * Shows one button chosen by action. Each button calls its callback with the current sticker and
 * logs a click, but only when a sticker exists. DIY calls onDiy, CREATE calls onMake, and both
 * UN_ACTIVE and DOWNLOAD call onAdd.
 */
@Composable
private fun ActionButton(
    action: PreviewAction,
    stickerItem: PreviewSticker?,
    onDiy: ((sticker: PreviewSticker) -> Unit)?,
    onMake: ((sticker: PreviewSticker) -> Unit)?,
    onAdd: ((sticker: PreviewSticker) -> Unit)?
) {
    // Loaded and animated on every call whatever the action is. Only the DIY branch draws it,
    // looping forever.
    val diyIconComposition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.meme_icon))
    val diyIconProgress by animateLottieCompositionAsState(
        diyIconComposition,
        isPlaying = true,
        iterations = LottieConstants.IterateForever
    )
    // Any action value without a branch below renders no button.
    when (action) {
        PreviewAction.DIY -> {
            Button(
                onClick = {
                    stickerItem?.let { sticker ->
                        onDiy?.invoke(sticker)
                        // Logged even when onDiy is null, because only the invoke is null-guarded;
                        // for example, a non-null sticker with no onDiy still records the click.
                        Analytics.logEvent("Mine", "Sticker", "Preview", "DIY", "Click")
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(1.dp, 1.dp)
                    .padding(15.dp, 10.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.progress_btn_blue)),
                contentPadding = PaddingValues(0.dp)
            ) {
                // A full-width box lets the Row sit centred across the whole button rather than at
                // its start.
                Box(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Row(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon gets a 50dp by 40dp slot, with 3dp padding inside it.
                        LottieAnimation(
                            diyIconComposition,
                            diyIconProgress,
                            modifier = Modifier
                                .size(50.dp, 40.dp)
                                .padding(3.dp)
                        )
                        Text(
                            "DIY",
                            fontSize = 14.sp,
                            color = Color.White,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
        // onMake is called for the current sticker, and the click is logged as "Make".
        PreviewAction.CREATE -> {
            Button(
                onClick = {
                    stickerItem?.let { sticker ->
                        onMake?.invoke(sticker)
                        Analytics.logEvent("Mine", "Sticker", "Preview", "Make", "Click")
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(1.dp, 1.dp)
                    .padding(15.dp, 10.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.progress_btn_green)),
                contentPadding = PaddingValues(0.dp)
            ) {
                Text(
                    "Make"
                )
            }
        }
        // UN_ACTIVE calls onAdd and logs the same "Add" event as DOWNLOAD; only the label differs.
        PreviewAction.UN_ACTIVE -> {
            Button(
                onClick = {
                    stickerItem?.let { sticker ->
                        onAdd?.invoke(sticker)
                        Analytics.logEvent("Mine", "Sticker", "Preview", "Add", "Click")
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(1.dp, 1.dp)
                    .padding(15.dp, 10.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.progress_btn_green)),
                contentPadding = PaddingValues(0.dp)
            ) {
                Text(
                    "Add"
                )
            }
        }
        // Shares onAdd and the "Add" analytics event with UN_ACTIVE, so analytics cannot tell a
        // Download tap from an Add tap.
        PreviewAction.DOWNLOAD -> {
            Button(
                onClick = {
                    stickerItem?.let { sticker ->
                        onAdd?.invoke(sticker)
                        Analytics.logEvent("Mine", "Sticker", "Preview", "Add", "Click")
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(1.dp, 1.dp)
                    .padding(15.dp, 10.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.progress_btn_green)),
                contentPadding = PaddingValues(0.dp)
            ) {
                Text(
                    "Download"
                )
            }
        }
        else -> {

        }
    }

}
