package com.bratelio.sticker.moudle.main.mine.v3.child.pack.photo

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The "from gallery" list of the mine page: the gallery albums that can become a sticker pack. */
object PhotoAlbumComposables {

    /** A gallery album (MediaStore bucket) with its newest image as cover. */
    class Album(val id: String, val name: String, val cover: Uri)

    /** Albums of 3 to 30 images, newest first; a tap opens the album as a pack ([portal] goes along). */
    @OptIn(ExperimentalGlideComposeApi::class)
    @Composable
    fun photoAlbumList(modifier: Modifier, portal: String?) {
        val context = LocalContext.current
        var albums by remember { mutableStateOf(emptyList<Album>()) }
        LaunchedEffect(Unit) {
            albums = withContext(Dispatchers.IO) { loadAlbums(context) }
        }
        LazyColumn(modifier.fillMaxSize()) {
            items(albums, key = { it.id }) { album ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable { openAlbum(context, album.id, portal) }
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    GlideImage(
                        model = album.cover,
                        contentDescription = null,
                        modifier = Modifier.size(56.dp),
                        contentScale = ContentScale.Crop
                    )
                    Text(album.name, Modifier.padding(start = 12.dp))
                }
            }
        }
    }

    /**
     * Opens the album as a pack page: AlbumPackDetailPageActivity.start(context, id, portal) does
     * the same. That page is still on the build's left-out list, so it is named here, not linked.
     */
    private fun openAlbum(context: Context, id: String, portal: String?) {
        val intent = Intent().setClassName(context, "com.bratelio.sticker.moudle.main.mine.v3.child.pack.photo.AlbumPackDetailPageActivity")
        intent.putExtra("portal", portal)
        intent.putExtra("id", id)
        context.startActivity(intent)
    }

    private fun loadAlbums(context: Context): List<Album> {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        )
        val counts = LinkedHashMap<String, Int>()
        val albums = LinkedHashMap<String, Album>()
        context.contentResolver.query(
            uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc"
        )?.use { c ->
            while (c.moveToNext()) {
                val bucketId = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)) ?: continue
                counts[bucketId] = (counts[bucketId] ?: 0) + 1
                if (bucketId !in albums) {
                    val name = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)) ?: ""
                    val id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                    albums[bucketId] = Album(bucketId, name, ContentUris.withAppendedId(uri, id))
                }
            }
        }
        return albums.values.filter { (counts[it.id] ?: 0) in 3..30 }
    }
}
