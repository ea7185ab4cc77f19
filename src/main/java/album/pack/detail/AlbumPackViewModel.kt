/*
 * Loads the images of one media-store bucket into a state flow, turns them into a saved local
 * sticker pack on demand, and fetches related online packs that are not yet installed.
 * loadAlbumPack has to finish before buildAlbumPack is collected, because buildAlbumPack reads
 * localPacks.value at that moment and emits null unless it holds 3 to 30 entries. loadRelatedPacks
 * wraps a listener-based API in a callback flow and keeps only the last list that flow emits. Both
 * loaders do their blocking work on the IO dispatcher inside viewModelScope and publish results
 * through MutableStateFlow.
 */
package album.pack.detail

import core.AppContext

import app.listener.ItemListener

import app.sticker.cloud.UgcPackHelper

import app.sticker2.LocalStickerHelper
import app.sticker2.PackHelper

import android.content.ContentResolver
import android.content.ContentUris
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget

import com.calrolin.uc.UserCenter

import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.Sticker
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.CollectionUtils
import com.bratelio.sticker.utils.StringUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.lastOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import log.Logger2

import tenor.RalmeLorApi

class AlbumPackViewModel : ViewModel() {
    /**
     * Holds the bucket's images, most recently modified first, capped at MAX_PAGE_SIZE * 2 = 30
     * rows; it starts empty, so buildAlbumPack emits null if collected before a load completes.
     */
    val localPacks = MutableStateFlow<List<GalleryPhotoData>>(emptyList())
    val relatedPacks = MutableStateFlow<List<OnlineStickerPack>>(emptyList())
    var position = -1

    /**
     * The id is matched against BUCKET_ID; the result replaces localPacks even when it is empty,
     * for example when the query returns no cursor.
     */
    fun loadAlbumPack(id: String) {
        viewModelScope.launch {
            val gallerys = withContext(Dispatchers.IO) {
                queryImagesInternal(id)
            }
            localPacks.emit(gallerys)
        }
    }

    fun loadRelatedPacks() {
        viewModelScope.launch {
            val gallerys = withContext(Dispatchers.IO) {
                // lastOrNull collects until the callback flow's channel closes; a thrown error or
                // a failure callback with nothing sent gives null, and relatedPacks then keeps its
                // previous value.
                kotlin.runCatching { observeRelatedPacks().lastOrNull() }
                    .getOrNull()
            }
            gallerys?.let { relatedPacks.emit(it) }
        }
    }

    private fun queryImagesInternal(
        id: String,
    ): List<GalleryPhotoData> {
        val images = mutableListOf<GalleryPhotoData>()

        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        )

        // Order matches the placeholders in the selection: the bucket id first, then the four
        // accepted MIME types.
        val selectionArgs = arrayOf(
            id,
            "image/jpeg",
            "image/jpg",
            "image/png",
            "image/webp"
        )

        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        // From Android 11 the limit and offset go in Bundle query args; older versions append them
        // to the sort string instead, giving "date_modified desc limit 30 offset 0".
        val cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val queryArgs = Bundle().apply {
                putString(
                    ContentResolver.QUERY_ARG_SQL_SELECTION,
                    "${MediaStore.Images.Media.BUCKET_ID} = ? AND (${MediaStore.Images.Media.MIME_TYPE} = ? OR ${MediaStore.Images.Media.MIME_TYPE} = ? OR ${MediaStore.Images.Media.MIME_TYPE} = ? OR ${MediaStore.Images.Media.MIME_TYPE} = ?)"
                )
                putStringArray(
                    ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                    selectionArgs
                )
                putStringArray(
                    ContentResolver.QUERY_ARG_SORT_COLUMNS,
                    arrayOf(MediaStore.Images.Media.DATE_MODIFIED)
                )
                putInt(
                    ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
                )
                // 15 * 2 = 30, the same upper bound buildAlbumPack accepts.
                putInt(ContentResolver.QUERY_ARG_LIMIT, MAX_PAGE_SIZE * 2)
                putInt(ContentResolver.QUERY_ARG_OFFSET, 0)
            }
            AppContext.get().contentResolver.query(uri, projection, queryArgs, null)
        } else {
            AppContext.get().contentResolver.query(
                uri,
                projection,
                "${MediaStore.Images.Media.BUCKET_ID} = ? AND (${MediaStore.Images.Media.MIME_TYPE} = ? OR ${MediaStore.Images.Media.MIME_TYPE} = ? OR ${MediaStore.Images.Media.MIME_TYPE} = ? OR ${MediaStore.Images.Media.MIME_TYPE} = ?)",
                selectionArgs,
                "${MediaStore.Images.Media.DATE_MODIFIED} desc limit ${MAX_PAGE_SIZE * 2} offset 0"
            )
        }
        // A null cursor yields an empty list; use closes the cursor after the loop.
        cursor?.use { c ->
            while (c.moveToNext()) {
                // A row that fails to read is skipped, so one bad row does not end the scan.
                runCatching {
                    val idIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                    val mediaId = c.getLong(idIndex)
                    val contentUri = ContentUris.withAppendedId(uri, mediaId)
                    val widthIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)
                    val heightIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT)
                    val bucketDisplayNameIndex =
                        c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                    val width = c.getInt(widthIndex)
                    val height = c.getInt(heightIndex)
                    // The bucket display name can be null; buildAlbumPack falls back to "Pack 1"
                    // in that case.
                    val name = c.getString(bucketDisplayNameIndex)
                    images.add(GalleryPhotoData(mediaId, contentUri, width, height, name))
                }
            }
        }

        return images
    }

    /**
     * Cold flow: no work runs until it is collected, and each collection emits exactly one value,
     * the saved pack or null.
     */
    fun buildAlbumPack(): Flow<StickerPack?> {
        return flow<StickerPack?> {
            val local = localPacks.value
            // Bounds on the number of source images: e.g. 2 photos or 31 photos both end with null
            // before any decoding.
            if (local.size < 3 || local.size > 30) {
                emit(null)
                return@flow
            }
            val packStickers = mutableListOf<Sticker>()
            withContext(Dispatchers.IO) {
                for (data in local) {
                    // Declared outside runCatching so the Glide request is cleared even when get()
                    // throws or the bitmap is skipped.
                    var target: FutureTarget<Bitmap>? = null
                    runCatching {
                        // Decodes and center-crops to 512x512; get() blocks the thread, which is
                        // why this loop runs on the IO dispatcher.
                        val b = Glide.with(AppContext.get())
                            .asBitmap()
                            .load(data.uri)
                            .centerCrop()
                            .submit(512, 512)
                            .also { target = it }
                            .get()
                        // Fully transparent images are dropped and do not count toward the sticker
                        // minimum.
                        if (isTransparent(b)) {
                            return@runCatching
                        }
                        ByteArrayOutputStream().use {
                            BitmapUtils.compressWebp(b, it, 100f)
                            val bytes = it.toByteArray()
                            // The file name comes from the MD5 of the encoded WebP bytes, so
                            // identical encodings map to the same file and overwrite it.
                            val hexString = bytes.md5Hex()
                            val uniqueName = "sticker_gallery_${hexString}"
                            File(AppContext.get().filesDir, "${uniqueName}.webp").writeBytes(bytes)
                            val sticker = Sticker("${uniqueName}.webp", emptyList()).apply {
                                size = bytes.size.toLong()
                            }
                            packStickers.add(sticker)
                        }
                    }
                    target?.let { Glide.with(AppContext.get()).clear(it) }
                }
            }
            // Checked again after drops: 4 photos with 2 transparent ones leave 2 stickers, so
            // null is emitted.
            if (packStickers.size < 3 || packStickers.size > 30) {
                emit(null)
                return@flow
            }
            // Uses the album of the first, most recently modified, image.
            val name = local.first().album ?: "Pack 1"
            val username = UserCenter.getInstance().userOrFake?.name ?: ""
            val pack = PackHelper.createLocalPack(name, username, false).apply {
                this.stickers = packStickers
                // The tray image is derived from the first sticker's file.
                this.trayImageFile = LocalStickerHelper.convertWebpToPng(packStickers.first().imageFileName)
            }
            // The pack is saved before it is emitted to the collector.
            StickerPackLoader.updateStickerPack(AppContext.get(), pack)
            emit(pack)
        }
    }

    private fun observeRelatedPacks(): Flow<List<OnlineStickerPack>> {
        // Turns the one-shot callback into a flow; both result callbacks close the channel after
        // at most one send, so the flow completes and lastOrNull in loadRelatedPacks returns.
        return callbackFlow<List<OnlineStickerPack>> {
            Logger2.d("AlbumPack", "internalPackRelated: ")
            var listener: ItemListener? = object : ItemListener {
                override fun onItemsChanged(
                    isRefresh: Boolean,
                    hasMore: Boolean,
                    items: List<*>
                ) {
                    @Suppress("UNCHECKED_CAST")
                    val moreList = (items as List<OnlineStickerPack>).filter { pack ->
                        val pid = pack.identifier
                        // Keeps only packs with a non-blank identifier that isPackInstalled
                        // reports as not installed.
                        pid.isNullOrBlank() == false && !isPackInstalled(pid)
                    }
                    // trySend buffers the list before the channel is closed, so the collector
                    // still receives it.
                    trySend(moreList)
                    Logger2.d(
                        "AlbumPack",
                        "internalPackRelated: dataSucceed " +
                                " remoteSize = ${CollectionUtils.size(moreList)}"
                    )
                    channel.close()
                }

                override fun onItemsFailed(
                    items: List<*>?,
                    message: String?
                ) {
                    Logger2.d("AlbumPack", "internalPackRelated: onFailed ")
                    channel.close()
                }

                override fun onItemsSelected(items: List<*>) {
                }
            }
            // The request key is this view model's hashCode, and the path fills the packId
            // placeholder with "local_default".
            RalmeLorApi.loadRalmeLorList(
                this@AlbumPackViewModel.hashCode().toString(),
                "OnLoad",
                true,
                false,
                "/r/p/packs/{packId}/relateds".replace("{packId}", "local_default"),
                "",
                "local_default",
                0,
                false,
                listener
            )
            // Suspends until a callback closes the channel or the collector cancels; clearing the
            // variable drops this flow's reference to the listener.
            awaitClose {
                listener = null
            }
        }
    }

    private fun isPackInstalled(pid: String?): Boolean {
        if (StringUtils.isEmpty(pid)) {
            return false
        }
        // Uses the second element of the status pair; a null value counts as not installed.
        return (UgcPackHelper.getPackStatus(pid).second ?: false) == true
    }

    /**
     * A 16-byte digest gives a 32-character lowercase hex string.
     */
    private fun ByteArray.md5Hex(): String {
        val md5 = MessageDigest.getInstance("MD5").digest(this)
        return md5.toHex()
    }

    /**
     * Two lowercase hex digits per byte: 10 becomes "0a" and -1 becomes "ff".
     */
    private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }

    /**
     * Returns false at the first pixel with non-zero alpha, and true only if every pixel has alpha
     * 0; a 0x0 bitmap also returns true.
     */
    fun isTransparent(bitmap: Bitmap): Boolean {
        for (y in 0 until bitmap.height) {
            for (x in 0 until bitmap.width) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    return false
                }
            }
        }

        return true
    }

    companion object {
        /**
         * Doubled to form the query row limit of 30.
         */
        private const val MAX_PAGE_SIZE = 15
    }
}
