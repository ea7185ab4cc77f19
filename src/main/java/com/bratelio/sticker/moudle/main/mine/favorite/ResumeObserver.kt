/*
 * Lifecycle observer that starts launchFetchData with its stored scope, list, packId and flag
 * whenever the observed owner reaches ON_RESUME. The fetch therefore repeats on every resume,
 * including the first one after creation.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import ja.BookmarkItem
import kotlinx.coroutines.CoroutineScope

/**
 * 功能：生命周期 ON_RESUME 回调观察者，触发 launchFetchData
 */
internal class ResumeObserver(
    private val scope: CoroutineScope,
    private val list: SnapshotStateList<BookmarkItem>,
    private val packId: String,
    private val state: MutableState<Boolean>
) : LifecycleEventObserver {
    /**
     * 功能：仅在 ON_RESUME 时触发 launchFetchData
     * 实现方式：事件匹配 Lifecycle.Event.ON_RESUME
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Other events, such as ON_START or ON_PAUSE, are ignored.
        if (event == Lifecycle.Event.ON_RESUME) {
            launchFetchData(scope, list, packId, state)
        }
    }
}
