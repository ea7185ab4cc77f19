/*
 * Renders one row of a photo grid: each call lays out three square cells and fills them from the
 * shared photo list by row and column. Tapping a filled cell launches a coroutine on the supplied
 * scope that calls delayedScrollTo with the pager state, row, column and bottom-sheet state, while
 * taps on empty cells do nothing. Each rendered row also starts delayedPageScroll for the view
 * model and pack index when it enters composition.
 */
package album.pack.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PackPhotoGridItem(
    private val viewModel: AlbumPackViewModel,
    private val packIndex: Int,
    private val scope: CoroutineScope,
    private val listState: PagerState,
    private val sheetState: ModalBottomSheetState,
    private val photoState: State<List<GalleryPhotoData>>,
) {
    @OptIn(ExperimentalGlideComposeApi::class)
    @Composable
    fun renderItem(items: LazyItemScope, rowIndex: Int) {
        // Keyed on Unit, so the effect runs once each time this row enters composition, not on
        // every recomposition, and is cancelled when the row leaves.
        LaunchedEffect(Unit) {
            delayedPageScroll(viewModel, packIndex)
        }
        Row(
            modifier = Modifier
                .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 12.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(19.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each row shows up to three photos; missing cells stay empty.
            repeat(3) { i ->
                val photo = photoState.value.getOrNull(rowIndex * 3 + i)
                // The photo index is rowIndex * 3 + i, so row 2, column 1 reads photo 7. Weight 1
                // with aspect ratio 1 gives three equal squares, and a missing photo only changes
                // the background to transparent, so the row keeps its layout.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .aspectRatio(1f, false)
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (photo == null) Color.Transparent else Color(0xFFF7F7F7))
                        .clickable(true) {
                            // The click handler is attached to empty cells too; launchPreview
                            // returns early for those.
                            launchPreview(photo, scope, listState, rowIndex, i, sheetState)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    if (photo != null) {
                        GlideImage(
                            model = photo.uri,
                            contentDescription = "image description",
                            modifier = Modifier
                                .padding(12.dp)
                                .fillMaxSize()
                                .clip(RoundedCornerShape(6.dp)),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
            }
        }
    }

    /**
     * Receives the row and column separately rather than the flat photo index and hands both on
     * unchanged.
     */
    private fun launchPreview(
        photo: GalleryPhotoData?,
        scope: CoroutineScope,
        listState: PagerState,
        rowIndex: Int,
        cellIndex: Int,
        sheetState: ModalBottomSheetState
    ) {
        // A null photo marks an empty cell, so no coroutine is started.
        photo ?: return
        // The work runs on the passed scope, so cancelling that scope also cancels a pending
        // scroll.
        scope.launch {
            delayedScrollTo(listState, rowIndex, cellIndex, sheetState)
        }
    }
}
