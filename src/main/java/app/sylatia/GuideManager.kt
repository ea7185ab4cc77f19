/*
 * Decides when to show onboarding guides on the sticker screens, counts each showing in
 * PreferenceStore against limits read from RemoteConfigLoader, and draws the guides as spotlight
 * or overlay layers. The scroll toast and the bouncing tap hint only compare counters, while the
 * pack, preview and legacy download guides each keep at most one session object in a private
 * field. Each of those fields is set when its guide shows and cleared by its dismiss method. For
 * these session guides, taps, skips and external closes go through handleAction,
 * dismissPreviewAction, dismissPackLegacy or dismissLegacyDownloadGuide, which log analytics, drop
 * the session, remove views and notify the listener before forwarding any click to the real
 * button. Each dismiss method first compares the stored session by reference, so repeated or
 * re-entrant calls do nothing.
 */
package app.sylatia

import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.sticker.R
import com.bratelio.sticker.utils.ToastUtils
import com.bratelio.sticker.utils.ActivityUtils
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.config2.RemoteConfigLoader
import app.extensions.dpToPx
import app.extensions.launchInScope
import app.sticker4.StickerTitleLayout
import app.storage.PreferenceStore
import log.Logger2
import ui.shape.RoundRectShape
import ui.shape.Shape
import ui.spotlight.Spotlight
import ui.spotlight.SpotlightListener
import ui.spotlight.Target
import kotlinx.coroutines.delay
import kotlin.math.max
import kotlin.math.min

/**
 * 引导层管理，用于显示引导信息
 */
object GuideManager {

    /**
     * Spotlight built by showPackLegacyGuideNow; the content tap and dismissPackLegacySpotlight
     * close it through this field, and each new call overwrites it.
     */
    private var spotlight: Spotlight? = null
    /**
     * Spotlight built by showSLGuideNow; dismissSLSpotlight, onSLGuideClick and
     * onSLGuideSpotlightClick close it through this field.
     */
    private var peltaRexSpotlight: Spotlight? = null
    /**
     * Live overlay-based pack guide. showPackGuide and showPackLegacyGuideIfAllowed both refuse to
     * start while this or legacyPackSession is set, so at most one pack guide of either kind
     * exists at a time.
     */
    private var packSession: PackGuideSession? = null
    /**
     * Live preview guide; callers are matched to it by comparing their activity by reference.
     */
    private var previewSession: PreviewGuideSession? = null
    /**
     * Set before the render runnable is posted, so a second showLegacyDownloadGuide call made
     * while a render is still pending is ignored.
     */
    private var legacyDownloadSession: LegacyDownloadGuideSession? = null
    /**
     * Live legacy pack guide; its timeout runnable and spotlight are kept inside the session so
     * dismissal can cancel them.
     */
    private var legacyPackSession: PackLegacyGuideSession? = null

    /**
     * Read from config on every access, so a changed remote value applies to the next check.
     * ClickGuideCount reads the same value, so recording and showing share one limit.
     */
    private val RecordGuideCount: Int
        get() = RemoteConfigLoader.getInstance().seeDetailGuide

    /**
     * Counts a click toward the tap hint only while the hint has been shown fewer times than the
     * limit. With limit -1 the test becomes count >= count + 1, which is never true, so recording
     * never stops. With limit 0 the test 0 >= 0 is true, so nothing is recorded. With limit 2 and
     * 2 shows stored, the method returns early.
     */
    fun recordClickedGuide() {
        val recordGuide = PreferenceStore.getInstance().getInt("CLICKED_SHOWED_TIMES_KEY", 0)
        val limit = RecordGuideCount
        if (recordGuide >= if (limit == -1) recordGuide + 1 else limit) return
        val record = PreferenceStore.getInstance().getInt("RECORD_CLICKED_KEY", 0) + 1
        PreferenceStore.getInstance().putInt("RECORD_CLICKED_KEY", record)
        Logger2.d("GuideGesture", "record guide clicked  = $record")
    }

    /**
     * Called right after the tap hint shows, so the next showing needs three fresh recorded
     * clicks.
     */
    fun resetClickedRecord() {
        PreferenceStore.getInstance().putInt("RECORD_CLICKED_KEY", 0)
    }

    private val ScrollGuideCount: Int
        get() = RemoteConfigLoader.getInstance().swipeUpGuide

    /**
     * Uses the same gate as recordClickedGuide, applied to the scroll record and the swipe-up
     * limit.
     */
    fun recordScrollGuide() {
        val recordGuide = PreferenceStore.getInstance().getInt("SCROLL_SHOWED_TIMES_KEY", 0)
        val limit = ScrollGuideCount
        if (recordGuide >= if (limit == -1) recordGuide + 1 else limit) return
        val record = PreferenceStore.getInstance().getInt("RECORD_SCROLL_KEY", 0) + 1
        PreferenceStore.getInstance().putInt("RECORD_SCROLL_KEY", record)
        Logger2.d("GuideGesture", "record guide scroll  = $record")
    }

    fun resetScrollRecord() {
        PreferenceStore.getInstance().putInt("RECORD_SCROLL_KEY", 0)
    }

    /**
     * Shows the swipe toast once at least three scrolls are recorded and the shown count is under
     * the limit. The shown count then rises by one and the scroll record returns to 0, so three
     * more recordScrollGuide calls are needed. For example, with limit 2, shown 1 and record 3,
     * the toast appears, shown becomes 2, and later calls are blocked.
     */
    fun showScrollGuideIfNeeded(context: Context) {
        val recordGuideTimes = PreferenceStore.getInstance().getInt("SCROLL_SHOWED_TIMES_KEY", 0)
        val limit = ScrollGuideCount
        val hasShowGuide = recordGuideTimes < if (limit == -1) recordGuideTimes + 1 else limit
        if (hasShowGuide && PreferenceStore.getInstance().getInt("RECORD_SCROLL_KEY", 0) >= 3) {
            Logger2.d("GuideGesture", "show icon toast")
            ToastUtils.showIconToast(context, R.drawable.guide_swipe_tips, R.string.guide_swipe_info)
            Analytics.logEvent("Guide_SeeRelated_Show")
            PreferenceStore.getInstance().putInt("SCROLL_SHOWED_TIMES_KEY", recordGuideTimes + 1)
            resetScrollRecord()
        }
    }

    private val ClickGuideCount: Int
        get() = RemoteConfigLoader.getInstance().seeDetailGuide

    /**
     * Returns true once three or more clicks are recorded and the limit allows another showing.
     * The hint view is only added when targetView is a ConstraintLayout, but the counters are
     * updated either way. Errors inside runCatching are swallowed, and true is still returned.
     */
    fun showClickGuideIfNeeded(targetView: View): Boolean {
        val recordGuideTimes = PreferenceStore.getInstance().getInt("CLICKED_SHOWED_TIMES_KEY", 0)
        val limit = ClickGuideCount
        val hasShowGuide = recordGuideTimes < if (limit == -1) recordGuideTimes + 1 else limit
        if (!hasShowGuide) {
            Logger2.d("GuideGesture", "超过展示上限")
            return false
        }
        val hasRecordGot = PreferenceStore.getInstance().getInt("RECORD_CLICKED_KEY", 0)
        val shouldShowGuide = hasRecordGot >= 3
        if (shouldShowGuide) {
            runCatching {
                if (targetView is ConstraintLayout) {
                    Logger2.d("GuideGesture", "开始添加gesture")
                    // Inflated without a parent so that the LayoutParams built below decide
                    // placement: the bottom-start corner of targetView.
                    val view = LayoutInflater.from(targetView.context).inflate(R.layout.layout_see_more_guide, null)
                    val layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                    targetView.addView(view, layoutParams)
                    // Converts 5dp to pixels, for example 15px at density 3; this is the bob
                    // amplitude on each side of rest.
                    val offset = 5f.dpToPx.toFloat()
                    // Keyframes -offset, +offset, -offset over 2000 ms, repeated forever in
                    // REVERSE mode, make the view bob up and down indefinitely, so something else
                    // must cancel the animator.
                    val animator = ObjectAnimator.ofFloat(view, "translationY", -offset, offset, -offset).apply {
                        repeatMode = ValueAnimator.REVERSE
                        repeatCount = ValueAnimator.INFINITE
                        duration = 2000L
                        start()
                    }
                    // Cancels the endless animator whenever the hint leaves the window, which
                    // covers the case where the delayed hide below returns early.
                    view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(v: View) {}

                        override fun onViewDetachedFromWindow(v: View) {
                            animator.cancel()
                        }
                    })
                    Logger2.d("GuideGesture", "show tooltip")
                    Analytics.logEvent("Guide_ClickRelated_Show")
                    // The tooltip is hidden after 2.5s, which is slightly longer than one 2s
                    // animation cycle. If the activity is already gone, the view is left alone; the
                    // animator stops when the view detaches from the window.
                    targetView.context.launchInScope {
                        delay(2500L)
                        if (ActivityUtils.isActivityGone(targetView.context)) return@launchInScope
                        animator.cancel()
                        view.visibility = View.GONE
                        Logger2.d("GuideGesture", "动画结束")
                    }
                }
                // If inflating or adding throws, runCatching skips these two lines, leaving both
                // counters unchanged while the method still returns true.
                PreferenceStore.getInstance().putInt("CLICKED_SHOWED_TIMES_KEY", recordGuideTimes + 1)
                resetClickedRecord()
            }
            return true
        }
        return false
    }

    /**
     * Each getter reads its own remote value on every access; repeatLimited interprets 0 as never
     * and -1 as unlimited.
     */
    private val PackTapStickerGuideCount: Int
        get() = RemoteConfigLoader.getInstance().pdTapStickerGuide
    private val PackClickHereGuideCount: Int
        get() = RemoteConfigLoader.getInstance().pdClickHereGuideV2
    private val PackLegacyClickHereGuideCount: Int
        get() = RemoteConfigLoader.getInstance().pdClickHereGuide
    private val StickerPreviewGuideCount: Int
        get() = RemoteConfigLoader.getInstance().spClickHereGuide

    /**
     * 初始化引导层，用于 pack detail 的 spotlight 步骤的调用
     * [downloadView] : 要 spotlight 的 download 按钮
     * [stickerView] : 要 spotlight 的 sticker
     */
    fun showPackGuide(
        activity: Activity,
        downloadView: View,
        stickerView: View,
        clickableStickerViews: List<View>,
        showTapSticker: Boolean,
        adView: View?,
        container: ViewGroup,
        listener: SpotlightListener
    ): Boolean {
        // Refuses while any pack session of either kind exists or the activity is gone, keeping
        // one pack guide per process.
        if (packSession != null || legacyPackSession != null || ActivityUtils.isActivityGone(activity)) {
            return false
        }
        // The tap-sticker and click-here variants have separate limits and counter keys, so
        // showing one does not use up the other's quota.
        val availableCount = if (showTapSticker) PackTapStickerGuideCount else PackClickHereGuideCount
        val timesKey = if (showTapSticker) "PD_TAP_STICKER_TIMES_KEY" else "PD_CLICK_HERE_V2_TIMES_KEY"
        // Sticker visibility matters only when the tap-sticker bubble will be drawn.
        val show = availableCount.repeatLimited(timesKey) && downloadView.isVisible() &&
            if (showTapSticker) stickerView.isVisible() else true
        if (!show) {
            return false
        }
        val overlay = SylaTiaView(activity).apply {
            // Both overlay callbacks route to onPackGuideSkip, so either one ends the guide as a
            // DISMISS with dismiss analytics and no button click.
            setCallbacks(::onPackGuideSkip, ::onPackGuideSkip)
        }
        val session = PackGuideSession(activity, overlay, container, showTapSticker, listener, downloadView, stickerView, clickableStickerViews, adView)
        // The container is emptied first, so after this it holds only the guide overlay.
        container.removeAllViews()
        container.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Stored before rendering because dismissPackGuide only removes the overlay when
        // packSession is this session. The failure path passes notify = false, so the listener
        // gets no onEnd without a prior onStart.
        packSession = session
        if (!renderPackGuide(session)) {
            dismissPackGuide(session, notify = false)
            return false
        }
        // The showing is counted only after a successful render, so a failed attempt does not
        // consume quota.
        incrementShowCount(timesKey)
        trackEvent("Guide_DownDetail_Show", "PackDetail")
        if (showTapSticker) {
            Analytics.logEvent("Guide_TapSticker_Show")
        }
        listener.onStart()
        // Converts the configured seconds to milliseconds, for example 8 to 8000.
        overlay.scheduleTimeout(RemoteConfigLoader.getInstance().pdGuideTimeoutSeconds * 1000L)
        return true
    }

    /**
     * Re-renders the current session with fresh views, for example after the list relayouts. The
     * activity must match by reference. A null stickerView keeps the previous sticker, except that
     * it aborts when the tap bubble is shown. If the render fails, the guide ends as a DISMISS
     * with analytics and onEnd.
     */
    fun updatePackGuide(
        activity: Activity,
        downloadView: View,
        stickerView: View?,
        clickableStickerViews: List<View>
    ): Boolean {
        val session = packSession ?: return false
        if (session.activity !== activity) return false
        if (session.showTapSticker && stickerView == null) return false
        session.downloadView = downloadView
        stickerView?.let { session.stickerView = it }
        session.clickableStickerViews = clickableStickerViews
        if (renderPackGuide(session)) return true
        handleAction(PackGuideAction.DISMISS, null)
        return false
    }

    fun showPackLegacyGuide(
        activity: Activity,
        peltaRexView: View,
        onSpotlightListener: SpotlightListener,
        clickListener: View.OnClickListener
    ) {
        // The closable flag is read once here and captured by the posted lambda, so a config
        // change after this call has no effect on this showing.
        val closeEnable = RemoteConfigLoader.getInstance().isGestureClosable.also {
            Logger2.d("GuideGesture", "showPLGuide closable=$it")
        }
        // Posting defers the work until the view's message queue runs it, so sizes and screen
        // positions are read after the caller returns.
        peltaRexView.post {
            showPackLegacyGuideNow(peltaRexView, activity, closeEnable, clickListener, onSpotlightListener)
        }
    }

    /**
     * 初始化引导层，用于 pack detail 的旧版下载引导
     * [downloadView] : 要 spotlight 的 download 按钮
     */
    fun showPackLegacyGuideIfAllowed(
        activity: Activity,
        downloadView: View,
        adView: View?,
        container: ViewGroup,
        listener: SpotlightListener
    ): Boolean {
        // Uses the same mutual exclusion as showPackGuide: neither pack guide starts while the
        // other is live.
        if (legacyPackSession != null || packSession != null || ActivityUtils.isActivityGone(activity)) {
            return false
        }
        // Requires a measured container, because rendering places everything relative to it.
        val show = shouldShowClickHere() &&
            downloadView.isVisible() &&
            container.width > 0 && container.height > 0
        if (!show) return false
        val session = PackLegacyGuideSession(activity, container, listener, downloadView, adView)
        // On a failed render the field is cleared and the container emptied, since the render may
        // already have called removeAllViews before failing.
        legacyPackSession = session
        if (!renderPackLegacyDownloadGuide(session)) {
            legacyPackSession = null
            container.removeAllViews()
            return false
        }
        // This key is shared with the pack-detail path of showLegacyDownloadGuide, so both legacy
        // guides draw on the pdClickHereGuide quota.
        incrementShowCount("PD_CLICK_HERE_TIMES_KEY")
        trackEvent("Guide_DownDetail_Show", "PackDetail")
        // The timeout dismisses only if this same session is still current; dismissPackLegacyGuide
        // also removes it from the container's queue.
        val timeoutRunnable = Runnable {
            if (legacyPackSession === session) {
                dismissPackLegacy(performDownload = false)
            }
        }
        session.timeoutRunnable = timeoutRunnable
        container.postDelayed(timeoutRunnable, RemoteConfigLoader.getInstance().pdGuideTimeoutSeconds * 1000L)

        return true
    }

    /**
     * Dismisses the old spotlight before re-rendering at the new download view's position.
     * session.started stays true, so listener.onStart is not called again. A failed render ends
     * the guide through dismissPackLegacy, which logs a dismiss.
     */
    fun updateLegacyPackGuide(activity: Activity, downloadView: View): Boolean {
        val session = legacyPackSession ?: return false
        if (session.activity !== activity || !downloadView.isVisible()) return false
        session.spotlight?.dismiss()
        session.downloadView = downloadView
        if (renderPackLegacyDownloadGuide(session)) return true
        dismissPackLegacy(performDownload = false)
        return false
    }

    /**
     * Highlights a card found in rootView with a spotlight, and places a clickable view on the
     * activity's decor view at the card's screen position to forward taps to cardClickListener.
     * Any exception is only logged.
     */
    private fun showPackLegacyGuideNow(
        rootView: View,
        activity: Activity,
        isClose: Boolean,
        cardClickListener: View.OnClickListener,
        guideListener: SpotlightListener
    ) {
        try {
            val decorView = FrameLayout(rootView.context)
            val location = intArrayOf(-1, -1)
            // Falls back to center_bottom when itemShadowContainer is absent; if neither view
            // exists, no guide is shown.
            val targetTv = rootView.findViewById<View>(R.id.itemShadowContainer) ?: rootView.findViewById(R.id.center_bottom)
            val hasSlot = rootView.findViewById<View>(R.id.slot_checkbox) != null
            // When any checkbox or download-bottom view is present, the highlight uses the card's
            // exact width. Otherwise it is 10dp narrower, and the click view and shape span the
            // screen width.
            val ichechBoxExist = hasSlot ||
                rootView.findViewById<View>(R.id.download_checkbox) != null ||
                rootView.findViewById<View>(R.id.download_bottom) != null
            if (targetTv == null) {
                Logger2.d("GuideGesture", "guide trueAddView null")
                return
            }
            // These screen coordinates are used directly as margins for views added to the decor
            // view.
            targetTv.getLocationOnScreen(location)
            Logger2.d("GuideGesture", "location array = [0]:${location[0]} [1]:${location[1]}")
            val content =
                LayoutInflater.from(rootView.context).inflate(R.layout.layout_pack_guide_touch, decorView)

            val arrowView = content.findViewById<ImageView>(R.id.arrow)!!
            content.setOnClickListener { if (isClose) spotlight?.dismiss() }
            val viewGap = 5f.dpToPx
            val highLightWidth = if (ichechBoxExist) targetTv.width else targetTv.width - 10f.dpToPx
            val highLightHeight = targetTv.height
            val arrowParams = arrowView.layoutParams as ViewGroup.MarginLayoutParams
            val arrowLength = arrowParams.width
            // Centers the arrow vertically on the card's bottom edge. For example, with y 800,
            // height 200 and arrow width 120, the top margin is 800 + 200 - 60 = 840.
            val arrowTopMargin = location[1] + highLightHeight - arrowLength / 2
            Logger2.d("GuideGesture", "arrowLength : $arrowLength arrowTopMargin:$arrowTopMargin")
            arrowParams.topMargin = arrowTopMargin
            arrowView.layoutParams = arrowParams
            if (hasSlot) {
                // Prefers the measured width, then a positive layout width, and otherwise 60dp. An
                // unmeasured WRAP_CONTENT arrow has layout width -2, so it falls through to 60dp.
                val arrowWidth = if (arrowView.measuredWidth > 0) arrowView.measuredWidth else arrowView.layoutParams.width.takeIf { it > 0 } ?: 60f.dpToPx
                // Assumes ConstraintLayout params; if the cast fails, the exception lands in the
                // catch below, which only logs.
                arrowView.layoutParams = (arrowView.layoutParams as ConstraintLayout.LayoutParams).apply {
                    endToEnd = ConstraintLayout.LayoutParams.UNSET
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    marginEnd = 0
                    // Centers the arrow under the card, clamped to the left edge. For example,
                    // with x 100, card width 300 and arrow width 120, the margin is 100 + 150 - 60
                    // = 190.
                    marginStart = (location[0] + targetTv.width / 2 - arrowWidth / 2).coerceAtLeast(0)
                }
            }

            val clickView = View(activity).apply {
                // layout() gives an immediate frame, which is what the logs after addView print;
                // the margins below decide placement once the decor view lays it out.
                layout(location[0], location[1], location[0] + highLightWidth, location[1] + highLightHeight)
                isClickable = true
                // Closes the spotlight, removes this view, then calls cardClickListener with this
                // click view as the argument.
                setOnClickListener {
                    spotlight?.dismiss()
                    (activity.window.decorView as ViewGroup).removeView(this)
                    cardClickListener.onClick(it)
                }
                background = resources.getDrawable(R.color.spot_light_clip_bg)
                layoutParams = if (ichechBoxExist) {
                    FrameLayout.LayoutParams(highLightWidth, highLightHeight)
                } else {
                    FrameLayout.LayoutParams(
                        DisplayUtils.getScreenWidth(activity),
                        highLightHeight
                    )
                }.apply {
                    topMargin = location[1]
                    marginStart = location[0]
                }
            }
            val spotlightTarget = Target.Builder().setAnchor(targetTv)
            // With a checkbox, the values passed to RectShape are shifted by viewGap and the sizes
            // grown by twice viewGap. Without one, the top shifts by 5 and the height grows by 10
            // in raw pixels, while the left uses 5dp and the width is the screen width minus 10dp.
            val shape = if (ichechBoxExist) {
                RectShape(
                    location[1] - viewGap.toFloat(),
                    location[0] - viewGap.toFloat(),
                    highLightHeight + (viewGap * 2).toFloat(),
                    highLightWidth + (viewGap * 2).toFloat(),
                    4f.dpToPx.toFloat()
                )
            } else {
                RectShape(
                    location[1] - 5.0f,
                    5f.dpToPx.toFloat(),
                    highLightHeight.toFloat() + 10,
                    DisplayUtils.getScreenWidth(activity).toFloat() - 10f.dpToPx,
                    4f.dpToPx.toFloat()
                )
            }
            val targetList = arrayOf(spotlightTarget.setShape(shape).setOverlay(content).build())
            // onEnd also removes the click view, so a dismiss from any path leaves no tap catcher
            // on the decor view.
            spotlight = Spotlight.Builder(activity)
                .setTargets(*targetList)
                .setBackgroundColorRes(R.color.spotlight_background)
                .setSpotlightListener(object : SpotlightListener {
                    override fun onStart() {
                        guideListener.onStart()
                    }

                    override fun onEnd() {
                        guideListener.onEnd()
                        (activity.window.decorView as ViewGroup).removeView(clickView)
                    }
                })
                .setDuration(1L)
                .build()
            (activity.window.decorView as ViewGroup).addView(clickView)
            Logger2.d("GuideGesture", "view params: ${clickView.width}  ${clickView.height}")
            Logger2.d("GuideGesture", "view params: ${clickView.top}  ${clickView.left}")
            Logger2.d("GuideGesture", "view params: ${clickView.x}  ${clickView.y}")
            spotlight?.show()
        } catch (e: Exception) {
            Logger2.w("GuideGesture", ": $e")
        }
    }

    fun shouldShowTapStickerGuide(): Boolean {
        // True while the stored count for this key is under the tap-sticker limit, always true for
        // -1, and never true for 0.
        return PackTapStickerGuideCount.repeatLimited("PD_TAP_STICKER_TIMES_KEY")
    }

    fun shouldShowClickHereV2(): Boolean {
        return PackClickHereGuideCount.repeatLimited("PD_CLICK_HERE_V2_TIMES_KEY")
    }

    fun shouldShowClickHere(): Boolean {
        return PackLegacyClickHereGuideCount.repeatLimited("PD_CLICK_HERE_TIMES_KEY")
    }

    /**
     * Unlike updatePackGuide, a failed render here leaves the session and the overlay's last
     * drawing in place and only returns false.
     */
    fun updatePreviewGuide(activity: Activity, downloadView: View): Boolean {
        val session = previewSession ?: return false
        if (session.activity !== activity || !downloadView.isVisible()) return false
        session.downloadView = downloadView
        return renderPreviewGuide(session)
    }

    fun shouldShowStickerPreviewGuide(): Boolean {
        return StickerPreviewGuideCount.repeatLimited("SP_CLICK_HERE_TIMES_KEY")
    }

    fun showPreviewGuideIfAllowed(
        activity: Activity,
        downloadView: View,
        adView: View?,
        container: ViewGroup,
        listener: SpotlightListener
    ): Boolean {
        // Only one preview guide may exist; a second request for any activity is refused while one
        // is live.
        if (previewSession != null || ActivityUtils.isActivityGone(activity)) return false
        val show = shouldShowStickerPreviewGuide() && downloadView.isVisible()
        if (!show) return false
        val overlay = SylaTiaView(activity).apply {
            setCallbacks(::onPreviewDismissed, ::onPreviewDismissed)
        }
        val session = PreviewGuideSession(activity, overlay, container, listener, downloadView, adView)
        // Rendering happens before the overlay is added and before previewSession is set, so a
        // failed render leaves nothing to undo.
        if (!renderPreviewGuide(session)) {
            return false
        }
        container.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        previewSession = session
        incrementShowCount("SP_CLICK_HERE_TIMES_KEY")
        trackEvent("Guide_DownDetail_Show", "StickerPreview")
        listener.onStart()
        // Uses its own timeout setting in seconds, converted to milliseconds.
        overlay.scheduleTimeout(RemoteConfigLoader.getInstance().spGuideTimeoutSeconds * 1000L)
        return true
    }

    /**
     * 展示添加按钮的引导
     */
    fun showSLGuide(
        activity: Activity,
        peltaRexView: View,
        onSpotlightListener: SpotlightListener,
        clickListener: View.OnClickListener
    ) {
        // Same pattern as showPackLegacyGuide: the closable flag is read now and the layout work
        // is posted to the view.
        val closeEnable = RemoteConfigLoader.getInstance().isGestureClosable.also {
            Logger2.d("GuideGesture", "showSLGuide closable=$it")
        }
        peltaRexView.post { showSLGuideNow(peltaRexView, activity, closeEnable, clickListener, onSpotlightListener) }
    }

    /**
     * Passes session.started for both flags, so dismiss analytics and onEnd fire only when the
     * spotlight actually started.
     */
    fun dismissLegacyDownloadGuideIfShowing(activity: Activity): Boolean {
        val session = legacyDownloadSession
        if (session == null || session.activity !== activity) return false
        dismissLegacyDownloadGuide(session, session.started, session.started)
        return true
    }

    /**
     * Checks the overlay guide first, then the legacy one; both paths log a dismiss and notify the
     * listener.
     */
    fun dismissPackGuideIfShowing(activity: Activity): Boolean {
        if (packSession?.activity === activity) {
            handleAction(PackGuideAction.DISMISS, null)
            return true
        }
        if (legacyPackSession?.activity === activity) {
            dismissPackLegacy(performDownload = false)
            return true
        }
        return false
    }

    fun dismissPreviewGuideIfShowing(activity: Activity): Boolean {
        val session = previewSession ?: return false
        if (session.activity !== activity) return false
        dismissPreviewAction(PreviewAction.DISMISS)
        return true
    }

    fun isPackGuideShowing(activity: Activity): Boolean {
        return packSession?.activity === activity || legacyPackSession?.activity === activity
    }

    fun isPreviewGuideShowing(activity: Activity): Boolean {
        return previewSession?.activity === activity
    }

    /**
     * With trackDismiss, closing goes through the analytics-logging paths. Without it, the guide
     * is removed silently, but the listener still gets onEnd (for the legacy guide, only if it had
     * started).
     */
    fun closePackGuide(activity: Activity, trackDismiss: Boolean) {
        val session = packSession
        if (session?.activity === activity) {
            if (trackDismiss) {
                handleAction(PackGuideAction.DISMISS, null)
                return
            }
            // Reaching here means the activity matched by reference, which a null session cannot
            // do.
            dismissPackGuide(session!!, notify = true)
            return
        }
        val legacySession = legacyPackSession
        if (legacySession?.activity === activity) {
            if (trackDismiss) {
                dismissPackLegacy(performDownload = false)
                return
            }
            dismissPackLegacyGuide(legacySession!!, notifyEnd = true)
        }
    }

    fun dismissPackLegacySpotlight() {
        spotlight?.dismiss()
    }

    fun dismissSLSpotlight() {
        peltaRexSpotlight?.dismiss()
    }

    fun closePreviewGuide(activity: Activity, trackDismiss: Boolean) {
        val session = previewSession
        if (session == null || session.activity !== activity) return
        if (trackDismiss) {
            dismissPreviewAction(PreviewAction.DISMISS)
            return
        }
        dismissPreviewGuide(session, notify = true)
    }

    /**
     * Delegates with forceShow false, so the remote limit and stored count apply.
     */
    fun showPeltaRexGuide(
        activity: Activity,
        peltaRexView: View,
        container: ViewGroup,
        isStickerDetail: Boolean,
        onSpotlightListener: SpotlightListener
    ) {
        showLegacyDownloadGuide(activity, peltaRexView, container, isStickerDetail, false, onSpotlightListener)
    }

    fun showLegacyDownloadGuide(
        activity: Activity,
        peltaRexView: View,
        container: ViewGroup,
        isStickerDetail: Boolean,
        forceShow: Boolean,
        onSpotlightListener: SpotlightListener
    ) {
        val portal = if (isStickerDetail) "StickerDetail" else "PackDetail"
        val config = RemoteConfigLoader.getInstance()
        val availableCount = if (isStickerDetail) config.sdClickHereGuide else config.pdClickHereGuide
        val timesKey = if (isStickerDetail) "SD_CLICK_HERE_TIMES_KEY" else "PD_CLICK_HERE_TIMES_KEY"
        // A config value of 0 blocks the guide even when forced. forceShow skips only the count
        // comparison, and the later onStart then skips counting and show analytics as well.
        if (availableCount != 0 && (forceShow || availableCount.repeatLimited(timesKey)) && legacyDownloadSession == null) {
            val session = LegacyDownloadGuideSession(activity, peltaRexView, portal, timesKey, forceShow, onSpotlightListener)
            legacyDownloadSession = session
            // Rendering is posted, and the runnable is kept in the session so that a dismiss
            // before it runs can remove it from the queue.
            val runnable = Runnable { renderLegacyDownloadGuide(session) }
            session.pendingRunnable = runnable
            // If the post is rejected, the session is dropped without any dismiss event or
            // listener call.
            if (!peltaRexView.post(runnable)) {
                dismissLegacyDownloadGuide(session, notifyDismiss = false, notifyEnd = false)
            }
        }
    }

    /**
     * Chooses which analytics event handleAction logs and which view, if any, it clicks after the
     * guide closes.
     */
    private enum class PackGuideAction {
        DOWNLOAD,
        TAP_STICKER,
        DISMISS
    }

    /**
     * DOWNLOAD logs a click and presses the download view after closing; DISMISS only closes.
     */
    private enum class PreviewAction {
        DOWNLOAD,
        DISMISS
    }

    /**
     * Sessions are checked with ===, so two sessions with equal fields still count as different.
     * The var fields are replaced by updatePackGuide.
     */
    private data class PackGuideSession(
        val activity: Activity,
        val overlay: SylaTiaView,
        val container: ViewGroup,
        val showTapSticker: Boolean,
        val listener: SpotlightListener,
        var downloadView: View,
        var stickerView: View,
        var clickableStickerViews: List<View>,
        val adView: View?
    )

    /**
     * started keeps listener.onStart to one call across re-renders, and also gates onEnd.
     * timeoutRunnable is removed from the container on dismiss.
     */
    private data class PackLegacyGuideSession(
        val activity: Activity,
        val container: ViewGroup,
        val listener: SpotlightListener,
        var downloadView: View,
        val adView: View?,
        var spotlight: Spotlight? = null,
        var timeoutRunnable: Runnable? = null,
        var started: Boolean = false
    )

    /**
     * pendingRunnable, spotlight and delegateView are all cleared by dismissLegacyDownloadGuide.
     * started is set in the spotlight's onStart and gates counting, analytics and onEnd.
     */
    private data class LegacyDownloadGuideSession(
        val activity: Activity,
        val peltaRexView: View,
        val portal: String,
        val localTimesKey: String,
        val forceShow: Boolean,
        val listener: SpotlightListener,
        var pendingRunnable: Runnable? = null,
        var spotlight: Spotlight? = null,
        var delegateView: View? = null,
        var started: Boolean = false
    )

    private data class PreviewGuideSession(
        val activity: Activity,
        val overlay: SylaTiaView,
        val container: ViewGroup,
        val listener: SpotlightListener,
        var downloadView: View,
        val adView: View?
    )

    /**
     * Returns false when the container is unmeasured or a required target is invisible. A hidden
     * or missing ad only removes the pass-through area. All rects are relative to the container.
     */
    private fun renderPackGuide(session: PackGuideSession): Boolean {
        if (session.container.width <= 0 || session.container.height <= 0) return false
        val download = getRectInGroup(session.downloadView, session.container) ?: return false
        val sticker = if (session.showTapSticker) {
            getRectInGroup(session.stickerView, session.container) ?: return false
        } else {
            null
        }
        val ad = session.adView?.let { ad -> getRectInGroup(ad, session.container) }
        val cutouts = ArrayList<SylaTiaCutout>()
        val touchTargets = ArrayList<SylaTiaTouchTarget>()
        val bubbles = ArrayList<SylaTiaBubble>()
        /**
         * The download cutout, its touch target and its bubble are always present; tapping the
         * target ends the guide as DOWNLOAD.
         */
        cutouts.add(
            SylaTiaCutout(
                rect = download,
                radius = computeCornerRadius(session.downloadView, download)
            )
        )
        touchTargets.add(
            SylaTiaTouchTarget(
                rect = download,
                onClick = { this.onPackGuideDownloadClicked() }
            )
        )
        bubbles.add(
            SylaTiaBubble(
                targetRect = download,
                text = session.activity.getString(R.string.guide_click_here),
                maxLines = if (session.showTapSticker) 1 else null,
                gap = -6,
                anchor = TooltipAnchor.TARGET_END,
                placement = TooltipPlacement.ABOVE,
                maxWidth = if (session.showTapSticker) 192 else null
            )
        )
        if (sticker != null) {
            cutouts.add(
                SylaTiaCutout(
                    rect = sticker,
                    radius = computeCornerRadius(session.stickerView, sticker)
                )
            )
            // Joins the extra clickable views with the sticker, removes duplicates and drops
            // hidden ones. For example, [a, b] plus a gives [a, b], and if b is hidden only a
            // remains. Each target passes its own view to onStickerTapped.
            val clickableViews = (session.clickableStickerViews + session.stickerView)
                .distinct()
                .filter { it.isVisible() }
            clickableViews.forEach { child ->
                getRectInGroup(child, session.container)?.let { childRect ->
                    touchTargets.add(
                        SylaTiaTouchTarget(
                            rect = childRect,
                            onClick = { this.onStickerTapped(child) }
                        )
                    )
                }
            }
            bubbles.add(
                SylaTiaBubble(
                    targetRect = sticker,
                    text = session.activity.getString(R.string.guide_tap_sticker_to_explore),
                    maxLines = 2,
                    anchor = TooltipAnchor.TARGET_START
                )
            )
        }
        /**
         * passThroughRects is empty when there is no ad or the ad is hidden.
         */
        session.overlay.show(
            pageWidth = session.container.width,
            pageHeight = session.container.height,
            cutouts = cutouts,
            touchTargets = touchTargets,
            bubbles = bubbles,
            passThroughRects = listOfNotNull(ad)
        )
        return true
    }

    /**
     * Single-target version of renderPackGuide: one cutout, one touch target and one bubble around
     * the download view, all routed to DOWNLOAD.
     */
    private fun renderPreviewGuide(session: PreviewGuideSession): Boolean {
        if (session.container.width <= 0 || session.container.height <= 0) return false
        val download = getRectInGroup(session.downloadView, session.container) ?: return false
        val ad = session.adView?.let { ad -> getRectInGroup(ad, session.container) }
        session.overlay.show(
            pageWidth = session.container.width,
            pageHeight = session.container.height,
            cutouts = listOf(
                SylaTiaCutout(
                    rect = download,
                    radius = computeCornerRadius(session.downloadView, download)
                )
            ),
            touchTargets = listOf(
                SylaTiaTouchTarget(
                    rect = download,
                    onClick = { this.onPreviewDownloadClicked() }
                )
            ),
            bubbles = listOf(
                SylaTiaBubble(
                    targetRect = download,
                    text = session.activity.getString(R.string.guide_click_here_download)
                )
            ),
            passThroughRects = listOfNotNull(ad)
        )
        return true
    }

    /**
     * Runs from the posted runnable. It returns if the session was replaced or dismissed
     * meanwhile, and clears pendingRunnable because it is now running.
     */
    private fun renderLegacyDownloadGuide(session: LegacyDownloadGuideSession) {
        if (legacyDownloadSession !== session) return
        session.pendingRunnable = null
        val activity = session.activity
        val peltaRexView = session.peltaRexView
        // If the activity is gone or the view is detached or hidden, the guide is dropped
        // silently; started is still false, so no onEnd is owed.
        if (ActivityUtils.isActivityGone(activity) || !peltaRexView.isAttachedToWindow || !peltaRexView.isVisible()) {
            dismissLegacyDownloadGuide(session, notifyDismiss = false, notifyEnd = false)
            return
        }
        try {
            val decorView = activity.window.decorView as? ViewGroup
                ?: throw IllegalStateException("decorView is not a ViewGroup")
            // Removes views left by an earlier render, found by tag, so at most one overlay pair
            // exists on the decor view.
            decorView.findViewWithTag<View>("overlay_guide_add_wa")?.let { decorView.removeView(it) }
            decorView.findViewWithTag<View>("overlayRoot")?.let { decorView.removeView(it) }
            val overlayRoot = FrameLayout(peltaRexView.context)
            overlayRoot.tag = "overlayRoot"
            val location = intArrayOf(-1, -1)
            val decorLocation = intArrayOf(0, 0)
            peltaRexView.getLocationOnScreen(location)
            decorView.getLocationOnScreen(decorLocation)
            // Makes the coordinates relative to the decor view, whose margins place the click
            // view. For example, a view at screen y 600 inside a decor view at y 50 gets 550.
            location[0] -= decorLocation[0]
            location[1] -= decorLocation[1]
            val content = LayoutInflater.from(peltaRexView.context).inflate(R.layout.layout_add_wa_guide_touch, overlayRoot)
            val highLightWidth = peltaRexView.width
            val highLightHeight = peltaRexView.height
            if (location[1] != -1) {
                // For StickerDetail the arrow goes below the target; otherwise above it.
                adjustArrowMargin(content, location[1], highLightHeight, session.portal == "StickerDetail")
            }
            // Tapping the overlay content outside the click view closes the guide with dismiss
            // analytics and onEnd, but does not press the button.
            content.setOnClickListener {
                dismissLegacyDownloadGuide(session, notifyDismiss = true, notifyEnd = true)
            }
            // 30dp wider than the button; for example, 200px at density 3 gives 290px.
            val spotWidth = highLightWidth.toFloat() + 30f.dpToPx
            val clickView = View(activity).apply {
                tag = "overlay_guide_add_wa"
                isClickable = true
                // Logs the click, closes the guide, then presses the real button, so its handler
                // runs after legacyDownloadSession is cleared.
                setOnClickListener {
                    trackEvent("Guide_DownDetail_Click", session.portal)
                    dismissLegacyDownloadGuide(session, notifyDismiss = true, notifyEnd = true)
                    session.peltaRexView.performClick()
                }
                background = resources.getDrawable(R.color.spot_light_clip_bg)
                layoutParams = FrameLayout.LayoutParams(spotWidth.toInt(), highLightHeight + 30f.dpToPx).apply {
                    topMargin = location[1]
                    marginStart = location[0]
                }
            }
            val target = Target.Builder().setAnchor(peltaRexView)
                .setShape(RoundRectShape((highLightHeight + 30f.dpToPx).toFloat(), spotWidth, spotWidth / 2))
                .setOverlay(content)
                .build()
            val guideSpotlight = Spotlight.Builder(activity)
                .setTargets(target)
                .setBackgroundColorRes(R.color.spotlight_background)
                .setSpotlightListener(object : SpotlightListener {
                    // Runs its body once per session and only while the session is current; forced
                    // showings are not counted and not reported as shown.
                    override fun onStart() {
                        if (legacyDownloadSession === session && !session.started) {
                            session.started = true
                            if (!session.forceShow) {
                                incrementShowCount(session.localTimesKey)
                                trackEvent("Guide_DownDetail_Show", session.portal)
                            }
                            session.listener.onStart()
                        }
                    }

                    // Every spotlight end goes through dismiss, which returns early if the guide
                    // was already dismissed.
                    override fun onEnd() {
                        dismissLegacyDownloadGuide(session, notifyDismiss = true, notifyEnd = true)
                    }
                })
                .setDuration(1L)
                .build()
            // Stored before show(), so if show() throws, the catch's dismiss can still remove the
            // click view.
            session.delegateView = clickView
            session.spotlight = guideSpotlight
            decorView.addView(clickView)
            guideSpotlight.show()
        } catch (e: Throwable) {
            Logger2.e("GuideGesture", "showAddBtnGuide: ", e)
            dismissLegacyDownloadGuide(session, notifyDismiss = false, notifyEnd = false)
        }
    }

    /**
     * Rebuilds the legacy pack spotlight inside the container and returns false on a hidden
     * download view or any thrown error. It calls listener.onStart only on the first successful
     * render.
     */
    private fun renderPackLegacyDownloadGuide(session: PackLegacyGuideSession): Boolean {
        try {
            val downloadView = session.downloadView
            if (!downloadView.isVisible()) return false
            val location = IntArray(2)
            val containerLocation = IntArray(2)
            downloadView.getLocationOnScreen(location)
            session.container.getLocationOnScreen(containerLocation)
            // Download view position relative to the container, used for the arrow, the card and
            // the click overlay.
            val left = location[0] - containerLocation[0]
            val top = location[1] - containerLocation[1]
            val adRect = session.adView?.let { ad -> getRectInGroup(ad, session.container) }
            // 广告区域内的按下事件不拦截，交给下层处理
            val overlay = object : FrameLayout(downloadView.context) {
                override fun dispatchTouchEvent(event: MotionEvent): Boolean {
                    if (event.actionMasked == MotionEvent.ACTION_DOWN &&
                        adRect != null && adRect.contains(event.x, event.y)
                    ) {
                        return false
                    }
                    return super.dispatchTouchEvent(event)
                }
            }
            LayoutInflater.from(downloadView.context).inflate(StickerTitleLayout.legacyGuideLayoutRes(), overlay, true)
            // The card variant lays the card out above the target via layoutLegacyCard; otherwise
            // only the arrow is moved.
            if (StickerTitleLayout.isCardGuideEnabled()) {
                val anchorView = overlay.findViewById<View>(R.id.modifyTitle)!!
                layoutLegacyCard(overlay, anchorView, top)
            } else {
                // Puts the arrow 20dp above the target top, using 60dp when the arrow is
                // unmeasured, clamped at 0. For example, with top 500 and density 2 the margin is
                // 500 - 120 - 40 = 340.
                val arrowView = overlay.findViewById<View>(R.id.arrow)
                (arrowView.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                    params.topMargin = (top -
                        (if (arrowView.measuredHeight > 0) arrowView.measuredHeight else 60f.dpToPx) -
                        20f.dpToPx).coerceAtLeast(0)
                    arrowView.requestLayout()
                }
            }
            // Tapping the overlay closes the guide without pressing download.
            overlay.setOnClickListener { dismissPackLegacy(performDownload = false) }
            // The rounded highlight is 15dp larger than the button in both directions, with a
            // corner radius of half the width.
            val spotWidth = downloadView.width.toFloat() + 15f.dpToPx
            val roundShape = RoundRectShape(downloadView.height.toFloat() + 15f.dpToPx, spotWidth, spotWidth / 2)
            // 有广告时，同时挖空广告区域
            val shape: Shape = if (adRect != null) {
                object : Shape {
                    override val duration: Long = roundShape.duration
                    override val interpolator: TimeInterpolator = roundShape.interpolator

                    override fun draw(canvas: Canvas, point: PointF, value: Float, paint: Paint) {
                        roundShape.draw(canvas, point, value, paint)
                        canvas.drawRect(adRect, paint)
                    }
                }
            } else {
                roundShape
            }
            val targetList = arrayOf(
                Target.Builder().setAnchor(downloadView).setShape(shape).setOverlay(overlay).build()
            )
            // Clears the container before attaching a new spotlight to it via setContainer, so a
            // re-render replaces the previous drawing.
            session.container.removeAllViews()
            val legacySpotlight = Spotlight.Builder(session.activity)
                .setTargets(*targetList)
                .setBackgroundColorRes(R.color.spotlight_background)
                .setSpotlightListener(object : SpotlightListener {
                    // Left empty because start and end notifications come from session.started
                    // below and from dismissPackLegacyGuide.
                    override fun onStart() {}

                    override fun onEnd() {}
                })
                .setDuration(1L)
                .setContainer(session.container)
                .build()
            // Placed over the download view at the same container-relative offset; its tap logs
            // the click, closes the guide and presses download.
            session.container.addView(createClickOverlay(downloadView, top, left) { dismissPackLegacy(performDownload = true) })
            session.spotlight = legacySpotlight
            legacySpotlight.show()
            if (!session.started) {
                session.started = true
                session.listener.onStart()
            }
            return true
        } catch (e: Throwable) {
            Logger2.e("GuideGesture", "renderPackLegacyDownloadGuide: ", e)
            return false
        }
    }

    /**
     * Entry point for the download touch target built in renderPackGuide.
     */
    private fun onPackGuideDownloadClicked() {
        handleAction(PackGuideAction.DOWNLOAD, null)
    }

    /**
     * Used for both overlay callbacks; ends the guide without pressing any button.
     */
    private fun onPackGuideSkip() {
        handleAction(PackGuideAction.DISMISS, null)
    }

    /**
     * Passes the tapped child on so handleAction can press it after closing.
     */
    private fun onStickerTapped(view: View) {
        handleAction(PackGuideAction.TAP_STICKER, view)
    }

    private fun onPreviewDownloadClicked() {
        dismissPreviewAction(PreviewAction.DOWNLOAD)
    }

    private fun onPreviewDismissed() {
        dismissPreviewAction(PreviewAction.DISMISS)
    }

    /**
     * Closes the spotlight only when the remote config made the guide closable; otherwise content
     * taps are ignored.
     */
    private fun onSLGuideClick(closable: Boolean, view: View) {
        if (closable) {
            peltaRexSpotlight?.dismiss()
        }
    }

    /**
     * Closes the spotlight, removes the decor click view, then forwards the click to the card
     * listener.
     */
    private fun onSLGuideSpotlightClick(
        activity: Activity,
        clickView: View,
        cardClickListener: View.OnClickListener,
        targetView: View
    ) {
        peltaRexSpotlight?.dismiss()
        (activity.window.decorView as ViewGroup).removeView(clickView)
        cardClickListener.onClick(targetView)
    }

    /**
     * Clears legacyDownloadSession first, so the spotlight's onEnd, which calls back in here,
     * returns early. Dismiss analytics and onEnd fire only for a guide that has started.
     */
    private fun dismissLegacyDownloadGuide(
        session: LegacyDownloadGuideSession,
        notifyDismiss: Boolean,
        notifyEnd: Boolean
    ) {
        if (legacyDownloadSession !== session) return
        legacyDownloadSession = null
        // Removes the render runnable if it has not run yet, so a dismissed guide never appears.
        session.pendingRunnable?.let(session.peltaRexView::removeCallbacks)
        session.pendingRunnable = null
        session.delegateView?.let { delegateView ->
            (delegateView.parent as? ViewGroup)?.removeView(delegateView)
        }
        session.delegateView = null
        // The field is nulled before dismiss() so that the re-entrant call finds nothing left to
        // close.
        val spotlight = session.spotlight
        session.spotlight = null
        spotlight?.dismiss()
        if (notifyDismiss && session.started) {
            trackEvent("Guide_DownDetail_Dismiss", session.portal)
        }
        if (notifyEnd && session.started) {
            session.listener.onEnd()
        }
    }

    /**
     * Removes only the overlay view and cancels its timeout; notify controls whether the listener
     * hears onEnd.
     */
    private fun dismissPackGuide(session: PackGuideSession, notify: Boolean) {
        if (packSession !== session) return
        packSession = null
        session.overlay.clearTimeout()
        session.container.removeView(session.overlay)
        if (notify) {
            session.listener.onEnd()
        }
    }

    /**
     * Order matters: click event, dismiss event, teardown and onEnd, then the real button press
     * with the session already cleared.
     */
    private fun dismissPackLegacy(performDownload: Boolean) {
        val session = legacyPackSession ?: return
        if (performDownload) {
            trackEvent("Guide_DownDetail_Click", "PackDetail")
        }
        trackEvent("Guide_DownDetail_Dismiss", "PackDetail")
        dismissPackLegacyGuide(session, notifyEnd = true)
        if (performDownload) {
            session.downloadView.performClick()
        }
    }

    private fun dismissPackLegacyGuide(session: PackLegacyGuideSession, notifyEnd: Boolean) {
        if (legacyPackSession !== session) return
        legacyPackSession = null
        session.timeoutRunnable?.let { session.container.removeCallbacks(it) }
        session.timeoutRunnable = null
        session.spotlight?.dismiss()
        session.spotlight = null
        // Clearing is posted and runs only if no pack session of either kind exists by then, so a
        // guide started in the meantime keeps its views.
        session.container.post { removeOverlayIfIdle(session) }
        if (notifyEnd && session.started) {
            session.listener.onEnd()
        }
    }

    private fun removeOverlayIfIdle(session: PackLegacyGuideSession) {
        if (legacyPackSession == null && packSession == null) {
            session.container.removeAllViews()
        }
    }

    /**
     * Mirror of dismissPackGuide for the preview session.
     */
    private fun dismissPreviewGuide(session: PreviewGuideSession, notify: Boolean) {
        if (previewSession !== session) return
        previewSession = null
        session.overlay.clearTimeout()
        session.container.removeView(session.overlay)
        if (notify) {
            session.listener.onEnd()
        }
    }

    /**
     * Logs the action's event, then the common dismiss event, plus the tap-sticker dismiss when
     * that bubble was shown.
     */
    private fun handleAction(action: PackGuideAction, stickerTarget: View? = null) {
        val session = packSession ?: return
        when (action) {
            PackGuideAction.DOWNLOAD -> trackEvent("Guide_DownDetail_Click", "PackDetail")
            PackGuideAction.TAP_STICKER -> Analytics.logEvent("Guide_TapSticker_Click")
            PackGuideAction.DISMISS -> Unit
        }
        trackEvent("Guide_DownDetail_Dismiss", "PackDetail")
        if (session.showTapSticker) {
            Analytics.logEvent("Guide_TapSticker_Dismiss")
        }
        // Teardown happens before the click, so a handler that asks isPackGuideShowing sees false
        // and a new guide can start.
        dismissPackGuide(session, notify = true)
        when (action) {
            PackGuideAction.DOWNLOAD -> session.downloadView.performClick()
            PackGuideAction.TAP_STICKER -> stickerTarget?.performClick()
            PackGuideAction.DISMISS -> Unit
        }
    }

    /**
     * DOWNLOAD logs a click and presses the download view after teardown; DISMISS only logs the
     * dismiss.
     */
    private fun dismissPreviewAction(action: PreviewAction) {
        val session = previewSession ?: return
        if (action == PreviewAction.DOWNLOAD) {
            trackEvent("Guide_DownDetail_Click", "StickerPreview")
        }
        trackEvent("Guide_DownDetail_Dismiss", "StickerPreview")
        dismissPreviewGuide(session, notify = true)
        if (action == PreviewAction.DOWNLOAD) {
            session.downloadView.performClick()
        }
    }

    /**
     * Highlights sl_add_icon with a spotlight and puts a decor click view over it that forwards to
     * cardClickListener. A missing icon or arrow throws and is only logged.
     */
    private fun showSLGuideNow(
        rootView: View,
        activity: Activity,
        isClose: Boolean,
        cardClickListener: View.OnClickListener,
        addSpotlightListener: SpotlightListener
    ) {
        try {
            val decorView = FrameLayout(rootView.context)
            val location = intArrayOf(-1, -1)
            val addIcon = rootView.findViewById<View>(R.id.sl_add_icon)!!
            addIcon.getLocationOnScreen(location)
            Logger2.d("GuideGesture", "location array = [0]:${location[0]} [1]:${location[1]}")
            val content =
                LayoutInflater.from(rootView.context).inflate(R.layout.layout_sl_guide_touch, decorView)
            val arrowView = content.findViewById<ImageView>(R.id.arrow)
            content.setOnClickListener { onSLGuideClick(isClose, it) }
            val highLightWidth = addIcon.width
            val highLightHeight = addIcon.height
            Logger2.d("GuideGesture", "rectWidth = $highLightWidth")
            Logger2.d("GuideGesture", "rectHeight = $highLightHeight")
            val arrowParams = arrowView!!.layoutParams as ViewGroup.MarginLayoutParams
            val arrowLength = arrowParams.width
            // Same vertical centering as the legacy pack guide; the arrow is also pushed right by
            // the icon's width.
            val arrowTopMargin = location[1] + highLightHeight - arrowLength / 2
            Logger2.d("GuideGesture", "arrowLength : $arrowLength arrowTopMargin:$arrowTopMargin")
            arrowParams.leftMargin = highLightWidth
            arrowParams.topMargin = arrowTopMargin
            arrowView.layoutParams = arrowParams
            val clickView = View(activity).apply {
                layout(location[0], location[1], location[0] + highLightWidth, location[1] + highLightHeight)
                isClickable = true
                setOnClickListener { onSLGuideSpotlightClick(activity, this, cardClickListener, it) }
                background = resources.getDrawable(R.color.spot_light_clip_bg)
                layoutParams = FrameLayout.LayoutParams(highLightWidth, highLightHeight).apply {
                    topMargin = location[1]
                    marginStart = location[0]
                }
            }
            // Unlike the legacy pack guide, the shape matches the icon's position and size with no
            // gap.
            val guideShareTarget = Target.Builder().setAnchor(addIcon).setShape(
                RectShape(
                    location[1].toFloat(),
                    location[0].toFloat(),
                    highLightHeight.toFloat(),
                    highLightWidth.toFloat(),
                    4f.dpToPx.toFloat()
                )
            )
            val targetList = arrayOf(guideShareTarget.setOverlay(content).build())
            peltaRexSpotlight = Spotlight.Builder(activity)
                .setTargets(*targetList)
                .setBackgroundColorRes(R.color.spotlight_background)
                .setSpotlightListener(object : SpotlightListener {
                    override fun onStart() {
                        addSpotlightListener.onStart()
                    }

                    override fun onEnd() {
                        addSpotlightListener.onEnd()
                        (activity.window.decorView as ViewGroup).removeView(clickView)
                    }
                })
                .setDuration(1L)
                .build()
            (activity.window.decorView as ViewGroup).addView(clickView)
            Logger2.d("GuideGesture", "view params: ${clickView.width}  ${clickView.height}")
            Logger2.d("GuideGesture", "view params: ${clickView.top}  ${clickView.left}")
            Logger2.d("GuideGesture", "view params: ${clickView.x}  ${clickView.y}")
            peltaRexSpotlight?.show()
        } catch (e: Exception) {
            Logger2.w("GuideGesture", ": $e")
        }
    }

    /**
     * Builds a background-less view the size of anchorView at the given container-relative margins
     * that only runs onClick.
     */
    private fun createClickOverlay(
        anchorView: View,
        topMargin: Int,
        leftMargin: Int,
        onClick: () -> Unit
    ): View {
        return View(anchorView.context).apply {
            val horizontalWidth = anchorView.width
            layoutParams = ViewGroup.MarginLayoutParams(
                horizontalWidth,
                anchorView.height
            ).apply {
                this.leftMargin = leftMargin
                this.topMargin = topMargin
            }
            setOnClickListener {
                onClick()
            }
        }
    }

    /**
     * A disabled or fully transparent view counts as not visible, so a disabled download button
     * suppresses or ends guides.
     */
    private fun View.isVisible(): Boolean {
        return isShown && isEnabled && width > 0 && height > 0 && alpha > 0f
    }

    /**
     * Rect of view in group's coordinates, using window positions. For example, a view at x 120, y
     * 900 in a group at x 0, y 300 gives left 120 and top 600. Returns null when the view is not
     * visible.
     */
    private fun getRectInGroup(view: View, group: ViewGroup): RectF? {
        if (!view.isVisible()) return null
        val viewLocation = IntArray(2)
        val groupLocation = IntArray(2)
        view.getLocationInWindow(viewLocation)
        group.getLocationInWindow(groupLocation)
        val left = (viewLocation[0] - groupLocation[0]).toFloat()
        val top = (viewLocation[1] - groupLocation[1]).toFloat()
        return RectF(left, top, left + view.width, top + view.height)
    }

    /**
     * Reads the CardView radius or the first rounding radius of the drawee and clamps it to half
     * the rect's shorter side. For example, a 100x40 rect with radius 30 gives 20.
     */
    private fun computeCornerRadius(view: View, rect: RectF): Float {
        val resolved = when (view) {
            is CardView -> view.radius
            is SimpleDraweeView -> {
                view.hierarchy.roundingParams?.cornersRadii?.firstOrNull() ?: 0f
            }
            else -> 0f
        }
        return resolved.coerceIn(0f, min(rect.width(), rect.height()) / 2f)
    }

    /**
     * Below: top + height + 20dp. Above: top - arrow height (60dp if unmeasured) - 20dp. Both are
     * clamped at 0; for example, top 100 above with density 2 gives 0.
     */
    private fun adjustArrowMargin(rootView: View, targetTop: Int, targetHeight: Int, showBelow: Boolean) {
        val arrowView = rootView.findViewById<ImageView>(R.id.arrow) ?: return
        (arrowView.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            params.topMargin = (if (showBelow) {
                targetTop + targetHeight + 20f.dpToPx
            } else {
                targetTop - (if (arrowView.measuredHeight > 0) arrowView.measuredHeight else 60f.dpToPx) - 20f.dpToPx
            }).coerceAtLeast(0)
            arrowView.layoutParams = params
        }
    }

    /**
     * Re-chains slot_icon above slot_title, anchored to modifyTitle's top, then moves the anchor
     * so the block ends 4dp above targetTop.
     */
    private fun layoutLegacyCard(rootView: View, anchorView: View, targetTop: Int) {
        val slotIcon = rootView.findViewById<View>(R.id.slot_icon) ?: return
        val slotTitle = rootView.findViewById<View>(R.id.slot_title) ?: return
        val arrowView = rootView.findViewById<View>(R.id.arrow) ?: return
        (slotTitle.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
            params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            params.topToBottom = R.id.slot_icon
            slotTitle.layoutParams = params
        }
        (slotIcon.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
            params.bottomToTop = R.id.slot_title
            params.topToTop = R.id.modifyTitle
            slotIcon.layoutParams = params
        }
        // Measures at exact screen size so the measured heights used below are set before any
        // layout pass.
        rootView.measure(
            View.MeasureSpec.makeMeasureSpec(rootView.resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(rootView.resources.displayMetrics.heightPixels, View.MeasureSpec.EXACTLY)
        )
        val iconTopMargin = (slotIcon.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val contentHeight = iconTopMargin + slotIcon.measuredHeight + max(slotTitle.measuredHeight, arrowView.measuredHeight)
        // For example, with targetTop 900, icon margin 20, icon 100, title 60, arrow 80 and 4dp =
        // 8, the margin is 900 - 200 - 8 = 692, clamped at 0.
        val newTopMargin = (targetTop - contentHeight - 4f.dpToPx).coerceAtLeast(0)
        (anchorView.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            params.topMargin = newTopMargin
            anchorView.layoutParams = params
        }
    }

    /**
     * 0 means never and -1 means always; otherwise the stored count must be under the limit. For
     * example, limit 3 with count 2 gives true, and count 3 gives false.
     */
    private fun Int.repeatLimited(timesKey: String): Boolean {
        if (this == 0) return false
        if (this == -1) return true
        return PreferenceStore.getInstance().getInt(timesKey, 0) < this
    }

    /**
     * Reads and writes the same key, adding one to the stored count, which starts at 0.
     */
    private fun incrementShowCount(timesKey: String) {
        val count = PreferenceStore.getInstance().getInt(timesKey, 0)
        PreferenceStore.getInstance().putInt(timesKey, count + 1)
    }

    /**
     * Attaches portal parameters so the same event names separate PackDetail, StickerDetail and
     * StickerPreview.
     */
    private fun trackEvent(event: String, portal: String) {
        Analytics.logEventWithParams(event, AnalyticsParams.fromPortal(portal))
    }
}
