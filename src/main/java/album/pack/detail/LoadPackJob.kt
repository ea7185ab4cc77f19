package album.pack.detail

import androidx.fragment.app.FragmentActivity
import com.bratelio.sticker.moudle.detail.StickerDetailSheet
import com.bratelio.sticker.pojo.StickerPack
import kotlinx.coroutines.flow.lastOrNull

private suspend fun loadPackJob(
    detailState: DetailState,
    sheet: StickerDetailSheet,
    activity: FragmentActivity,
) {
    // Only the last pack the flow emits is used; if it emits none, no download starts and no
    // handler is set.
    detailState.buildAlbumPack().lastOrNull()?.let { pack ->
        sheet.setOnMoreClick {
            with(AlbumPackDetailPage) {
                activity.startPackDownload(pack, sheet)
            }
        }
        with(AlbumPackDetailPage) { activity.startPackDownload(pack, sheet) }
    }
}
