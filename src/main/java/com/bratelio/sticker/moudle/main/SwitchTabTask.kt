/*
 * Switches the main activity to the tab whose view id is tabId, or only notifies that tab if it is
 * already selected. run() finds the tab's index in activity.tabIds and compares it with
 * activity.pendingTab. For a new tab, one fragment transaction shows and resumes the target
 * fragment and hides every other fragment. After the commit, it posts the navigation selection and
 * sets the soft-input mode and app bar for the Mine tab or the others.
 */
package com.bratelio.sticker.moudle.main

import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import android.view.View
import androidx.lifecycle.Lifecycle
import app.listeners.StringAction
import app.listeners.StringCallback
import com.bratelio.sticker.R
import app.event.EventBus
import app.event.MsgEvent
import app.config.ContentRcConfig
import log.Logger2
import app.mine.MineFragment
import viewutils.RecyclerUtils

class SwitchTabTask(
    private val pageName: String?,
    private val activity: MainActivity,
    private val tabId: Int,
    private val extra: String,
    private val showLoading: Boolean
) {
    /**
     * Selects the item in the navigation fragment, and does nothing if navigationFragment is null.
     */
    private fun updateFragmentIndex(activity: MainActivity, tabIndex: Int) {
        activity.navigationFragment?.selectItem(tabIndex)
    }

    fun run() {
        val previousTab = activity.pendingTab
        var committed = false
        try {
            val name = pageName ?: "Main"
            val itemId = tabId
            if (!activity.tabIds.contains(itemId)) {
                // 如果传过来的 id 不在 tab 列表里,直接返回
                return
            }
            // A linear search for tabId's position, which the contains check above guarantees will
            // hit. For example, tabIds [a, b, c] with tabId b gives tabIndex 1.
            var tabIndex = 0
            for (i in 0 until activity.tabIds.size) {
                tabIndex = i
                if (itemId == activity.tabIds[tabIndex]) {
                    break
                }
            }
            activity.updateTitleBackButton(tabId)
            val fm = activity.supportFragmentManager
            val ft = fm.beginTransaction()
            // The comparison is by index, not by id, so pendingTab must hold an index into tabIds.
            if (tabIndex == activity.pendingTab) {
                // 重复选中当前 tab, 只通知刷新
                val fragment = fm.findFragmentById(tabId)
                (fragment as? StringAction)?.apply {
                    onString(name)
                }
                (fragment as? StringCallback)?.apply {
                    onSelectTab(extra)
                }
                // Only the side and search tabs also post a refresh MsgEvent on EventBus; other
                // tabs get only the fragment callbacks.
                when(itemId){
                    R.id.nav_side -> {
                        EventBus.getInstance().post(MsgEvent(100, "refresh"))
                    }
                    R.id.nav_search -> {
                        EventBus.getInstance().post(MsgEvent(200, "refresh"))
                    }
                }
                return
            }
            activity.updateTitleBackButton(tabId)
            activity.selectMineTab(tabId)
            activity.binding.appBarLayout.setExpanded(true , false)
            // pendingTab is updated before the transaction, so reselect detection sees the new tab;
            // it is restored if a step throws before the commit.
            activity.pendingTab = tabIndex
            // The event name is "Main_" plus the config key whose value equals tabId. If no key
            // matches, firstOrNull yields null and the name becomes "Main_null".
            Analytics.trackWithParams(
                "Main_" + ContentRcConfig.getTabIdMap().entries.firstOrNull { it.value == tabId }?.key,
                AnalyticsParams.of(name)
            )
            activity.updateBottomTabs(tabId)
            activity.tabIds.forEach {
                val visible = tabId == it
                val tabView = activity.findViewById<View>(it)
                // Tabs with no fragment are skipped entirely, so their view visibility is left as
                // it was.
                val fragment = fm.findFragmentById(it) ?: return@forEach
                if (visible) {
                    RecyclerUtils.show(tabView, null)
                    ft.show(fragment)
                    activity.updateSearchHeader(fragment)
                    // Only the selected fragment may reach RESUMED; the hidden ones are capped at
                    // STARTED below, which pauses any that were resumed.
                    ft.setMaxLifecycle(fragment, Lifecycle.State.RESUMED)

                    (fragment as? StringAction)?.apply {
                        onString(name)
                    }
                    (fragment as? StringCallback)?.apply {
                        onSelectTab(extra)
                    }
                } else {
                    tabView.visibility = View.INVISIBLE
                    ft.hide(fragment)
                    ft.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
                }
            }
            // commitNow runs the transaction synchronously before the pager is made visible;
            // commit only schedules it.
            if (showLoading) {
                ft.commitNow()
                activity.binding.pagerView.visibility = View.VISIBLE
            } else {
                ft.commit()
            }
            committed = true
            // Posted to the view's message queue, so the navigation selection runs after run()
            // returns.
            activity.binding.pagerView.post {
                updateFragmentIndex(activity, tabIndex)
            }
            // The Mine tab hides the app bar and passes whether MineFragment's app bar is
            // collapsed, or null if the fragment is not a MineFragment.
            if (itemId == R.id.nav_Mine) {
                activity.setSoftInputMode(false)
                val fragment = fm.findFragmentById(tabId)
                activity.setAppBarVisible(false , (fragment as? MineFragment)?.isAppBarCollapsed())
            } else {
                activity.setSoftInputMode(true)
                activity.setAppBarVisible(true)
            }
        } catch (e: Exception) {
            // Exceptions are logged and swallowed; only pendingTab is rolled back if nothing was committed.
            if (!committed) {
                activity.pendingTab = previousTab
            }
            Logger2.error("MainActivity" , e)
        }
    }
}
