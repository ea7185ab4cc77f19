/*
 * Shows DeleteMenuDialog under the tag "MenuDelete" with a RemoveFavoriteAction as its delete
 * listener, so the bookmark is removed only when the dialog reports a delete.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.fragment.app.FragmentActivity
import app.analytics2.Analytics

/**
 * 功能：显示删除菜单的点击动作
 */
internal class ShowDeleteMenuAction(
    private val activity: FragmentActivity,
    private val packId: String,
    private val onDone: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        val deleteMenu = DeleteMenuDialog.newInstance()
        deleteMenu.setOnDeleteListener(RemoveFavoriteAction(packId, onDone))
        deleteMenu.show(activity.supportFragmentManager, "MenuDelete")
        // The click is logged once show is called, whether or not the user deletes later.
        Analytics.logEvent("BookmarkDetail", "Delete", "Click")
    }
}
