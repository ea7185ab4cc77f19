/*
 * Turns the user's selection, made of items from three sources, into Sticker records backed by
 * files in the app's files dir and merges them into a pack. The UI fills selectedStickers, and
 * loadSelectedStickers reads it on the IO dispatcher. Each item is copied, encoded or reused as a
 * file, and the result is de-duplicated by file name. refreshPack passes the held pack to
 * updatePack. That step appends only new file names, may swap the tray image, pads the pack to
 * three stickers, then persists it and notifies listeners. pack must be assigned before
 * refreshPack, or nothing happens.
 */
package com.bratelio.sticker.pack.update.ui

import core.AppContext
import files.FileBytes
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import app.mine.loader.MineListLoader
import app.sticker2.LocalStickerHelper
import app.sticker2.PackHelper
import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.pack.update.model.LocalDownLoadingStickerEntity
import com.bratelio.sticker.pack.update.model.LocalStickerEntity
import com.bratelio.sticker.pack.update.ui.MakePackDialogFragment.Companion.Mode
import com.bratelio.sticker.moudle.maker.obtenia.EncodeCallback
import com.bratelio.sticker.pojo.Sticker
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.SafHelper
import com.bratelio.sticker.utils.StringUtils
import com.bratelio.sticker.utils.WebpUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import log.Logger2
import app.gallery.GalleryItem
import selection.ItemSource
import selection.SelectableEntity
import model.WAStickerEntity4Select
import java.io.File
import java.io.FileOutputStream
import java.math.BigInteger
import java.security.MessageDigest

class StickerSelectViewModel : ViewModel() {

    /**
     * Target of refreshPack; while null, refreshPack does nothing.
     */
    var pack: StickerPack? = null
    var mode: Mode = Mode.UPDATE
    val loading = MutableStateFlow(false)
    /**
     * Set true when loadSelectedStickers starts converting and false once its conversion loop
     * ends, before de-duplication.
     */
    val busy = MutableStateFlow(false)
    /**
     * Input read by loadSelectedStickers and isSelectedAnimated; its first element decides the
     * animation answer and the replacement tray image.
     */
    val selectedStickers = MutableStateFlow<List<SelectableEntity>>(emptyList())
    /**
     * Handed to the package-level updatePack as the last step of updatePack, with a default used
     * when null.
     */
    var trayImage: String? = null

    /**
     * Both branches copy the source into app storage with SafHelper.copyPeStickerToFiles and use
     * the copy's file name as id. Without a uri, item.sticker must be non-null, since its path is
     * turned into a file uri. A failed copy yields null, so the caller drops the item.
     */
    private fun createLocalEntity(item: WAStickerEntity4Select): LocalStickerEntity? {
        return if (item.uri != null) {
            val file = SafHelper.copyPeStickerToFiles(item.uri!!)
            if (file == null) return null
            val id = file.getName()
            val isAnim = BitmapUtils.isAnimatedFile(file)
            val uri = Uri.fromFile(file)
            LocalStickerEntity(uri, id, isAnim)
        } else {
            val uri = Uri.fromFile(File(item.sticker!!.path))
            val file = SafHelper.copyPeStickerToFiles(uri)
            if (file == null) return null
            val id = file.getName()
            val isAnim = BitmapUtils.isAnimatedFile(file)
            LocalStickerEntity(Uri.fromFile(file), id, isAnim)
        }
    }

    /**
     * The size is the byte count of the saved file, read back from the files dir by name; a failed
     * save yields null.
     */
    private fun createStickerFromMedia(media: GalleryItem): Sticker? {
        val canvasFile = saveStickerFile(media.media.uri)
            ?: return null
        val sticker = Sticker(canvasFile.name, emptyList())
        sticker.size = FileBytes.fromFile(File(AppContext.getContext().getFilesDir(), canvasFile.name)).size()
        return sticker
    }

    // Copies the content behind the uri into the files dir as a WebP named after its MD5 digest.
    private fun saveStickerFile(uri: Uri): File? {
        // Any Throwable is logged and turned into null, so one bad item is skipped rather than
        // aborting the whole selection.
        try {
            val filesDir = AppContext.getContext().getFilesDir()
            // Animation is judged from the source uri, and that choice picks the encode path
            // below.
            val isAnimRaw: Boolean = BitmapUtils.isAnimatedUri(uri)
            val inputStream = AppContext.getContext().getContentResolver().openInputStream(uri)
            // The whole stream is read into memory; a null stream from the resolver ends with
            // null.
            val readBytes = inputStream?.use { it.readBytes() }
            if (readBytes == null) return null

            // Naming by the MD5 of the raw input gives identical content the same file name, so
            // picking it twice lands on one file.
            val bytes = MessageDigest.getInstance("MD5").digest(readBytes)
            // BigInteger drops leading zero digits, so padStart restores 32 hex chars; a digest
            // whose first byte is 0x0a prints 31 chars and gains one leading '0'.
            val digest = BigInteger(1, bytes).toString(16)
            val name = "sticker_pe_" + digest.padStart(32, '0') + ".webp"

            val file = File(filesDir, name)

            if (isAnimRaw) {
                // Animated input is re-encoded straight from its bytes, with the cache dir passed
                // as the working location.
                val finalBytes = WebpUtils.encodeAnimWebpNoBitmap(
                    AppContext.getContext().cacheDir.absolutePath,
                    readBytes,
                    EncodeCallback()
                )

                if (!file.exists()) {
                    FileOutputStream(file).use { writer ->
                        writer.write(finalBytes)
                        writer.flush()
                    }
                } else {
                    // An existing file is rewritten only when its length differs from the raw
                    // input's byte count; with equal lengths the file is kept.
                    if (file.length() != readBytes.size.toLong()) {
                        file.delete()
                        FileOutputStream(file).use { writer ->
                            writer.write(finalBytes)
                            writer.flush()
                        }
                    }
                }

            } else {
                // Still images are decoded in full, fitted into a 512 square and written as a
                // bitmap under the digest name.
                val inputBitmap = MediaStore.Images.Media.getBitmap(
                    AppContext.getContext().getContentResolver(),
                    uri
                )
                val finalBitmap = BitmapUtils.fitTo512Square(inputBitmap)

                BitmapUtils.saveBitmap(finalBitmap, file.toString())

                if (!file.exists()) {
                    BitmapUtils.saveBitmap(finalBitmap, file.toString())
                } else {
                    if (file.length() != readBytes.size.toLong()) {
                        file.delete()
                        BitmapUtils.saveBitmap(finalBitmap, file.toString())
                    }
                }
            }
            return file
        } catch (e: Throwable) {
            Logger2.log("StickerSelectV", "createStickerFromFile: " + e.stackTraceToString())
            return null
        }
    }

    /**
     * Linear scan comparing imageFileName; true on the first match.
     */
    private fun containsImageFile(list: MutableList<Sticker>, imageFileName: String): Boolean {
        var found = false
        for (sticker in list) {
            if (sticker.imageFileName == imageFileName) {
                found = true
                break
            }
        }
        return found
    }

    /**
     * Runs on the IO dispatcher. With no usable selection it returns early, so nothing is
     * persisted or dispatched.
     */
    private suspend fun updatePack(reporter: FragmentActivity, pack: StickerPack): Unit =
        withContext(Dispatchers.IO) {
            val selectedStickers: MutableList<Sticker> = this@StickerSelectViewModel.loadSelectedStickers()
            if (selectedStickers.isEmpty()) return@withContext

            // A copy, so the new list can be built up before it is assigned back to the pack.
            val oldStickers = ArrayList<Sticker>(pack.stickers)

            val stickers = ArrayList<Sticker>()
            for (selectedSticker in selectedStickers) {
                Logger2.log("StickerSelectV", "updatePack: " + selectedSticker)
                val imageFileName = selectedSticker.imageFileName
                // Only file names not already in the pack are appended, in selection order;
                // repeats inside the selection were already removed by loadSelectedStickers.
                if (!containsImageFile(oldStickers, imageFileName)) {
                    stickers.add(selectedSticker)
                }
            }

            oldStickers.addAll(stickers)
            pack.stickers = oldStickers
            pack.stickers.distinct()
            // The tray is replaced with a PNG made from the first selected sticker only while the
            // current tray file name contains "empty_sticker".
            if (StringUtils.containsAny(
                    pack.trayImageFile,
                    "empty_sticker"
                ) && selectedStickers.firstOrNull() != null
            ) {
                val trayImageFile =
                    LocalStickerHelper.convertWebpToPng(selectedStickers.first().imageFileName)
                pack.trayImageFile = trayImageFile
            }
            // Pads to three stickers from the placeholder list matching the pack's animation flag.
            // For example, a pack of 1 gets fillCount 2 and takes placeholders at indexes 0 and 1.
            if (pack.stickers.size < 3) {
                val fillCount = 3 - pack.stickers.size
                for (i in 0..<fillCount) {
                    if (pack.isAnimatedStickerPack) {
                        pack.stickers.add(Sticker(PackHelper.animEmptyStickerFiles[i] as String))
                    } else {
                        pack.stickers.add(Sticker(PackHelper.emptyStickerFiles[i] as String))
                    }
                }
            }
            Logger2.log("StickerSelectV", "updatePack: " + pack.stickers)
            // Persist first, then notify create-pack listeners, then hand the pack and tray to the
            // package-level updatePack.
            StickerPackLoader.updateStickerPack(
                AppContext.getContext(),
                pack
            )
            MineListLoader.CreateEvent.CreatePack.dispatchToListeners()
            com.bratelio.sticker.pack.updatePack(pack, reporter, trayImage ?: "")
        }

    /**
     * Resolves each selected item to a file name in the files dir and builds a Sticker for it.
     * Items that yield no name are dropped. The busy flag brackets the conversion work.
     */
    suspend fun loadSelectedStickers(): MutableList<Sticker> =
        withContext(Dispatchers.IO) {
            busy.emit(true)
            val result = ArrayList<Sticker>()

            // 获取当前选中的列表
            val selectedList = selectedStickers.value
            Logger2.log("StickerSelectV", "getSelectedStickers selected : " + selectedList)

            for (unit in selectedList) {
                var id: String? = null

                // 根据 Source 类型进行处理，此时已在 IO 线程，直接调用耗时操作
                when (unit.source) {
                    ItemSource.STICKER -> {
                        // Entries still downloading leave id null and so add no sticker.
                        if (unit.value is LocalDownLoadingStickerEntity) {
                        } else {
                            val entity = unit.value as LocalStickerEntity
                            id = entity.id
                        }
                    }

                    ItemSource.DALVERO -> {
                        // 直接在这里调用耗时函数
                        val localStickerEntity =
                            unit.value as WAStickerEntity4Select
                        val entity = createLocalEntity(localStickerEntity)
                        if (entity != null) {
                            id = entity.id
                        }
                    }

                    ItemSource.GALLERY -> {
                        // 直接在这里调用耗时函数
                        val mediaItem = unit.value as GalleryItem
                        val sticker = createStickerFromMedia(mediaItem)
                        if (sticker != null) {
                            id = sticker.imageFileName
                        }
                    }
                }

                // Still images are decoded again and normalized under the same name, then
                // recycled. Size is read afterwards, so it reflects the final file.
                if (id != null) {
                    val sticker = Sticker(id, emptyList())
                    val file = File(AppContext.getContext().getFilesDir(), id)
                    if (!BitmapUtils.isAnimatedFile(file)) {
                        val bitmap = BitmapFactory.decodeFile(file.getAbsolutePath())
                        // An undecodable file skips normalization but is still added with its
                        // current size.
                        if (bitmap != null) {
                            BitmapUtils.saveNormalizedBitmap(bitmap, id)
                            BitmapUtils.recycleAll(bitmap)
                        }
                    }
                    sticker.size = FileBytes.fromFile(File(AppContext.getContext().getFilesDir(), id)).size()
                    result.add(sticker)
                }
            }
            Logger2.log("StickerSelectV", "getSelectedStickers result : " + result)
            busy.emit(false)


            // Keeps the first sticker for each file name; two gallery picks with identical bytes
            // hash to one name, so only one survives.
            val distinctResult = ArrayList<Sticker>()
            val seen = HashSet<String?>()
            for (sticker in result) {
                if (seen.add(sticker.imageFileName)) {
                    distinctResult.add(sticker)
                }
            }
            distinctResult.toMutableList()
        }

    /**
     * No-op while pack is null.
     */
    suspend fun refreshPack(reporter: FragmentActivity) {
        pack?.let {
            updatePack(reporter, it)
        }
    }

    /**
     * Judged from the first selected item only; an empty selection gives false. For STICKER items,
     * either entity type counts when its isAnim flag is set.
     */
    fun isSelectedAnimated(): Boolean {
        val selected = selectedStickers.value.firstOrNull() ?: return false
        return when (selected.source) {
            ItemSource.STICKER -> selected.value is LocalStickerEntity && (selected.value as LocalStickerEntity).isAnim
                    || selected.value is LocalDownLoadingStickerEntity && (selected.value as LocalDownLoadingStickerEntity).isAnim

            ItemSource.DALVERO -> (selected.value as WAStickerEntity4Select).animated
            ItemSource.GALLERY -> (selected.value as GalleryItem).isAnimated
        }
    }
}
