/*
 * Renders the gallery albums as a paged, scrolling column of rows, each with a cropped cover
 * thumbnail and the album name. Album pages come from the scanner view model's paging flow, while
 * each row scans its own album's images on the IO dispatcher to pick the cover, so a row can
 * appear before its picture.
 */
package com.bratelio.sticker.moudle.main.mine.v3.child.pack.photo

import album.pack.detail.ImageScannerViewModel
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The "from gallery" list of the mine page: the gallery albums that can become a sticker pack. */
object PhotoAlbumComposables {

    /**
     * Albums of 3 to 30 images (AlbumPagingSource through ImageScannerViewModel), each with its
     * newest image as cover; a tap opens the album as a pack ([portal] goes along).
     */
    @OptIn(ExperimentalGlideComposeApi::class)
    @Composable
    fun photoAlbumList(modifier: Modifier, portal: String?) {
        val context = LocalContext.current
        // Scoped to the nearest ViewModelStoreOwner, so the same scanner and its paging flow
        // survive recomposition.
        val scanner = viewModel<ImageScannerViewModel>()
        // Pages load on demand as the list reads items by index.
        val albums = scanner.pagingFlow.collectAsLazyPagingItems()
        LazyColumn(modifier.fillMaxSize()) {
            // Keying rows by album id keeps each row's produced cover with its album when pages
            // shift; ids must be unique, as duplicate keys make LazyColumn throw.
            items(albums.itemCount, key = albums.itemKey { it.id }) { index ->
                val album = albums[index] ?: return@items
                // Starts as null and reruns only when the album id changes; an album whose scan
                // finds no images keeps a null cover.
                val cover by produceState<Uri?>(null, album.id) {
                    value = withContext(Dispatchers.IO) { scanner.loadImagesByBucket(album.id).firstOrNull()?.uri }
                }
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable { AlbumPackDetailPageActivity.start(context, album.id, portal) }
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Crop fills the 56 dp square, cutting off whichever sides overflow.
                    GlideImage(
                        model = cover,
                        contentDescription = null,
                        modifier = Modifier.size(56.dp),
                        contentScale = ContentScale.Crop
                    )
                    Text(album.name, Modifier.padding(start = 12.dp))
                }
            }
        }
    }
}
