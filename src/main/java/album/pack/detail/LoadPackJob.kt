/*
 * Waits for the last pack the view model's flow emits, starts its download and makes the sheet's
 * more button restart that download. An empty flow does nothing.
 */
package album.pack.detail

import androidx.fragment.app.FragmentActivity
import com.bratelio.sticker.moudle.detail.StickerDetailSheet
import kotlinx.coroutines.flow.lastOrNull

internal suspend fun loadPackJob(
    detailState: AlbumPackViewModel,
    sheet: StickerDetailSheet,
    activity: FragmentActivity,
) {
    detailState.buildAlbumPack().lastOrNull()?.let { pack ->
        sheet.setOnMoreClick {
            startPackDownload(activity, pack, sheet)
        }
        startPackDownload(activity, pack, sheet)
    }
}
