/*
 * Click handler that logs a picker-open event and a pack click tagged with portal, then makes the
 * picker visible through the view model.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import events.EventParams
import app.analytics2.Analytics

class OpenPackClick(
    private val portal: String,
    private val viewModel: FavoritesViewModel,
) : () -> Unit {
    override fun invoke() {
        Analytics.log("BookmarkPicker", "Open")
        val meta = EventParams().withPortal(portal)
        Analytics.logWithParams("BookmarkDetail", meta, "Pack", "Click")
        viewModel.setPickerVisible(true)
    }
}
