/*
 * Queries the external MediaStore files table for one page of image rows, newest modification
 * first, and turns each row into a gallery item. On Android 11 and later, the selection, sort,
 * limit and offset go in a query-argument bundle. Older versions append the limit and offset to
 * the sort string. Rows whose file no longer exists, or that fail to read, are skipped, but the
 * hasMore flag still counts them.
 */
package app.media

import android.content.ContentResolver
import android.content.ContentUris
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import com.bratelio.sticker.utils.BitmapUtils
import app.gallery.GalleryItem
import app.mediafile.MediaFile
import core.AppContext
import java.io.File

internal class MediaStoreRepository {

    /**
     * Returns the items together with a flag that says whether another page may follow. A null
     * cursor yields an empty list and false.
     */
    fun queryPage(limit: Int, offset: Int): Pair<List<GalleryItem>, Boolean> {
        val list = mutableListOf<GalleryItem>()
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.MIME_TYPE
        )
        // The selection's placeholders are filled from this array in order, and the values are
        // compared against the MIME_TYPE column.
        val validTypes = arrayOf("image/jpeg", "image/jpg", "image/png", "image/webp", "image/gif")
        val cursor = run {
            // This string is used only on the pre-R branch, and limit and offset go straight into
            // the SQL text. For example, limit 30 and offset 60 give "date_modified desc limit 30
            // offset 60".
            val sortOrder = "date_modified desc limit $limit offset $offset"
            val uri = MediaStore.Files.getContentUri("external")
            val selection = "(${MediaStore.Files.FileColumns.MIME_TYPE} = ? OR ${MediaStore.Files.FileColumns.MIME_TYPE} = ? OR ${MediaStore.Files.FileColumns.MIME_TYPE} = ? OR ${MediaStore.Files.FileColumns.MIME_TYPE} = ? OR ${MediaStore.Files.FileColumns.MIME_TYPE} = ? OR ${MediaStore.Files.FileColumns.MIME_TYPE} = ?)"
            // On R and later, the same selection, descending date_modified sort, limit and offset
            // are passed as separate bundle arguments instead of raw sort text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val queryArgs = Bundle()
                queryArgs.putString(
                    ContentResolver.QUERY_ARG_SQL_SELECTION, selection
                )
                queryArgs.putStringArray(
                    ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                    validTypes
                )
                queryArgs.putStringArray(
                    ContentResolver.QUERY_ARG_SORT_COLUMNS,
                    arrayOf(MediaStore.Files.FileColumns.DATE_MODIFIED)
                )
                queryArgs.putInt(
                    ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
                )
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit)
                queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset)
                AppContext.getContext().contentResolver.query(
                    uri, projection, queryArgs, null
                )
            } else {
                AppContext.getContext().contentResolver.query(
                    uri, projection, selection, validTypes,
                    sortOrder
                )
            }
        }
        // Counts every row the cursor returns, including rows that are later skipped, because the
        // page-end check relies on the raw row count.
        var index = 0
        cursor?.use { c ->
            while (c.moveToNext()) {
                index++
                try {
                    // Column indices are looked up for each row. A missing column throws and lands
                    // in the catch, which skips only that row.
                    val idCol =
                        c.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
                    val id = c.getLong(idCol)
                    val nameCol =
                        c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)
                    val name = c.getString(nameCol)
                    // The item's URI is built from the row ID on the same external files URI that
                    // the query used.
                    val contentUri = ContentUris.withAppendedId(
                        MediaStore.Files.getContentUri("external"), id
                    )
                    val pathCol =
                        c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                    val path = c.getString(pathCol)
                    val widthCol =
                        c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.WIDTH)
                    val width = c.getInt(widthCol)
                    val heightCol =
                        c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.HEIGHT)
                    val height = c.getInt(heightCol)
                    val sizeCol =
                        c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)
                    val size = c.getLong(sizeCol)
                    val mimeCol =
                        c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
                    val mime = c.getString(mimeCol)
                    val file = File(path)
                    // Rows whose DATA path no longer points at an existing file are left out of
                    // the page.
                    if (file.exists()) {
                        // The animation flag is derived from the file path rather than from the
                        // MIME type read above.
                        val isAnimated = BitmapUtils.isAnimatedPath(path)
                        val mf = MediaFile(
                            contentUri,
                            name,
                            id,
                            path,
                            width,
                            height,
                            size,
                            mime,
                            0L,
                        )
                        list.add(GalleryItem(mf, isAnimated))
                    }
                } catch (e: Throwable) {
                    // 跳过读取失败的行
                }
            }
        }
        // 按游标返回的行数判断是否还有下一页
        val hasMore = index >= limit
        return Pair(list, hasMore)
    }
}
