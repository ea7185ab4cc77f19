/*
 * Supplies pages of image entries from the device media store to the Paging library. load reads
 * the offset from the page key, runs queryMediaFiles on the IO dispatcher, and wraps the result in
 * a page. The next key is the offset plus pageSize while full pages keep coming. queryMediaFiles
 * filters by five image MIME types and sorts newest-modified first. It passes the limit and offset
 * as Bundle arguments on Android R and later, and inside the sort-order string on older versions.
 * It keeps only rows whose file path still exists on disk.
 */
package gallery

import android.content.ContentResolver
import android.content.ContentUris
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.bratelio.sticker.utils.BitmapUtils
import core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import log.Logger2
import app.mediafile.MediaFile
import java.io.File

/// 分页加载源
class MediaFilePageSource(
    private val pageSize: Int, private val fromPosition: Int,
) : PagingSource<Int, MediaFileEntity>() {

    /**
     * Returning null makes every refresh start again from a null key, which load treats as offset
     * 0.
     */
    override fun getRefreshKey(state: PagingState<Int, MediaFileEntity>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MediaFileEntity> {
        // The first load has no key, so it starts at the top of the sorted results.
        val position = params.key ?: 0 //起始位置
        return try {
            // runCatching turns any query failure into null, and the !! then throws. The outer
            // catch therefore reports it as LoadResult.Error instead of an empty page.
            val data = withContext(Dispatchers.IO) {
                return@withContext kotlin.runCatching {
                    //分页加载本地图片
                    queryMediaFiles(pageSize, position, fromPosition)
                }.getOrNull()
            }!!
            // hasMore counts raw cursor rows, not kept entries. With pageSize 20 and offset 40,
            // reading 20 rows where 3 files are missing gives 17 items, but nextKey is still 60,
            // so the offsets stay aligned with the query.
            val (media, hasMore) = data
            //下一页的偏移量
            val nextKey = if (hasMore) (position + pageSize) else null
            Logger2.d(TAG,"position $position data=${media.map { it.mediaFile.uri }}")
            Logger2.d(TAG,"data size = ${media.size} fromPosition = $fromPosition")
            // prevKey is null, so paging only moves forward from the first page.
            LoadResult.Page(
                data = media, prevKey = null, nextKey = nextKey
            )
        } catch (e: Throwable) {
            Logger2.e(TAG, "load error", e)
            LoadResult.Error(e)
        }
    }

    /**
     * Returns the entries it built, plus whether the cursor returned at least pageSize rows.
     */
    private fun queryMediaFiles(
        pageSize: Int, position: Int, fromPosition: Int
    ): Pair<List<MediaFileEntity>, Boolean> {
        val list = mutableListOf<MediaFileEntity>()
        // Counts every row the cursor yields, including rows dropped later, so the caller's offset
        // arithmetic matches the database.
        var count = 0
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.MIME_TYPE
        )
        // 只查询图片（JPEG、PNG、WebP、GIF）
        val imageMimeTypes = arrayOf(
            "image/jpeg", "image/jpg", "image/png", "image/webp", "image/gif"
        )
        // On R and later the selection, sort, limit and offset go in a query Bundle. Older
        // versions get the same filter and ordering through the legacy query signature.
        val cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val queryArgs = Bundle().apply {
                // Five placeholders, one per entry in imageMimeTypes; the two must stay the same
                // length.
                putString(
                    ContentResolver.QUERY_ARG_SQL_SELECTION,
                    "(" +
                            "${MediaStore.Files.FileColumns.MIME_TYPE} = ? OR " +
                            "${MediaStore.Files.FileColumns.MIME_TYPE} = ? OR " +
                            "${MediaStore.Files.FileColumns.MIME_TYPE} = ? OR " +
                            "${MediaStore.Files.FileColumns.MIME_TYPE} = ? OR " +
                            "${MediaStore.Files.FileColumns.MIME_TYPE} = ?" +
                            ")"
                )
                putStringArray(
                    ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, imageMimeTypes
                )
                putStringArray(
                    ContentResolver.QUERY_ARG_SORT_COLUMNS,
                    arrayOf(MediaStore.Files.FileColumns.DATE_MODIFIED) // 按修改时间降序
                )
                putInt(
                    ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
                )
                // LIMIT and OFFSET are applied by the provider. For example, pageSize 20 and
                // position 40 return rows 41 to 60.
                putInt(ContentResolver.QUERY_ARG_LIMIT, pageSize)
                putInt(ContentResolver.QUERY_ARG_OFFSET, position)
            }
            AppContext.get().contentResolver.query(
                MediaStore.Files.getContentUri("external"),
                projection,
                queryArgs,
                null
            )
        } else {
            // Before R, the limit and offset are appended to the sort-order string. pageSize and
            // position are Ints, so only digits are interpolated.
            AppContext.get().contentResolver.query(
                MediaStore.Files.getContentUri("external"),
                projection,
                "(mime_type = ? OR mime_type = ? OR mime_type = ? OR mime_type = ? OR mime_type = ?)", // MIME_TYPE 条件
                imageMimeTypes,
                "date_modified desc limit $pageSize offset $position"
            )
        }

        // A null cursor yields an empty list with count 0, so hasMore is false and paging stops.
        cursor?.use {
            while (it.moveToNext()) {
                // Incremented before the per-row runCatching, so a row that throws still advances
                // the count; its exception is swallowed and the row is skipped.
                count++
                runCatching {
                    //image信息
                    val idCol = MediaStore.Files.FileColumns._ID
                    val nameCol = MediaStore.Files.FileColumns.DISPLAY_NAME
                    val dataCol = MediaStore.Files.FileColumns.DATA
                    val widthCol = MediaStore.Files.FileColumns.WIDTH
                    val heightCol = MediaStore.Files.FileColumns.HEIGHT
                    val sizeCol = MediaStore.Files.FileColumns.SIZE
                    val mimeTypeCol = MediaStore.Files.FileColumns.MIME_TYPE
                    // getColumnIndexOrThrow throws if a column is absent. The surrounding
                    // runCatching catches that and drops just this row.
                    val id = it.getLong(it.getColumnIndexOrThrow(idCol))
                    val name = it.getString(it.getColumnIndexOrThrow(nameCol))
                    // Builds a content URI from the row ID under the same external files
                    // collection that was queried.
                    val uri: Uri =
                        ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id)
                    val data = it.getString(it.getColumnIndexOrThrow(dataCol))
                    val width = it.getInt(it.getColumnIndexOrThrow(widthCol))
                    val height = it.getInt(it.getColumnIndexOrThrow(heightCol))
                    val size = it.getLong(it.getColumnIndexOrThrow(sizeCol))
                    val mineType = it.getString(it.getColumnIndexOrThrow(mimeTypeCol))
                    val file = File(data)
                    val exists = file.exists()
                    // Rows still indexed but whose file is gone on disk are skipped.
                    if (exists) {
                        // The animated flag is stored on the entity, so the view model can read it
                        // from the first selection.
                        val isAnim = BitmapUtils.isAnimatedPath(data)
                        val media = MediaFile(
                            uri, name, id, data, width, height, size, mineType, 0L
                        )
                        list.add(
                            MediaFileEntity(
                                mediaFile = media, isAnim = isAnim
                            )
                        )
                    }
                }
            }
        }
        // For example, pageSize 20 with only 12 rows read gives false, which ends paging.
        val hasMore = count >= pageSize
        return Pair(list, hasMore)
    }

    companion object {
        private const val TAG = "MediaFilePageSource"
    }
}
