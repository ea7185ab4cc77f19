/*
 * Loads image rows from MediaStore and also exposes a paged stream of album buckets.
 * loadImagesByBucket queries JPEG, "image/jpg", PNG and WebP images, optionally limited to one
 * bucket, newest modified first, and returns at most 30 of them. Each result is cached per bucket
 * id in memory for as long as the ViewModel lives. pagingFlow builds pages of AlbumBucket from
 * AlbumPagingSource and is cached in viewModelScope, so every collector shares the loaded pages.
 * The two paths share no state.
 */
package album.pack.detail

import android.content.ContentResolver
import android.content.ContentUris
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import core.AppContext
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.cachedIn

class ImageScannerViewModel : ViewModel() {
    /**
     * Keyed by bucket id, where a blank id means all buckets. Entries are never evicted or
     * refreshed, so images added after the first load of a bucket are not seen.
     */
    private val bucketCache = mutableMapOf<String, List<ScannerImageData>>()
    fun loadImagesByBucket(bucketId: String): List<ScannerImageData> {
        return bucketCache[bucketId] ?: run {
            val list = mutableListOf<ScannerImageData>()
            val projection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.DATA
            )
            val mime = arrayOf("image/jpeg", "image/jpg", "image/png", "image/webp")
            // The argument order must match the placeholders: the bucket id comes first, then the
            // four MIME values. For example, "123" gives
            // ["123","image/jpeg","image/jpg","image/png","image/webp"], and a blank id gives only
            // the four MIME values.
            val selectArgs = if (bucketId.isBlank()) mime else arrayOf(bucketId, *mime)
            val selection = StringBuilder().apply {
                if (bucketId.isNotBlank()) {
                    append("${MediaStore.Images.Media.BUCKET_ID} = ? AND ")
                }
                // There are four MIME placeholders to match the four entries of mime, so adding a
                // type needs both a new entry and a new placeholder.
                append("(${MediaStore.Images.Media.MIME_TYPE} = ? OR ")
                append("${MediaStore.Images.Media.MIME_TYPE} = ? OR ")
                append("${MediaStore.Images.Media.MIME_TYPE} = ? OR ")
                append("${MediaStore.Images.Media.MIME_TYPE} = ?)")
            }.toString()

            // Only the first page is read, meaning the 30 most recently modified images, because
            // the offset never changes.
            val offset = 0
            val limit = 30
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            // On Android 11 and above, the sort, limit and offset go in the query-argument Bundle.
            // Older versions append them to the sort-order string.
            val cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val queryArgs = Bundle().apply {
                    putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                    putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectArgs)
                    putStringArray(
                        ContentResolver.QUERY_ARG_SORT_COLUMNS,
                        arrayOf(MediaStore.Images.Media.DATE_MODIFIED)
                    )
                    putInt(
                        ContentResolver.QUERY_ARG_SORT_DIRECTION,
                        ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
                    )
                    putInt(ContentResolver.QUERY_ARG_LIMIT, limit)
                    putInt(ContentResolver.QUERY_ARG_OFFSET, offset)
                }
                AppContext.getContext().contentResolver.query(
                    uri,
                    projection,
                    queryArgs,
                    null
                )
            } else {
                AppContext.getContext().contentResolver.query(
                    uri,
                    projection,
                    selection,
                    selectArgs,
                    "${MediaStore.Images.Media.DATE_MODIFIED} desc limit $limit offset $offset"
                )
            }
            // use closes the cursor. A null cursor leaves the list empty, and that empty list is
            // still cached.
            cursor?.use {
                while (it.moveToNext()) {
                    val imageId = it.getLong(it.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                    val contentUri = ContentUris.withAppendedId(uri, imageId)
                    val width =
                        it.getInt(it.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH))
                    val height =
                        it.getInt(it.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT))
                    val path = it.getString(
                        it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    )!!
                    // Each item gets its own uniqueId from System.nanoTime at construction.
                    list.add(ScannerImageData(imageId, contentUri, path, width, height))
                }
            }
            bucketCache[bucketId] = list
            list
        }
    }

    private fun createPagingSource(): PagingSource<Int, AlbumBucket> {
        return AlbumPagingSource()
    }

    /**
     * Pager calls the factory again for each new PagingSource, so every refresh uses a fresh
     * AlbumPagingSource with pages of 20.
     */
    val pagingFlow = Pager(
        config = PagingConfig(pageSize = 20),
        pagingSourceFactory = { createPagingSource() }
    ).flow.cachedIn(viewModelScope)
}
