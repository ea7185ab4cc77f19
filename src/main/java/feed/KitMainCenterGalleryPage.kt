/*
 * Shows the gallery tab from a permission state. That state starts as createGalleryRoute's value
 * and is replaced by each value the view model's events flow emits, and it decides between a
 * prompt screen and the paged grid. The grid reads pagedItems as lazy paging items. Ad entries get
 * a full row and every other entry gets one of three columns. Taps go to the fragment's camera, to
 * the selection callback and then to openCrop. An ad row starts its ad load through AdManager the
 * first time it updates and draws the ad into a FrameLayout once it arrives.
 */
package feed

import android.view.View
import android.widget.FrameLayout
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.paging.compose.collectAsLazyPagingItems
import ads.listener.AdListener2
import ads.manager.AdManager
import ads.model.AdInfo
import ads.model.AdWrapper
import app.ads2.AdRenderer
import app.feed.FeedItem
import app.feed.GalleryPagingViewModel
import app.feed.ScannerImageData
import app.sticker.item.AdItem
import app.tools.ToolsAdMaker
import coil.compose.AsyncImage
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.kit.KitMainCenterGalleryFragment
import com.bratelio.sticker.utils.CropUtils
import webp.WebpChecker

/**
 * The kit center's gallery tab: asks for gallery access until it is granted, then shows the
 * camera tile and the device's pictures three to a row (with the feed's ad rows between them).
 * A picture goes to the crop screen, whose result the fragment handles.
 */
@Composable
fun kitMainCenterGalleryPage(
    fragment: KitMainCenterGalleryFragment,
    activityResultCallback: (portal: String, requestFlag: Boolean) -> Unit,
    viewModel: GalleryPagingViewModel,
    onItemSelected: (ScannerImageData) -> Unit,
) {
    // remember keeps the first route across recompositions, and only the events collector below
    // replaces it; each new value recomposes the page so the grant check runs again.
    var permission by remember { mutableStateOf(viewModel.createGalleryRoute()) }
    // Keyed on the view model, so collecting restarts only when a different view model is passed
    // in, and it is cancelled when the page leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { permission = it }
    }
    // Until every permission is granted the grid is never built, so pagedItems is not collected at
    // all.
    if (!permission.isGrantedAll) {
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text(text = stringResource(R.string.your_photos), color = Color.Black)
            // The button only calls activityResultCallback with the "MakeList" portal and false;
            // any new permission state arrives later through the events flow above.
            Button(
                modifier = Modifier.padding(top = 16.dp),
                onClick = { activityResultCallback("MakeList", false) },
            ) {
                Text(text = stringResource(R.string.gallery))
            }
        }
        // Returning here skips the grid for this composition; the next permission value recomposes
        // and checks again.
        return
    }

    val items = viewModel.pagedItems.collectAsLazyPagingItems()
    // Three fixed columns with 8 dp outer padding and 6 dp gaps, so each square cell is a third of
    // the width left after padding and the two gaps.
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // span uses peek, which reads an entry without triggering a page load; an AdItem spans
        // maxLineSpan (all three columns), and anything else, including a slot not loaded yet,
        // takes one column.
        items(
            count = items.itemCount,
            span = { index -> GridItemSpan(if (items.peek(index)?.item is AdItem) maxLineSpan else 1) },
        ) { index ->
            val feedItem: FeedItem = items[index] ?: return@items
            // A null slot draws nothing, while the items[index] read lets Paging load around that
            // index. An entry whose path is the literal "TakePhoto" is the camera tile, any other
            // ScannerImageData is a picture, and other item kinds draw nothing.
            when (val item = feedItem.item) {
                is AdItem -> GalleryAdCell(item)
                is ScannerImageData -> if (item.path == "TakePhoto") {
                    // The camera tile only asks the fragment to open the camera; onItemSelected is
                    // not called for it.
                    CameraCell { fragment.openCamera() }
                } else {
                    // On a tap the selection is reported first, then the crop screen is opened.
                    PictureCell(item) {
                        onItemSelected(item)
                        openCrop(fragment, item)
                    }
                }
            }
        }
    }
}

/** Sends a picture to the crop screen; photos (not stickers) may have their subject cut out. */
private fun openCrop(fragment: KitMainCenterGalleryFragment, item: ScannerImageData) {
    // With no context nothing happens, not even the preload below.
    val context = fragment.context ?: return
    // The tools ad preload is started before the crop screen is opened.
    ToolsAdMaker.TOOLS_PRELOADER.preload()
    // needSegment is true only when both WebpChecker checks return false for the uri; if either
    // one matches, the picture goes to crop without subject cutting.
    val needSegment = !WebpChecker.isAnimatedImage(context, item.uri) && !WebpChecker.isStaticImage(context, item.uri)
    // When createCropInCache returns null no screen starts; it is started from the fragment so the
    // crop result comes back there.
    CropUtils.createCropInCache(item.uri, needSegment, "MakeList", "ngallery", 0)?.start(context, fragment)
}

/** The square, rounded, grey-backed cell of the gallery grid (camera and pictures alike). */
private fun Modifier.galleryCell(onClick: () -> Unit) =
    fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(8.dp)).background(Color(0xFFF2F3F4)).clickable(onClick = onClick)

/**
 * The camera tile is the shared square cell with the camera icon centred, and the icon has no
 * content description.
 */
@Composable
private fun CameraCell(onClick: () -> Unit) {
    Box(
        modifier = Modifier.galleryCell(onClick),
        contentAlignment = Alignment.Center,
    ) {
        Image(painter = painterResource(R.drawable.ic_shadow_camera), contentDescription = null)
    }
}

/**
 * A picture tile in which Coil loads the uri asynchronously and crops it to fill the square cell.
 */
@Composable
private fun PictureCell(item: ScannerImageData, onClick: () -> Unit) {
    AsyncImage(
        model = item.uri,
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = Modifier.galleryCell(onClick),
    )
}

/** An ad row: loads the item's ad once and renders it into a plain view container. */
@Composable
private fun GalleryAdCell(item: AdItem) {
    // Captured during composition so the ad callbacks below inflate and render with this context.
    val context = LocalContext.current
    // factory makes the FrameLayout once, and update runs after that and on later recompositions.
    // The item's loading flags decide on each run whether to render the loaded ad, start a load,
    // or wait for a pending one.
    AndroidView(
        modifier = Modifier.fillMaxWidth(),
        factory = { FrameLayout(it) },
        update = { container ->
            val adInfo = item.data as AdInfo
            val pid = adInfo.pid
            if (item.finishAdLoading()) {
                // Clearing first keeps a repeat update from stacking a second ad view in the
                // container.
                container.removeAllViews()
                AdRenderer.renderInto(context, container, View.inflate(context, R.layout.layout_native_ad, null), item.adInstance, pid)
            } else if (!item.isAdLoading()) {
                // Marked before the request, so an update that runs while the load is pending
                // starts no second load.
                item.startAdLoading()
                AdManager.getInstance().loadAdWithCallback(adInfo, object : AdListener2 {
                    override fun onAdLoaded(info: AdInfo?, ad: AdWrapper, preload: Boolean) {
                        // Only an ad whose pid matches this item's ad info is rendered; any other
                        // callback is ignored.
                        if (info == null || info.pid != pid) return
                        // Stored on the item so the finished branch above can render the same ad
                        // when update runs again.
                        item.setAdInstance(ad)
                        // post runs the render on the container's UI thread, whatever thread the
                        // listener is called on.
                        container.post {
                            container.removeAllViews()
                            AdRenderer.renderInto(context, container, View.inflate(context, R.layout.layout_native_ad, null), ad, pid)
                        }
                    }
                })
            }
        },
    )
}
