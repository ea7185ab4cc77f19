/*
 * Back button action: while the state flag is true it leaves picking mode through pickerState,
 * otherwise it logs an event and calls onBack if set.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.runtime.State
import app.analytics2.Analytics

/**
 * 功能：顶部返回按钮的点击动作，根据选择模式状态执行不同逻辑
 */
internal class BackPressAction(
    private val pickerState: FavoritesPickerState,
    private val onBack: (() -> Unit)?,
    private val state: State<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The flag is read on every click, not at construction.
        if (state.value) {
            Analytics.logEvent("BookmarkPicker", "Back", "Click")
            pickerState.setPicking(false)
        } else {
            Analytics.logEvent("Mine", "Favorite", "Sticker", "Detail", "Back")
            onBack?.invoke()
        }
    }
}
