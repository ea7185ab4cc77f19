package app.extensions

import android.content.Context
import android.net.Uri
import com.bratelio.sticker.utils.StickerFileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Kiểm tra bất đồng bộ (trên IO) xem URI có phải là file sticker đơn (single
 * sticker) hay box sticker cục bộ không.
 *
 * @param context Context.
 * @return Boolean, true nếu URI là sticker cục bộ hợp lệ.
 */
suspend fun Uri.isLocalStickerUri(context: Context): Boolean = withContext(Dispatchers.IO) {
    val isSingleFile = StickerFileUtils.isSingleStickerFile(context, this@isLocalStickerUri)
    // This short-circuits: the box check runs only when the single-file check is false. Both
    // checks run on Dispatchers.IO, off the caller's thread.
    isSingleFile || StickerFileUtils.isBoxStickerFile(context, this@isLocalStickerUri)
}
