/*
 * Maintains two rolling box sticker packs, one animated and one static, whose file lists are
 * stored in PreferenceStore. Incoming file names are split by kind and merged into the matching
 * stored list, newest last, with at most 30 entries. The list is then published through
 * StickerPackLoader in reverse order, so the newest file shows first. Pack names are kept under
 * 'BoxPackKey' and start with getPackPrefix, which is how later calls find the existing pack.
 * Boxed file names are kept under 'BoxStickerKey', which isStickerBoxed reads.
 */
package app.sticker2

import app.storage.PreferenceStore
import app.sticker5.ServiceLocator
import com.calrolin.libs.stickerpackuser.R
import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.pojo.Sticker
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.FileUtils
import com.bratelio.sticker.utils.StringUtils
import core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import log.Logger2
import remoteconfig.AppConfig
import java.io.File
import java.util.UUID

object PackBoxHelper {
    /**
     * Seed file names from remote config, read when the object is first used; they start a new
     * pack's list and are what preloadBoxes and getBoxPack build from.
     */
    private val animPacks = ServiceLocator.getService(AppConfig::class.java).getAnimBoxStickers()
    private val staticPacks = ServiceLocator.getService(AppConfig::class.java).getStaticBoxStickers()

    @JvmStatic
    fun buildBoxPacks(vararg paths: String?): StickerPack? {
        try {
            if (paths.isEmpty()) return null

            val animFiles = arrayListOf<String>()
            val staticFiles = arrayListOf<String>()
            // Null or blank names, and names with no file in filesDir, are dropped; the rest are
            // sorted by BitmapUtils.isAnimatedFile.
            paths.forEach {
                if (it.isNullOrBlank()) return@forEach
                val f = File(AppContext.getContext().filesDir, it)
                if (!f.exists()) {
                    Logger2.debug("PackBoxHelper", "cur box file not exist path = $it")
                    return@forEach
                }
                if (BitmapUtils.isAnimatedFile(f)) animFiles.add(it) else staticFiles.add(it)
            }

            // Both kinds are built on each call; the static pack is returned when it exists, so a
            // mixed call returns the static pack and an all-animated call returns the animated
            // one.
            val animPack = createBoxPack(animFiles, true)
            val staticPack = createBoxPack(staticFiles, false)

            // return any nonnull pack
            return staticPack ?: animPack
        } catch (e: Exception) {
            Logger2.logException("PackBoxHelper", e)
        }
        return null
    }

    @JvmStatic
    @Synchronized
    private fun createBoxPack(files: List<String>, isAnim: Boolean): StickerPack? {
        if (files.isEmpty()) return null

        try {
            val set = PreferenceStore.getInstance().getStringArray("BoxPackKey")
            var packName = getPackPrefix(isAnim) + "_${UUID.randomUUID()}"
            var isNewPack: Boolean = true
            set.let {
                // The first stored name with this kind's prefix is reused; when there is none, the
                // fresh prefix_UUID name is kept and the pack counts as new.
                val exist = it.firstOrNull { key -> key?.startsWith(getPackPrefix(isAnim)) == true }
                if (exist != null) {
                    packName = exist
                    isNewPack = false
                }
            }

            // A new pack starts from the config seed list and an existing one from the list stored
            // under its name; removing and then appending the incoming files moves repeats to the
            // end, so [a,b,c] plus [b] becomes [a,c,b].
            val boxFiles = arrayListOf<String>()
            // from preference store
            boxFiles.addAll(if (isNewPack) if (isAnim) animPacks else staticPacks else PreferenceStore.getInstance().getStringArray(packName))
            // remove
            boxFiles.removeAll(files)
            // add
            boxFiles.addAll(files)

            // FIFO
            if (boxFiles.size > 30) {
                // The oldest entries at the front are dropped, and they are also removed from both
                // sticker-tracking lists: 28 stored names plus 5 new ones give 33, so the first 3
                // go.
                val deletes = boxFiles.subList(0, boxFiles.size - 30)
                PreferenceStore.getInstance().removeFromList("BoxStickerNewKey", deletes)
                PreferenceStore.getInstance().removeFromList("BoxStickerKey", deletes)
                boxFiles.removeAll(deletes)
            }
            // to preference store
            PreferenceStore.getInstance().putArray(packName, boxFiles.toTypedArray())

            if (isNewPack) {
                PreferenceStore.getInstance().addToList("BoxPackKey", packName)
                PreferenceStore.getInstance().addToList("BoxPackNewKey", packName)// all set new
            }

            // add all packs after 'files', to make the new one shown first
            val stickers = arrayListOf<Sticker>()
            val emptySticker = mutableListOf<Sticker>()
            boxFiles.forEach {
                val sticker = Sticker(it, listOf())
                sticker.size = 100
                stickers.add(sticker)
                if (StringUtils.containsAny(sticker.imageFileName, "empty_sticker")) {
                    emptySticker.add(sticker)
                }
            }
            // keep at least 3 stickers(include empty sticker)
            val empty = kotlin.math.min(stickers.size - 3, emptySticker.size)
            // 'empty_sticker' placeholders are removed from the front only while at least 3
            // stickers remain. With 5 stickers and 4 placeholders, min(2, 4) = 2 are removed; with
            // 3 or fewer stickers, nothing is removed.
            if (empty > 0) {
                stickers.removeAll(emptySticker.subList(0, empty))
            }
            stickers.reverse()
            val pack = StickerPack(
                AppContext.getContext().getString(R.string.box_pack_name),
                LocalStickerHelper.convertWebpToPng(ensureTrayImage(isAnim)),
                stickers
            )
            pack.isAnimatedStickerPack = isAnim
            pack.setIdentifier(packName)
            if (isNewPack) {
                StickerPackLoader.addStickerPack(AppContext.getContext(), pack)
            } else {
                StickerPackLoader.updateStickerPack(AppContext.getContext(), pack)
            }
            PreferenceStore.getInstance().addToList("BoxStickerNewKey", *files.toTypedArray())
            PreferenceStore.getInstance().addToList("BoxStickerKey", *files.toTypedArray())

            return pack
        } catch (e: Throwable) {
            Logger2.logException("PackBoxHelper", e)
            return null
        }
    }

    /**
     * Returns the tray name for the kind even when copying fails. If the file is missing from
     * filesDir, the asset of the same name is read and its bytes are passed to
     * FileUtils.writeBytesToFile; errors are only logged.
     */
    private fun ensureTrayImage(anim: Boolean): String {
        val tray = if (anim) "anim_pack_box_tray.png" else "pack_box_tray.png"
        try {
            val f = File(AppContext.getContext().filesDir, tray)
            if (f.exists()) return tray
            AppContext.getContext().assets.open(tray).use { input ->
                val bytes = input.readBytes()
                FileUtils.writeBytesToFile(tray, bytes)
            }
        } catch (e: Exception) {
            Logger2.logException("PackBoxHelper", e)
        }
        return tray
    }

    @JvmStatic
    fun getBoxPack(anim: Boolean): StickerPack? {
        // When no stored pack name has this kind's prefix, the seed list is built and the names
        // are read again; the result is null if there is still none, as when no seed file exists
        // in filesDir.
        val visible = PreferenceStore.getInstance().getStringArray("BoxPackKey")
            .filter { value -> StringUtils.startsWithText(value, getPackPrefix(anim)) }
        if (visible.isEmpty()) {
            if (anim) buildBoxPacks(*animPacks) else buildBoxPacks(*staticPacks)
            val seededVisible = PreferenceStore.getInstance().getStringArray("BoxPackKey")
                .filter { value -> StringUtils.startsWithText(value, getPackPrefix(anim)) }
            if (seededVisible.isEmpty()) return null
            return StickerPackLoader.getStickerPack(AppContext.getContext(), seededVisible[0])
        }
        return StickerPackLoader.getStickerPack(AppContext.getContext(), visible[0])
    }

    @JvmStatic
    fun getPackPrefix(anim: Boolean) = "box_separate_" + if (anim) "anim" else "static"

    @JvmStatic
    fun preloadBoxes() {
        // This runs in GlobalScope, so it is not tied to any lifecycle. If any name starting with
        // 'box_separate' is stored, neither seed list is rebuilt.
        GlobalScope.launch(Dispatchers.IO) {
            val boxes = getSeparateBoxIds()
            // separated boxes exist, NOT build again
            if (boxes.isNotEmpty()) {
                return@launch
            }

            buildBoxPacks(*animPacks)
            buildBoxPacks(*staticPacks)
        }
    }

    @JvmStatic
    fun isStickerBoxed(imageName: String?): Boolean {
        // This is true only for a local sticker that createBoxPack recorded under 'BoxStickerKey'
        // and that the 30-entry cap has not evicted since.
        val ret = LocalStickerHelper.isLocalSticker(imageName)
                && PreferenceStore.getInstance().contains("BoxStickerKey", imageName)
        Logger2.debug("PackBoxHelper", "isStickerBoxed $imageName: $ret")
        return ret
    }

    private fun getSeparateBoxIds(): List<String> {
        return PreferenceStore.getInstance().getStringArray("BoxPackKey")
            .filter { value -> StringUtils.startsWithText(value, "box_separate") }.map { it }
    }
}
