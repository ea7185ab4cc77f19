package com.bratelio.sticker.moudle.main.mine.favorite

import ij.StickerParams
import oj.Analytics

class OpenPackClick(
    private val portal: String,
    private val viewModel: FavoritesViewModel,
) : () -> Unit {
    /**
     * Logs both events, then asks the view model to show the pack picker.
     */
    override fun invoke() {
        Analytics.log("BookmarkPicker", "Open")
        val meta = StickerParams().withPortal(portal)
        Analytics.logWithParams("BookmarkDetail", meta, "Pack", "Click")
        viewModel.setPickerVisible(true)
    }
}
