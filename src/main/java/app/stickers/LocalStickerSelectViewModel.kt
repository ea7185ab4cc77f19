package app.stickers

import android.net.Uri
import androidx.lifecycle.ViewModel
import app.sticker2.LocalStickerHelper
import com.bratelio.sticker.pack.update.model.LocalStickerEntity
import com.bratelio.sticker.utils.BitmapUtils
import core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import selection.ListItem
import java.io.File

/**
 * Loads the user's local stickers (saved in the app files dir) for the local sticker picker.
 */
class LocalStickerSelectViewModel : ViewModel() {
    /** File names of the stickers the pack already holds; they are not offered again. */
    val selectedStickers = MutableStateFlow<List<String>>(emptyList())
    val selectionFlow = MutableStateFlow<List<ListItem>>(emptyList())

    /**
     * With a pack (isCreateMode), only stickers whose animated flag equals isAnyAnimate are kept.
     */
    suspend fun refreshStickers(isCreateMode: Boolean, isAnyAnimate: Boolean, selectStickers: List<String>) {
        selectedStickers.value = selectStickers
        val stickers = withContext(Dispatchers.IO) {
            val filesDir = AppContext.getContext().filesDir
            LocalStickerHelper.getLocalStickerIds()
                .filter { it !in selectStickers }
                .map { File(filesDir, it) }
                .filter { it.isFile }
                .map { LocalStickerEntity(Uri.fromFile(it), it.name, BitmapUtils.isAnimatedFile(it)) }
                .filter { !isCreateMode || it.isAnim == isAnyAnimate }
        }
        selectionFlow.emit(stickers)
    }
}
