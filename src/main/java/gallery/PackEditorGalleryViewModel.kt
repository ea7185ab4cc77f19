/*
 * Backs the pack editor's image picker. It pages device images, tracks which entries are selected,
 * and turns the selection into sticker files. pagingFlow builds a MediaFilePageSource with 20 rows
 * per query and caches pages in viewModelScope. toggleSelection adds or removes an entity in a
 * state flow. loadStickers then copies each selected image into filesDir as a .webp file and wraps
 * it in a Sticker. Animated sources are encoded from raw bytes with WebpUtils; still images are
 * decoded, passed through BitmapUtils.fitTo512Square and saved. loadingState is true while
 * stickers are being built.
 */
package gallery

import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.cachedIn
import com.bratelio.sticker.pojo.Sticker
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.UuidUtils
import com.bratelio.sticker.utils.WebpUtils
import core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger2
import files.FileBytes
import java.io.File
import java.io.FileOutputStream

class PackEditorGalleryViewModel : ViewModel() {
    // ✅ pageSize 变量
    var pageSize = 30

    //开始位置
    private var startPosition = 0

    // 用于分页加载媒体的Pager
    val pagingFlow: Flow<PagingData<MediaFileEntity>> = Pager(
        //✅ 用于分页查询 page_size 固定为 20
        config = PagingConfig(
            pageSize = 20, //20
        ),
        pagingSourceFactory = { createPagingSource() },
    ).flow.cachedIn(viewModelScope)

    // 创建paging source
    private fun createPagingSource(): PagingSource<Int, MediaFileEntity> {
        // Paging calls this factory for each new generation, because a PagingSource instance
        // cannot be reused after invalidation.
        return MediaFilePageSource(20, startPosition)
    }

    /// 当前选中的图片列表
    private val _selectedMediaFlow = MutableStateFlow<List<MediaFileEntity>>(mutableListOf())

    /**
     * Exposes the mutable flow itself, so outside callers can also emit into it.
     */
    val selectedMediaFlow get() = _selectedMediaFlow

    /// 状态机
    val loadingState = MutableStateFlow(false)

    // 获取当前选中的媒体列表
    val selectedMedia: List<MediaFileEntity>
        get() = selectedMediaFlow.value

    // 获取第一个选中媒体的isAnim状态
    val firstSelectedFlag: Boolean?
        get() = selectedMedia.firstOrNull()?.isAnim

    /**
     * Runs on IO. Entries whose copy fails come back as null and are dropped by mapNotNull, so the
     * result can be shorter than the selection.
     */
    suspend fun loadStickers() = withContext(Dispatchers.IO) {
        loadingState.emit(true)
        val stickers = selectedMedia.mapNotNull { media ->
            // 将MediaFile转换为Sticker对象
            // 需要根据媒体类型进行不同处理
            return@mapNotNull createSticker(media)
        }
        loadingState.emit(false)
        stickers
    }

    /**
     * Membership uses MediaFileEntity equality. Each change emits a new list rather than mutating
     * the held one, so the state flow sees a changed value.
     */
    fun toggleSelection(mediaFileEntity: MediaFileEntity) {
        viewModelScope.launch {
            val currentList = selectedMedia.toMutableList()
            if (currentList.contains(mediaFileEntity)) {
                currentList.remove(mediaFileEntity)
                _selectedMediaFlow.emit(currentList)
            } else {
                _selectedMediaFlow.emit((currentList + mediaFileEntity).toMutableList())
            }
        }
    }

    /**
     * The sticker is named after the copied file, and its size is read back from filesDir under
     * that same name, where copyUriToFile wrote it.
     */
    private fun createSticker(media: MediaFileEntity): Sticker? {
        //复制到文件夹中
        val file = copyUriToFile(media.mediaFile.uri) ?: return null
        val sticker = Sticker(file.name, listOf())
        val fileZie = FileBytes.fromFile(File(AppContext.get().filesDir, file.name)).size()
        sticker.setSize(fileZie)
        return sticker
    }

    /**
     * Reads the whole source into memory and returns null if the stream cannot be opened or any
     * step throws.
     */
    private fun copyUriToFile(uri: Uri): File? {
        return try {
            // 创建输出文件 - 使用应用私有目录
            val stickerDir = AppContext.get().filesDir
            // 复制文件内容
            val isGif = BitmapUtils.isAnimatedUri(uri)
            val bytes = AppContext.get().contentResolver.openInputStream(uri)?.use { input ->
                input.readBytes()
            }
            bytes ?: return null
            // Each call gets a fresh random name with a .webp extension, whatever the source
            // format.
            val uuid = UuidUtils.randomUuidWithoutDashes()
            val outFile = File(stickerDir, "sticker_pe_$uuid.webp")
            // Animated sources are encoded straight from the raw bytes, using the cache directory
            // as a working path. All other sources are decoded to a Bitmap first.
            if (isGif) {
                val data = WebpUtils.encodeAnimWebpNoBitmap(
                    AppContext.get().cacheDir.absolutePath, bytes, EmptyWebpCallback()
                )
                if (!outFile.exists()) {
                    FileOutputStream(outFile).use { fos ->
                        fos.write(data)
                        fos.flush()
                    }
                } else {
                    // An existing file is rewritten only when its length differs from the source
                    // byte count.
                    val length = outFile.length()
                    if (length != bytes.size.toLong()) {
                        //改变了sticker的size
                        outFile.delete()
                        FileOutputStream(outFile).use { fos ->
                            fos.write(data)
                            fos.flush()
                        }
                    }
                }
            } else {
                // Decodes the full image through the content resolver before it is resized for
                // saving.
                val bitmap = MediaStore.Images.Media.getBitmap(AppContext.get().contentResolver, uri)
                val hps = BitmapUtils.fitTo512Square(bitmap)
                BitmapUtils.saveBitmap(hps, outFile.toString())
                if (!outFile.exists()) {
                    BitmapUtils.saveBitmap(hps, outFile.toString())
                } else {
                    val length = outFile.length()
                    if (length != bytes.size.toLong()) {
                        //改变了sticker的size
                        outFile.delete()
                        BitmapUtils.saveBitmap(hps, outFile.toString())
                    }
                }
            }
            outFile

        } catch (e: Throwable) {
            // Every failure ends here, so the caller gets null and skips that selection.
            Logger2.d("PackEditorGalleryVM", "createStickerFromFile: " + e.stackTraceToString())
            null
        }
    }

}
