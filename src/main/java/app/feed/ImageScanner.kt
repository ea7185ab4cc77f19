/*
 * Pages device images from MediaStore by offset, newest modified first, optionally limited to one
 * bucket display name. load runs queryImages on the IO dispatcher. It puts a synthetic take-photo
 * entry at the top of the first page and computes the next offset. queryImages filters by MIME
 * type and uses Bundle query arguments on API 30 and later, or a LIMIT/OFFSET clause appended to
 * the sort order on earlier versions. Rows that fail to read are dropped, but they still count
 * toward deciding whether the end was reached.
 */
package app.feed

import android.content.ContentResolver
import android.content.ContentUris
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.paging.PagingState
import app.mediafile.ReadyState
import core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import log.Logger2

/**
 * pageSize is both the query limit and the step between page offsets.
 */
class ImageScanner(private val pageSize: Int, val bucket: String?) : ReadyState<Int, ScannerImageData>() {
    override val jumpingSupported: Boolean
        get() = true

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ScannerImageData> {
        // A null key is the first load, which reads from offset 0.
        val offset = params.key ?: 0
        val shouldIncludeTakePhoto = offset == 0

        // The take-photo entry is made only for offset 0, so it appears once, at the very top.
        val takePhotoItem = if (shouldIncludeTakePhoto) createTakePhotoItem() else null

        return try {
            val (mediaData, hasEnd) = withContext(Dispatchers.IO) {
                queryImages(pageSize, offset, bucket)
            }

            // The contains check stops a second copy being inserted if the result already holds an
            // equal item.
            if (takePhotoItem != null && !mediaData.contains(takePhotoItem)) {
                mediaData.add(0, takePhotoItem)
            }

            // Offsets count query rows only, not the take-photo entry. With pageSize 30 the keys
            // run 0, 30, 60 and stop once a page is short. No previous key is given.
            val nextKey = if (hasEnd) null else pageSize + offset
            Logger2.log("ImageScanner", "position $offset data=${mediaData.map { it.uri }}")
            LoadResult.Page(mediaData, null, nextKey)
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    /**
     * Refresh always restarts from offset 0, so the take-photo entry is shown again.
     */
    override fun getRefreshKey(state: PagingState<Int, ScannerImageData>): Int? = 0

    private fun createTakePhotoItem(): ScannerImageData {
        // Placeholder entry with id and sizes of -1, an empty Uri and the path "TakePhoto".
        return ScannerImageData(-1, Uri.EMPTY, "TakePhoto", -1, -1)
    }

    private fun queryImages(
        limit: Int,
        offset: Int,
        bucket: String?
    ): Pair<ArrayList<ScannerImageData>, Boolean> {
        val mediaData = arrayListOf<ScannerImageData>()
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.DATA
        )

        // A blank bucket is treated like null: no bucket condition is added.
        val hasBucket = !bucket.isNullOrBlank()
        // The bucket value comes first to match the BUCKET_DISPLAY_NAME placeholder at the start
        // of the selection.
        val selectionArgs = if (hasBucket) {
            arrayOf(bucket, "image/jpeg", "image/jpg", "image/png", "image/webp", "image/gif")
        } else {
            arrayOf("image/jpeg", "image/jpg", "image/png", "image/webp", "image/gif")
        }

        val selectionBase = if (hasBucket) {
            "${MediaStore.Images.Media.BUCKET_DISPLAY_NAME} = ? AND "
        } else {
            ""
        }
        val selection =
            "$selectionBase(${MediaStore.Images.Media.MIME_TYPE} = ? OR ${MediaStore.Images.Media.MIME_TYPE} = ? OR ${MediaStore.Images.Media.MIME_TYPE} = ? OR ${MediaStore.Images.Media.MIME_TYPE} = ? OR ${MediaStore.Images.Media.MIME_TYPE} = ? OR ${MediaStore.Images.Media.MIME_TYPE} = ?)"

        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // API 30 (R) and later pass the limit and offset as Bundle arguments. Earlier versions
        // append them to the sort-order string. Both paths sort by DATE_MODIFIED, descending.
        val cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val queryArgs = Bundle()
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
            queryArgs.putStringArray(
                ContentResolver.QUERY_ARG_SORT_COLUMNS,
                arrayOf(MediaStore.Images.Media.DATE_MODIFIED)
            )
            queryArgs.putInt(
                ContentResolver.QUERY_ARG_SORT_DIRECTION,
                ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
            )
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit)
            queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset)
            // The query may return null. The cursor?.use below then skips reading and yields an
            // empty page.
            AppContext.getContext().contentResolver.query(collection, projection, queryArgs, null)
        } else {
            AppContext.getContext().contentResolver.query(
                collection,
                projection,
                selection,
                selectionArgs,
                "${MediaStore.Images.Media.DATE_MODIFIED} desc limit $limit offset $offset"
            )
        }

        // rawSize counts every row, including rows that fail to read, so end detection reflects
        // rows returned rather than rows kept.
        var rawSize = 0
        cursor?.use {
            while (it.moveToNext()) {
                rawSize++
                runCatching {
                    val id = it.getLong(it.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                    val contentUri = ContentUris.withAppendedId(collection, id)
                    val width = it.getInt(it.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH))
                    val height = it.getInt(it.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT))
                    val data = it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                    mediaData.add(
                        ScannerImageData(
                            id,
                            uri = contentUri,
                            path = data!!,
                            width = width,
                            height = height
                        )
                    )
                }
            }
        }

        Logger2.log("ImageScanner", "fetch: begin filter $mediaData")
        // With a limit of 30, a 12-row result marks the end. A full 30 rows does not, even if
        // nothing remains; the next page then returns 0 rows and ends.
        val hasEnd = rawSize < limit
        return Pair(ArrayList(mediaData), hasEnd)
    }

    private val zoomOutFactors: DoubleArray by lazy {
        doubleArrayOf(1.0, 0.7)
    }

    private val zoomInFactors: DoubleArray by lazy {
        doubleArrayOf(1.0, 1.3)
    }

    companion object
}
