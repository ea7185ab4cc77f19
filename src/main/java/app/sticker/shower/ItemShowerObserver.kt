/*
 * Tracks how long list items stay visible and reports each item once after it has been on screen
 * long enough. observeView binds a ViewTracker to an item view through view tags and stores the
 * caller's visibility check in a weak map. Each tracker polls on the main thread at a configured
 * interval while its view is attached. It measures how much of the view lies inside the parent and
 * marks the first appearance once a threshold is reached. On detach, or when visibility drops, it
 * tries to send the appearance. The item is reported through ShownItemStrategy and an analytics
 * event, then marked as viewed so it is not reported again.
 */
package app.sticker.shower

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.target.TargetInfo
import com.calrolin.libs.stickerpackuser.R
import com.bratelio.serverAnalysis.Item
import com.bratelio.serverAnalysis.ItemConfig
import com.bratelio.serverAnalysis.WallpaperItemConfig
import log.Logger2
import java.util.WeakHashMap

object ItemShowerObserver {

    /**
     * Tag slot that holds the ViewTracker, so a recycled view keeps a single tracker and a single
     * attach listener.
     */
    private val viewTagId = R.id.r
    /**
     * Tag slot that holds the current item pair; it is overwritten on each bind and read by the
     * tracker on every poll.
     */
    private val pairTagId = R.id.p
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Keys are weakly held, so an entry goes away once its tracker is no longer reachable through
     * its view's tag or a pending handler post.
     */
    private val visibilityMap: WeakHashMap<ViewTracker, ViewedStateSource> = WeakHashMap<ViewTracker, ViewedStateSource>()

    @JvmStatic
    fun observeView(
        parentView: ViewGroup,
        targetView: View,
        targetItem: TargetInfo,
        portal: String,
        position: Int,
        visibilityChecker: ViewedStateSource
    ) {
        // When tracking is disabled by config, no tracker is created or updated.
        if (!ItemConfig.load().enable) {
            return
        }
        // 强制刷新新对象
        targetView.setTag(pairTagId, null)

        Logger2.d("ItemShowerObserver", "observerBindView : ${describeItem(targetItem)}")
        // 判断当前 id策略类型 是否已经展示过
        val showed = StickerViewTracker.isViewed(targetItem)
        if (!showed) {
            Logger2.d("ItemShowerObserver", "observerBindView")
            // 监听器绑定/更新
            visibilityMap[ViewTracker.obtain(
                    parentView,
                    targetView,
                    targetItem,
                    portal,
                    position
                )] = visibilityChecker
        }
    }

    private fun describeItem(targetItem: TargetInfo?): String {
        return targetItem?.targetId+" -> "+targetItem?.targetStrategy+" -> "+targetItem?.targetType
    }

    /**
     * Polls itself as a Runnable on the main handler and listens for attach and detach. It holds
     * only one running instance per view, because obtain reuses the tagged tracker.
     */
    private class ViewTracker(
        private val parentView: ViewGroup,
        private val targetView: View,
        private val portal: String,
        private val position: Int
    ) : View.OnAttachStateChangeListener,
        Runnable {
        /**
         * The Rect objects are created once and refilled by getGlobalVisibleRect on each
         * measurement, so polling does not allocate.
         */
        private val parentRectLazy: Lazy<Rect> = lazy {
            val rect = Rect()
            parentView.getGlobalVisibleRect(rect)
            rect
        }
        private val targetRectLazy: Lazy<Rect> = lazy { createRect() }
        // -1 表示当前未处于可见计时状态
        private var visibleSince: Long = -1L

        init {
            targetView.addOnAttachStateChangeListener(this)
            if (targetView.isAttachedToWindow) {
                onViewAttachedToWindow(targetView)
            }
        }

        private fun getTargetRect(): Rect {
            return this.targetRectLazy.value
        }

        private fun getParentRect(): Rect {
            return this.parentRectLazy.value
        }

        /**
         * The result is 0 when the view has zero height or its visible rect is not fully inside
         * the parent's. When the rect is inside, the result is visible height over full height.
         * For example, 150 visible pixels of a 200-pixel view give 0.75, and full height gives
         * 1.0.
         */
        private fun computeVisibilityRatio(): Float {
            val parentRect = this.getParentRect()
            parentView.getGlobalVisibleRect(parentRect)
            val targetRect = this.getTargetRect()
            targetView.getGlobalVisibleRect(targetRect)
            val parentVisible = parentRect.contains(targetRect)

            if (targetView.height == 0) {
                return 0.0f
            }
            val height = targetRect.bottom - targetRect.top
            if (parentVisible && height != targetView.height) {
                return height.toFloat() / targetView.height.toFloat()
            } else {
                return if (parentVisible) 1.0f else 0.0f
            }
        }

        /**
         * Reports only if there is a pair, the item is not yet viewed, a first appearance time is
         * recorded, and at least viewLimitMs has passed since then. For example, a first
         * appearance at 10000 and a current time of 12500 give a showTime of 2500.
         */
        private fun trySendAppear() {
            val pair: Pair<TargetInfo, Item> = this.getTrackedPair() ?: run {
                Logger2.d("ItemShowerObserver", "trySendAppear : targetItem is null")
                return
            }

            if (StickerViewTracker.isViewed(pair.first)) {// 是否已经展示过
                Logger2.d("ItemShowerObserver", "trySendAppear : is sended view")
                visibleSince = -1L
                return
            }
            val firstAppearTime = StickerViewTracker.getFirstAppearTime(pair.first)
            if (firstAppearTime == 0L) {
                Logger2.d("ItemShowerObserver", "trySendAppear : lastTime is 0L")
                return
            }
            var showTime = System.currentTimeMillis() - firstAppearTime
            if (showTime < viewLimitMs) {
                Logger2.d(
                    "ItemShowerObserver",
                    "trySendAppear : showTime < viewLimitTime  showTime : $showTime viewLimitTime : $viewLimitMs"
                )
                return
            }
            // The report works on a copy, so the Item stored in the pair and the target extras
            // keeps no time value.
            val itemCopy: Item = pair.second.copy()
            val showTimeStr = showTime.toString()
            itemCopy.time = showTimeStr
            // The analytics event needs the longer reportThresholdMs and skips wallpapers, while
            // the batched report only needs viewLimitMs.
            if (showTime >= reportThresholdMs && itemCopy.type != "wallpaper") {
                Analytics.logEvent("StickerList_" + this.portal + "_views",
                    AnalyticsParams.of("item_id", itemCopy.itemId)
                )
            }
            StickerViewTracker.markViewed(pair.first)
            Logger2.d("ItemShowerObserver", "report appear : $itemCopy")
            ShownItemStrategy.addItem(itemCopy)
        }

        private fun getTrackedPair(): Pair<TargetInfo, Item>? {
            return this.targetView.getTag(pairTagId) as? Pair<TargetInfo, Item>
        }

        /**
         * Leaving the window counts as the end of a visible period, so a pending appearance is
         * sent before polling stops.
         */
        override fun onViewDetachedFromWindow(view: View) {
            Logger2.d("ItemShowerObserver", "onViewDetachedFromWindow")
            this.trySendAppear()
            mainHandler.removeCallbacks(this)
            this.visibleSince = -1L
        }


        /**
         * visibleSince is used as a counter of visible time, not as a timestamp: -1 means not
         * counting, 0 marks the start, and each poll at or above the threshold adds intervalMs.
         */
        override fun run() {
            val pair: Pair<TargetInfo, Item> = this.getTrackedPair() ?: run {
                visibleSince = -1L
                return
            }
            
            if (StickerViewTracker.isViewed(pair.first)) {
                visibleSince = -1L
                return
            }
            if (!targetView.isAttachedToWindow) {
                if (visibleSince >= 0L) trySendAppear()
                return
            }

            // A missing checker, or one that reports false, is treated like zero visibility, which
            // ends any counting period.
            val checker = visibilityMap.get(this)
            if (checker != null && checker.checkViewed()) {
                val visibilityPercentage = this.computeVisibilityRatio()
                // Non-wallpaper items must be fully visible (ratio 1.0); wallpapers use the
                // configured percentage.
                val viewThreshold = if (pair.first.targetType == "wallpaper")
                    WallpaperItemConfig.load().viewPercent else 1.0f
                
                // A ratio between 0 and the threshold, such as 0.5 for a sticker, matches neither
                // branch and leaves visibleSince as it is.
                when {
                    visibilityPercentage == 0.0f -> {
                        if (visibleSince >= 0L) trySendAppear()
                        visibleSince = -1L
                    }
                    visibilityPercentage >= viewThreshold -> {
                        if (visibleSince == -1L) {
                            Logger2.d("ItemShowerObserver", "visibilityPercentage = $visibilityPercentage viewThreshold = $viewThreshold")
                            visibleSince = 0L
                            StickerViewTracker.markFirstAppear(pair.first)
                        } else {
                            visibleSince += intervalMs
                        }
                    }
                }
            } else {
                if (visibleSince >= 0L) trySendAppear()
                visibleSince = -1L
            }

            // The tracker reschedules itself after every completed check. Early returns above stop
            // the loop until the next attach posts it again.
            mainHandler.postDelayed(this, intervalMs)
        }

        override fun onViewAttachedToWindow(view: View) {
            Logger2.d("ItemShowerObserver", "onViewAttachedToWindow")
            mainHandler.post(this)
        }

        /**
         * The intervals are read from config once, when the class is initialized, and are not
         * reread afterwards.
         */
        companion object Factory {
            private val intervalMs: Long = ItemConfig.load().showCheckIntervalTime.toLong()
            private val reportThresholdMs: Long = ItemConfig.load().showVisibilityLimitTime.toLong()
            private val viewLimitMs: Long = ItemConfig.load().viewVisibilityLimitTime.toLong()

            fun obtain(
                parentView: ViewGroup,
                targetView: View,
                targetItem: TargetInfo,
                portal: String,
                position: Int
            ): ViewTracker {
                val index: String = position.toString()
                val id: String = targetItem.targetId
                val strategy: String = targetItem.targetStrategy
                val type: String = targetItem.targetType
                val item = Item(
                    itemId = id,
                    strategy = strategy,
                    type = type,
                    portal = portal,
                    itemPosition = index
                )

                // The same Item is stored in the target's extras under this key, so other code can
                // read the view item for this target.
                targetItem.targetExtras.putExtra("ONLINE_STICKER_EXTRA_VIEW_ITEM_KEY", item)
                val pair = targetItem to item
                targetView.setTag(pairTagId, pair)
                // A tracker that already exists keeps the parent, portal and position from its
                // first bind. Only the tagged pair, which carries the new position, changes.
                var tracker = targetView.getTag(viewTagId) as? ViewTracker
                if (tracker == null) {
                    tracker = ViewTracker(parentView, targetView, portal, position)
                    targetView.setTag(viewTagId, tracker)
                }
                return tracker
            }

            private fun createRect(): Rect {
                return Rect()
            }
        }
    }
}
