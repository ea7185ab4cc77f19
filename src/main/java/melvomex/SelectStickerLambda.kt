/*
 * Returns a copy of the view model's downloaded packs with the sticker appended, leaving the view
 * model's own value unmodified.
 */
package melvomex

import com.bratelio.sticker.pojo.OnlineSticker
import kotlinx.coroutines.CoroutineScope

internal class SelectStickerLambda(private val viewModel: OnlineStickerViewModel, private val sticker: OnlineSticker) :
    suspend (CoroutineScope) -> MutableList<OnlineSticker> {
    override suspend operator fun invoke(scope: CoroutineScope): MutableList<OnlineSticker> {
        var downloadedPacks = viewModel.downloadedPacks.value.toMutableList()
        // A sticker already present is appended a second time.
        downloadedPacks.add(sticker)
        return downloadedPacks
    }
}
