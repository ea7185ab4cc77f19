/*
 * Lets the user pick an existing local pack to receive newly saved sticker files. The caller first
 * passes file names relative to filesDir with setLocalPackPaths. Then getLocalPacks loads the
 * eligible packs of the same kind, animated or static, into packsState. selectPack sets
 * savingState and the selection, and applySelectedPack merges the files into the selected pack and
 * persists it.
 */
package sticker.pack.chooser

import files.FileBytes
import core.AppContext
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.mine.loader.LocalPackRepository
import app.mine.loader.MineListLoader
import app.sticker2.LocalStickerHelper
import app.sticker2.PackHelper
import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.pojo.Sticker
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.StringUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import log.Logger2
import java.io.File

class SaveToPackViewModel : ViewModel() {
    val packsState = MutableStateFlow<List<StickerPack>>(mutableListOf())
    val selectedPackState = MutableStateFlow<StickerPack?>(null)
    val savingState = MutableStateFlow(false)

    private var localPackPaths: ArrayList<String>? = null

    /**
     * A pack is kept only if its identifier is in the local pack ids and does not start with
     * "box_", and it has fewer than 30 stickers before stripping. Placeholder stickers whose file
     * names start with "empty_sticker" are removed from the loaded objects themselves. For
     * example, 29 stickers including 2 placeholders pass the check and leave 27. The pack's
     * animated flag must also equal the animated argument.
     */
    private suspend fun loadPacksOnIO(animated: Boolean): ArrayList<StickerPack> = withContext(Dispatchers.IO) {
        val packs = PackHelper.loadPacks(true, true) as ArrayList<StickerPack>
        val filter = LocalPackRepository.getLocalPackIds()
        val filteredPacks = ArrayList<StickerPack>()
        packs.forEach {
            if (!StringUtils.startsWithText(it.identifier, "box_") && filter.contains(it.identifier) && it.stickers.size < 30) {
                // The loop runs backwards so that removeAt never shifts an index still to be
                // visited.
                for (index in it.stickers.size - 1 downTo 0) {
                   if (StringUtils.startsWithText(it.stickers[index].imageFileName, "empty_sticker")) {
                       it.stickers.removeAt(index)
                   }
                }
                if (animated == it.isAnimatedStickerPack) {
                    filteredPacks.add(it)
                }
            }
        }
        return@withContext filteredPacks
    }

    private fun packHasSticker(
        stickers: List<Sticker>,
        name: String?
    ): Boolean {
        var has: Boolean = false
        // Checks every sticker without stopping early and returns true if any imageFileName equals
        // name.
        for (st in stickers) {
            Logger2.debug(
                "SaveToPackV",
                "getPackHasSticker: " + st.imageFileName
            )
            has = has or (st.imageFileName == name)
        }
        Logger2.debug("SaveToPackV", "getPackHasSticker: $has")
        return has
    }

    private fun updatePack(activity: FragmentActivity, pack: StickerPack) {
        // Does nothing when no paths were set or the list is empty.
        if (localPackPaths.isNullOrEmpty()) {
            return
        }
        Logger2.debug("SaveToPackV", "updatePack: $localPackPaths")
        val origin = ArrayList(pack.stickers)
        val adds = ArrayList<Sticker>()
        localPackPaths?.forEach {
            // Each path not already in the pack becomes a sticker whose size is the byte length of
            // the file in filesDir.
            if (!packHasSticker(origin, it)) {
                val s = Sticker(it, emptyList())
                val fileBytes = FileBytes.fromFile(
                    File(AppContext.get().filesDir, it)
                )
                s.size = fileBytes.size()
                adds.add(s)
            }
        }
        pack.stickers = origin + adds
        // distinctBy keeps the first occurrence, so existing stickers win over new ones and
        // duplicate paths collapse to one.
        pack.stickers = pack.stickers.distinctBy { it.imageFileName }

        // A placeholder tray icon is replaced by a PNG converted from the first new file.
        if (StringUtils.containsAny(pack.trayImageFile, "empty_sticker")) {
            if (localPackPaths!!.firstOrNull() != null) {
                pack.trayImageFile =
                    LocalStickerHelper.convertWebpToPng(localPackPaths!!.first())
            }
        }

        // Pads the pack to three stickers with placeholder files of the matching kind; for
        // example, one sticker gives size 2, which appends placeholders 0 and 1.
        if (pack.stickers.size < 3) {
            val size = 3 - pack.stickers.size
            for (index in 0..<size) {
                if (pack.isAnimatedStickerPack) {
                    pack.stickers.add(Sticker(PackHelper.animEmptyStickerFiles[index] as String))
                } else {
                    pack.stickers.add(Sticker(PackHelper.emptyStickerFiles[index] as String))
                }
            }
        }
        StickerPackLoader.updateStickerPack(AppContext.get(), pack)
        MineListLoader.CreateEvent.CreatePack.dispatchToListeners()
        com.bratelio.sticker.pack.updatePack(pack, activity, "EditorSave")
    }

    suspend fun getLocalPacks(): Boolean {
        // Whether the first file is animated decides which kind of pack is offered; returns false
        // when no pack qualifies.
        val loadPacks = loadPacksOnIO(isFirstPackValid())
        Logger2.debug("SaveToPackV", "getLocalPacks: $loadPacks")
        // emit pack list
        packsState.emit(loadPacks)
        return loadPacks.isNotEmpty()
    }

    fun isFirstPackValid(): Boolean {
        // True only when a first path exists and BitmapUtils reports that file as animated; a null
        // or empty list gives false.
        return localPackPaths.let {
            if (it != null && it.firstOrNull() != null) BitmapUtils.isAnimatedFile(
                File(
                    AppContext.get().filesDir, it.first()
                )
            ) else false
        } == true
    }

    /**
     * Runs on IO because updatePack reads sticker files and writes the pack; returns the selected
     * pack, or null when nothing was selected.
     */
    suspend fun applySelectedPack(activity: FragmentActivity): StickerPack? = withContext(Dispatchers.IO) {
        selectedPackState.value?.let { updatePack(activity, it) }

        return@withContext selectedPackState.value
    }

    fun selectPack(stickerPack: StickerPack) {
        viewModelScope.launch {
            // savingState is emitted before the selection, so observers of selectedPackState see
            // saving already true.
            savingState.emit(true)
            selectedPackState.emit(stickerPack)
        }
    }

    fun setLocalPackPaths(paths: ArrayList<String>?) {
        // Stores the caller's list itself, and it must be set before getLocalPacks and
        // applySelectedPack.
        localPackPaths = paths
    }
}
