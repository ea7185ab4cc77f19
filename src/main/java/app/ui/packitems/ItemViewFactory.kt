package app.ui.packitems

import android.view.LayoutInflater
import android.view.View
import app.ads.PackAdAdapter.PackAdCallback
import app.sticker.item.OnlineStickerPackItem

/**
 * Builds the whole view of one online pack row for a given list style.
 */
abstract class ItemViewFactory {
    abstract fun createView(
        layoutInflater: LayoutInflater,
        packItem: OnlineStickerPackItem,
        onItemClickedListener: PackAdCallback<OnlineStickerPackItem>
    ): View
}
