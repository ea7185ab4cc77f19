/*
 * Builds the album pack detail screen: a full-size list with the user header, photo grid rows,
 * related packs and trailing items, with an add button and an ad banner laid over its bottom. The
 * list, pager and sheet states passed in are shared with the row renderers and the download
 * dialog. Photos and packs are read during composition, so the list rebuilds when they change.
 * Tapping add logs an analytics event tagged with portal, then opens the simulate dialog.
 */
package album.pack.detail

import app.analytics2.Analytics
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import app.mine.ad.ComposeAdBanner
import com.bratelio.sticker.pojo.OnlineStickerPack
import windowinsets.insetsLocal
import kotlinx.coroutines.CoroutineScope

class PackDetailContent(
    private val listState: LazyListState,
    private val photos: State<List<GalleryPhotoData>>,
    private val detailState: AlbumPackViewModel,
    private val scope: CoroutineScope,
    private val pagerState: PagerState,
    private val sheetState: ModalBottomSheetState,
    private val packs: State<List<OnlineStickerPack>>,
    private val activity: FragmentActivity?,
    private val portal: String,
) {

    @Composable
    fun content(paddingValues: PaddingValues) {
        // The Column is aligned over the bottom of the full-size list, so list content can scroll
        // beneath the button and banner.
        Box(
            modifier = Modifier
                .background(Color.White)
                .padding(paddingValues)
                .fillMaxSize()
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
            ) {
                buildLazyColumn()
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
            ) {
                AddButton(
                    modifier = Modifier.padding(bottom = 12.dp),
                    onClick = {
                        onDownloadClick()
                    }
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .background(Color.White)
                        .padding(
                            bottom = with(LocalDensity.current) {
                                // The bottom inset is converted from pixels to dp with the current
                                // density, keeping the banner clear of that inset.
                                insetsLocal.current.insets().bottom().toDp()
                            }
                        )
                ) {
                    ComposeAdBanner(pid = "pdb1")
                }
            }

        }
    }

    private fun onDownloadClick() {
        Analytics.logEvent("PackDetail_Download_Click", hashMapOf("portal" to portal))
        // activity may be null; it is passed on unchanged along with the shared list state.
        openSimulateDialog(activity, detailState, scope, listState)
    }

    private fun LazyListScope.buildLazyColumn() {
        item {
            UserItemContent(photos).renderUserItem(this)
        }

        item(content = AlbumPackDetailComposables.albumPackLambda3)

        val photoList = photos.value
        var size = 0
        // For example, 7 photos give (7 + 2) / 3 = 3 rows, and 6 photos give 2.
        if (photoList.isNotEmpty()) {
            // three photos per row, rounded up
            size = (photoList.size + 2) / 3
        }
        items(size) {
            // Each row gets the total row count and its own index.
            PackPhotoGridItem(detailState, size, scope, pagerState, sheetState, photos).renderItem(this, it)
        }
        val headerList = packs.value
        // The related-packs heading and rows appear only when packs is non-empty.
        if (headerList.isNotEmpty()) {
            item(content = AlbumPackDetailComposables.albumPackLambda4)
            items(
                headerList.size, contentType = ListItemAccessor(headerList)
            ) {
                RelatedPackItems(headerList, activity).renderItem(this, it)
            }
        }

        // This item comes after every other one, whatever the photo and pack counts.
        item(content = AlbumPackDetailComposables.albumPackLambda5)
    }

}
