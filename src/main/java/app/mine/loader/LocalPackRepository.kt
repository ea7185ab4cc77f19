package app.mine.loader

import com.bratelio.sticker.moudle.main.mine.v3.data.LocalDatabase
import com.bratelio.sticker.moudle.main.mine.v3.data.pack.MineLocalPack
import com.bratelio.sticker.moudle.main.mine.v3.data.sticker.MineLocalSticker
import core.AppContext

/**
 * The user's own stickers and packs kept on this device (tables mine_local_sticker and the local
 * packs of LocalDatabase), read and written through its DAO. Calls do disk work: not on the main
 * thread.
 */
object LocalPackRepository {

    private val dao: MineLocalDao by lazy { LocalDatabase.get(AppContext.get()).packDao() }

    @JvmStatic
    fun getLocalStickers(): List<MineLocalSticker> = dao.getAllStickers()

    @JvmStatic
    fun getLocalPacks(): List<MineLocalPack> = dao.getAllPacks()

    @JvmStatic
    fun findSticker(id: String): MineLocalSticker? = dao.getStickersById(id).firstOrNull()

    @JvmStatic
    fun getSticker(id: String): MineLocalSticker? = findSticker(id)

    @JvmStatic
    fun addSticker(sticker: MineLocalSticker): Long = dao.insertSticker(sticker)

    @JvmStatic
    fun addPack(pack: MineLocalPack): Long = dao.insertPack(pack)

    @JvmStatic
    fun insert(pack: MineLocalPack): Long = addPack(pack)

    @JvmStatic
    fun saveLocalPack(pack: MineLocalPack): Long = addPack(pack)

    @JvmStatic
    fun deleteLocalPack(id: String): Int = dao.deletePackById(id)

    @JvmStatic
    fun deleteSticker(id: String): Int = dao.deleteStickerById(id)

    @JvmStatic
    fun remove(id: String): Int = deleteSticker(id)

    /** Removes every sticker the user made. */
    @JvmStatic
    fun clearCreated(): Int = dao.deleteAllStickers()

    /** Removes every pack kept on this device. */
    @JvmStatic
    fun clearDownloaded(): Int = dao.deleteAllPacks()

    /** Identifiers of the packs kept on this device. */
    @JvmStatic
    fun getLocalPackIds(): List<String> = dao.getAllPacks().map { it.id }

    @JvmStatic
    fun getBuiltInPackIds(): List<String> = getLocalPackIds()

    @JvmStatic
    fun getIds(): List<String> = getLocalPackIds()
}
