/*
 * Holds one section's visible stickers, load state and last completed generation, where -1 means
 * none.
 */
package app.state2

import com.bratelio.sticker.moudle.main.config.StickerGroupSection
import com.bratelio.sticker.pojo.OnlineSticker

data class StickerGroupSectionState(
    val section: StickerGroupSection,
    var stickers: List<OnlineSticker> = emptyList(),
    var loadState: PageState = PageState.LOADING,
    var completedGeneration: Int = -1
)
