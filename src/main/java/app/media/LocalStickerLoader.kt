/*
 * Builds the list of local sticker entries from two sources of file names, both resolved against
 * the app's files directory, and does the work on the IO dispatcher. The names are merged and
 * de-duplicated. Each one is then checked for animation, filtered and wrapped, and the result is
 * reversed so later names come first.
 */
package app.media

import android.net.Uri
import app.lifecycle.StickerConstants
import app.mine.loader.LocalPackRepository
import app.sticker2.LocalStickerHelper
import com.bratelio.sticker.pack.update.model.LocalStickerEntity
import com.bratelio.sticker.utils.BitmapUtils
import core.AppContext
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 本地贴纸加载器。
 *
 * 整合：
 *  - LocalStickerHelper.loadAllLocalStickers()（本地贴纸文件名），排除 StickerConstants.DEFAULT_STICKERS 中的内置贴纸
 *  - LocalPackRepository.getLocalStickers()（按 ID 生成 .webp 文件名）
 *
 * 可从任意线程调用，内部自动切换 IO。
 */
class LocalStickerLoader {

    /**
     * @param isAnimated          若为 true，只返回对应类型的贴纸
     * @param expectedAnimated    与 [isAnimated] 配合使用
     * @param excludeThumbSuffixes 要排除的文件名（与路径最后一段完全匹配）
     */
    suspend fun loadLocalStickers(
        isAnimated:           Boolean,
        expectedAnimated:     Boolean,
        excludeThumbSuffixes: List<String>,
    ): List<LocalStickerEntity> = withContext(Dispatchers.IO) {
        // 1. 收集文件名列表（内置排除 + 本地贴纸 + LocalPack 专辑）
        val fileNameList = buildList {
            // Built-in names listed in DEFAULT_STICKERS are dropped before merging, so only the
            // helper's other names reach the result.
            addAll(LocalStickerHelper.loadAllLocalStickers().filter { it !in StickerConstants.DEFAULT_STICKERS })
            // Repository entries contribute "<id>.webp" names. distinct() keeps the first
            // occurrence, so a name that the helper also returned keeps the helper's position.
            addAll(LocalPackRepository.getLocalStickers().map { "${it.id}.webp" })
        }.distinct()
        // 2. 映射为 LocalStickerEntity
        fileNameList
            .mapNotNull { fileName ->
                val f = File(AppContext.getContext().filesDir, fileName)
                // The type filter below applies only when isAnimated is true. For example,
                // isAnimated=true with expectedAnimated=false drops every animated file, while
                // isAnimated=false keeps both kinds whatever expectedAnimated is.
                val animated = BitmapUtils.isAnimatedFile(f)
                // 按动静态过滤
                if (isAnimated && expectedAnimated != animated) return@mapNotNull null
                // 排除指定文件名
                val lastSegment = Uri.fromFile(f).pathSegments.last()
                // The comparison is whole-string equality against the last path segment, so
                // "a.webp" excludes only a file named exactly that.
                if (excludeThumbSuffixes.any { lastSegment == it }) return@mapNotNull null
                // The entity carries a file-scheme URI built from the resolved file.
                LocalStickerEntity(Uri.fromFile(f), fileName, animated)
            }
            // 按最后加入排在前面
            .reversed()
    }
}
