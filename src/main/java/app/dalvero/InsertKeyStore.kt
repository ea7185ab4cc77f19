package app.dalvero

import app.storage.PreferenceStore
import com.bratelio.sticker.pojo.DalveRo
import com.bratelio.sticker.utils.BitmapUtils
import java.io.File

/**
 * The stickers in WhatsApp's sticker folder (read as files, before scoped storage), page by page,
 * newest first; plus the debug "WA insert key" kept in the preferences.
 */
object InsertKeyStore {

    private const val KEY_INSERT_KEY = "WA_INSERT_KEY"

    @JvmStatic
    fun getInsertKey(): String? = PreferenceStore.getInstance().getString(KEY_INSERT_KEY)

    @JvmStatic
    fun setInsertKey(key: String) {
        PreferenceStore.getInstance().putString(KEY_INSERT_KEY, key)
    }

    /**
     * Up to count stickers after the one whose path is cursor (from the start when cursor is
     * null), with the cursor for the next page: the path of the last sticker given, or the same
     * cursor when nothing is left.
     */
    @JvmStatic
    fun loadPage(cursor: String?, count: Int): Pair<String?, List<DalveRo>> {
        val files = WAScanner.listStickerFiles()
        val from = if (cursor == null) 0 else files.indexOfFirst { it.absolutePath == cursor } + 1
        if (from <= 0 && cursor != null) {
            return Pair(cursor, emptyList())
        }
        val page = files.drop(from).take(count).map { toSticker(it) }
        return Pair(page.lastOrNull()?.path ?: cursor, page)
    }

    /** The sticker stored at path, or null when there is no such file. */
    @JvmStatic
    fun getSticker(path: String): DalveRo? {
        val file = File(path)
        return if (file.isFile) toSticker(file) else null
    }

    private fun toSticker(file: File): DalveRo = DalveRo().apply {
        path = file.absolutePath
        internalFileName = file.name
        size = file.length()
        createTime = file.lastModified()
        isAnim = BitmapUtils.isAnimatedFile(file)
    }
}
