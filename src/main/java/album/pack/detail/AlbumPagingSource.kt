/*
 * Loads the device's image folders (buckets) holding 3 to 30 images from MediaStore,
 * newest-modified first, as a single PagingSource page. On Android 11 and later, the grouping,
 * count filter and sort go in a query Bundle. Older versions get the same grouping by packing it
 * into the selection string. Rows whose name or id can't be read are skipped, and any other
 * failure is logged and returned as a load error.
 */
package album.pack.detail

import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.paging.PagingSource
import androidx.paging.PagingState
import core.AppContext
import log.Logger2

class AlbumPagingSource : PagingSource<Int, AlbumBucket>() {

    /**
     * With no refresh key, a refresh reloads the full list, which is fine because load ignores
     * keys anyway.
     */
    override fun getRefreshKey(state: PagingState<Int, AlbumBucket>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, AlbumBucket> {
        return try {
            val projection = arrayOf(
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
            )
            // The unbalanced parentheses fit inside the ones placed around a selection, so the
            // query becomes WHERE (1) GROUP BY bucket HAVING (COUNT(*) >= 3 AND COUNT(*) <= 30).
            // Both limits are inclusive: a folder of 2 images is dropped, 30 is kept, 31 is
            // dropped.
            val selection = "1) group by ${MediaStore.Images.Media.BUCKET_ID} HAVING (COUNT(*) >= 3 AND COUNT(*) <= 30"
            val sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc"
            val cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val queryArgs = Bundle()
                queryArgs.putString("android:query-arg-sql-group-by", MediaStore.Images.Media.BUCKET_ID)
                queryArgs.putString("android:query-arg-sql-having", "COUNT(*) >= 3 AND COUNT(*) <= 30")
                queryArgs.putStringArray("android:query-arg-sort-columns", arrayOf(MediaStore.Images.Media.DATE_MODIFIED))
                queryArgs.putInt("android:query-arg-sort-direction", 1)
                AppContext.getContext().contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    queryArgs,
                    null,
                )
            } else {
                AppContext.getContext().contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    null,
                    sortOrder,
                )
            }
            val result = ArrayList<AlbumBucket>()
            cursor?.use {
                while (cursor.moveToNext()) {
                    // A row with a null name or id throws at !!, and runCatching skips that row
                    // without ending the loop.
                    runCatching {
                        val nameColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                        val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)
                        val name = cursor.getString(nameColumn)
                        val bucketId = cursor.getString(idColumn)
                        result.add(AlbumBucket(bucketId!!, name!!))
                    }
                }
            }
            // Null previous and next keys make this one page the whole list.
            return LoadResult.Page(result, null, null)
        } catch (e: Throwable) {
            Logger2.e("AlbumPagingSource", "load error", e)
            LoadResult.Error(e)
        }
    }

    override val jumpingSupported: Boolean get() = true

    companion object
}
