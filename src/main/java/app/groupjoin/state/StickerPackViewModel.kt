/*
 * Loads sticker files from app storage on the IO dispatcher and publishes them as a Uri list in
 * stickers.
 */
package app.groupjoin.state

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.sticker2.LocalStickerHelper
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.StringUtils
import core.AppContext
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StickerPackViewModel : ViewModel() {
  val stickers = MutableStateFlow(ArrayList<Uri>())

  /**
   * Filter switch: only files whose animated check equals this value are kept, so true lists
   * animated stickers and false lists static ones.
   */
  var loading: Boolean = false

  fun loadStickers() {
    viewModelScope.launch {
      // A failure outside the per-entry catch skips emit, leaving stickers unchanged.
      runCatching {
        val result = withContext(Dispatchers.IO) {
          val result = ArrayList<Uri>()
          val paths = ArrayList<File>()
          // Entries come in reverse of getLocalStickerIds' order; names starting with
          // "sticker_photo" are skipped.
          LocalStickerHelper.getLocalStickerIds().reversed().forEach {
            // Per-entry catch: one failing file drops only that entry.
            runCatching {
              if (!StringUtils.startsWithText(it, "sticker_photo")) {
                val f = File(AppContext.get().filesDir, it)
                if (f.exists() && BitmapUtils.isAnimatedPath(f.absolutePath) == loading) {
                  paths.add(f)
                }
              }
            }
          }
          val list = paths.map { Uri.fromFile(File(it.path)) }
          result.addAll(list)
          result
        }
        // ArrayList equality compares contents, so a reload with identical Uris does not re-emit.
        stickers.emit(result)
      }
    }
  }
}
