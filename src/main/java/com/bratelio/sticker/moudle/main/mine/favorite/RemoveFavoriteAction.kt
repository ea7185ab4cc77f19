/*
 * Removes packId's bookmark through BookmarkManager, then calls onDone if given.
 * ShowDeleteMenuAction installs it as a dialog's delete listener.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import ja.BookmarkManager

/**
 * 功能：移除收藏并通知回调的动作
 */
internal class RemoveFavoriteAction(
    private val packId: String,
    private val onDone: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        BookmarkManager.getInstance().remove(packId)
        onDone?.invoke()
    }
}
