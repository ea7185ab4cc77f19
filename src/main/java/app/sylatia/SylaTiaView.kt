/*
 * Shows a full-screen dim overlay that cuts holes around highlighted areas, places tooltip bubbles
 * and count badges next to target rectangles, and routes taps. show() replaces the cutouts, touch
 * targets, pass-through areas and child views together, then onDraw paints the scrim and clears
 * those holes. Callbacks from setCallbacks are read only when an event happens, so they can be set
 * before or after show(). At most one timeout is pending at a time, and dismiss() cancels it along
 * with all callbacks and state. A touch that goes down in a pass-through area reaches the views
 * underneath; every other touch is consumed here.
 */
package app.sylatia

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt

class SylaTiaView(context: Context) : FrameLayout(context) {
    /**
     * Fills the whole view as the scrim before the holes are cleared.
     */
    private val dimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.gesture_guide_scrim)
    }
    /**
     * CLEAR erases pixels inside the saved layer, so drawing with this paint leaves transparent
     * holes.
     */
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /**
     * Cleared from the scrim as rounded holes; unlike pass-through areas, they do not let touches
     * through.
     */
    private var cutouts: List<SylaTiaCutout> = emptyList()
    /**
     * Checked in list order when a tap ends, so the first matching target wins where targets
     * overlap.
     */
    private var touchTargets: List<SylaTiaTouchTarget> = emptyList()
    /**
     * Cleared from the scrim as square holes, and a touch going down inside one is left to the
     * views below.
     */
    private var passThroughRects: List<RectF> = emptyList()
    private var onOutsideClick: (() -> Unit)? = null
    private var onTimeout: (() -> Unit)? = null
    /**
     * Kept so a pending timeout can be removed before it is rescheduled or when the overlay is
     * dismissed.
     */
    private var dismissRunnable: Runnable? = null

    init {
        // ViewGroups skip onDraw by default; without this the scrim would never be painted.
        setWillNotDraw(false)
        // An offscreen layer lets CLEAR reveal what lies behind the view instead of leaving black
        // holes.
        setLayerType(LAYER_TYPE_HARDWARE, null)
        // Being clickable lets onTouchEvent receive whole gestures, so the overlay consumes taps
        // outside pass-through areas.
        isClickable = true
        isFocusable = true
        // Lets bubble views draw outside their own bounds.
        clipChildren = false
        clipToPadding = false
    }

    /**
     * pageWidth and pageHeight are used only to keep bubbles and badges inside the page, not to
     * size this view. Callbacks and any pending timeout are left as they are.
     */
    fun show(
        pageWidth: Int,
        pageHeight: Int,
        cutouts: List<SylaTiaCutout>,
        touchTargets: List<SylaTiaTouchTarget>,
        bubbles: List<SylaTiaBubble>,
        passThroughRects: List<RectF>,
    ) {
        this.cutouts = cutouts
        this.touchTargets = touchTargets
        this.passThroughRects = passThroughRects
        // Clears the previous bubbles and badges, so calling show() again does not stack them.
        removeAllViews()

        bubbles.forEach { bubble ->
            addBubble(bubble, pageWidth, pageHeight)
        }

        invalidate()
    }

    /**
     * Cancels the pending timeout first so it cannot fire after dismissal, then drops callbacks,
     * targets and holes.
     */
    fun dismiss() {
        dismissRunnable?.let(::removeCallbacks)
        dismissRunnable = null
        onOutsideClick = null
        onTimeout = null
        touchTargets = emptyList()
        cutouts = emptyList()
        passThroughRects = emptyList()
        removeAllViews()
    }

    fun setCallbacks(onOutsideClick: () -> Unit, onTimeout: () -> Unit) {
        this.onOutsideClick = onOutsideClick
        this.onTimeout = onTimeout
    }

    /**
     * Calling this again restarts the countdown. The runnable reads onTimeout only when it runs,
     * so a later setCallbacks still applies.
     */
    fun scheduleTimeout(timeoutMillis: Long) {
        dismissRunnable?.let(::removeCallbacks)
        val runnable = Runnable { onTimeout?.invoke() }
        dismissRunnable = runnable
        postDelayed(runnable, timeoutMillis)
    }

    fun clearTimeout() {
        dismissRunnable?.let(::removeCallbacks)
        dismissRunnable = null
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Touches starting inside a pass-through area are left to the views underneath.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // Returning false on ACTION_DOWN means the parent sends no further events of this
            // gesture here, so the whole gesture goes below.
            if (passThroughRects.any { it.contains(event.x, event.y) }) {
                return false
            }
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas) {
        // Drawing into a separate layer confines CLEAR to the scrim; restoring the layer
        // composites the holed scrim onto the screen.
        val saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), dimPaint)

        cutouts.forEach { cutout ->
            canvas.drawRoundRect(cutout.rect, cutout.radius, cutout.radius, clearPaint)
        }
        passThroughRects.forEach { rect ->
            canvas.drawRect(rect, clearPaint)
        }

        canvas.restoreToCount(saveCount)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event is consumed, but only a finger lift acts, so a cancelled gesture runs
        // nothing.
        if (event.action != MotionEvent.ACTION_UP) {
            return true
        }

        val target = touchTargets.firstOrNull { it.rect.contains(event.x, event.y) }
        if (target != null) {
            target.onClick()
            return true
        }

        // A lift outside every target, including one that moved off the target it began on, counts
        // as an outside tap.
        onOutsideClick?.invoke()
        return true
    }

    /**
     * Inflates one bubble and measures it against the page. It aligns the bubble horizontally by
     * its anchor and keeps it a margin from the page edges. It places the bubble below its target
     * unless told otherwise or unless there is no room, and points the arrow at the target's
     * centre.
     */
    private fun addBubble(
        bubble: SylaTiaBubble,
        pageWidth: Int,
        pageHeight: Int,
    ) {
        // Inflated without attaching, so its layout params can be set before addView.
        val bubbleView = LayoutInflater.from(context)
            .inflate(R.layout.view_gesture_guide_bubble, this, false)
        val text = bubbleView.findViewById<TextView>(R.id.gesture_guide_bubble_text)
        val arrow = bubbleView.findViewById<View>(R.id.gesture_guide_bubble_arrow)

        // A tap on a bubble is treated the same as a tap outside every target.
        bubbleView.setOnClickListener { onOutsideClick?.invoke() }
        text.text = bubble.text
        text.setTextColor(ContextCompat.getColor(context, R.color.gesture_guide_bubble_text))
        bubble.maxWidth?.let { maxWidth -> text.maxWidth = dpToPx(maxWidth) }
        bubble.maxLines?.let { maxLines -> text.maxLines = maxLines }

        val margin = dpToPx(8)
        // The width can be at most the page minus both margins, but never less than 120dp; for
        // example, a 1080px page at density 2.625 gives 1080 - 42 = 1038px.
        bubbleView.measure(
            MeasureSpec.makeMeasureSpec(
                (pageWidth - margin * 2).coerceAtLeast(dpToPx(120)),
                MeasureSpec.AT_MOST,
            ),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        )
        val bubbleWidth = bubbleView.measuredWidth
        val bubbleHeight = bubbleView.measuredHeight
        // When the bubble is wider than the room on the page, maxLeft falls back to margin, so the
        // coerceIn range below is never empty.
        val maxLeft = (pageWidth - bubbleWidth - margin).coerceAtLeast(margin)
        // Example with target left 100, right 300 and bubbleWidth 400: CENTER gives 0, START gives
        // 100 and END gives -100. The line below then clamps each value into the margin-to-maxLeft
        // range.
        val centeredLeft = when (bubble.anchor) {
            TooltipAnchor.TARGET_CENTER -> bubble.targetRect.centerX() - bubbleWidth / 2f
            TooltipAnchor.TARGET_START -> bubble.targetRect.left
            TooltipAnchor.TARGET_END -> bubble.targetRect.right - bubbleWidth
        }
        val left = centeredLeft.roundToInt().coerceIn(margin, maxLeft)
        val preferredTop = (bubble.targetRect.bottom + dpToPx(bubble.gap)).roundToInt()
        val maxTop = (pageHeight - bubbleHeight - margin).coerceAtLeast(margin)
        val preferredBottomY = preferredTop.coerceAtLeast(margin)
        val preferredBottomRect = RectF(
            left.toFloat(),
            preferredBottomY.toFloat(),
            (left + bubbleWidth).toFloat(),
            (preferredBottomY + bubbleHeight).toFloat(),
        )
        // Checks whether a bubble placed below would cover a pass-through area.
        val overlapsTarget = overlapsPassThrough(preferredBottomRect)
        val placeAbove = bubble.placement == TooltipPlacement.ABOVE ||
            preferredTop > maxTop ||
            overlapsTarget
        val arrowOverlap = dpToPx(10)
        val arrowTopAbove = bubbleHeight - dpToPx(3)
        // Example at density 2 with target top 500, gap 8dp (16px) and bubbleHeight 100:
        // arrowTopAbove is 94 and arrowOverlap is 20, so aboveTop = 500 - 16 - 94 - 20 = 370.
        val top = if (placeAbove) {
            val aboveTop = (
                bubble.targetRect.top -
                    dpToPx(bubble.gap) -
                    arrowTopAbove -
                    arrowOverlap
                ).roundToInt()
            // Only the top edge is clamped here, so when there is little room above, the bubble
            // may still cover its target.
            aboveTop.coerceAtLeast(margin)
        } else {
            preferredTop.coerceAtLeast(margin)
        }

        val lp = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        lp.leftMargin = left
        lp.topMargin = top
        bubbleView.layoutParams = lp

        // Example at density 2 with target centreX 200, left 21 and a 26px arrow: 200 - 21 - 13 =
        // 166. This is kept between 40px and bubbleWidth - 26 - 24.
        val arrowSize = dpToPx(13)
        val arrowLeft = (bubble.targetRect.centerX() - left - arrowSize / 2f)
            .roundToInt()
            .coerceIn(
                dpToPx(20),
                (bubbleWidth - arrowSize - dpToPx(12)).coerceAtLeast(dpToPx(20)),
            )
        // Above, the arrow sits near the bubble's bottom edge; below, it sits 1dp from the top,
        // rotated half a turn.
        arrow.rotation = if (placeAbove) 0f else 180f
        (arrow.layoutParams as LayoutParams).apply {
            leftMargin = arrowLeft
            topMargin = if (placeAbove) arrowTopAbove else dpToPx(1)
        }

        // The badge is added after its bubble, so it draws on top of it.
        addView(bubbleView)
        bubble.countBadge?.let { count ->
            addCountBadge(
                targetRect = bubble.targetRect,
                count = count,
                alignRight = bubble.countBadgeRight,
                avoidPassThrough = bubble.avoidBadgeOverlap,
                offsetYOffsetDp = bubble.countBadgeOffset,
                pageWidth = pageWidth,
                pageHeight = pageHeight,
            )
        }
    }

    /**
     * Centres a 24dp badge on the target's top-right corner, or on a point 3dp left of its left
     * edge, shifted down by the offset in dp. It is clamped to the page and, if asked, moved to
     * the target's bottom edge when it covers a pass-through area.
     */
    private fun addCountBadge(
        targetRect: RectF,
        count: Int,
        alignRight: Boolean,
        avoidPassThrough: Boolean,
        offsetYOffsetDp: Int,
        pageWidth: Int,
        pageHeight: Int,
    ) {
        val badgeSize = dpToPx(24)
        val offsetY = dpToPx(offsetYOffsetDp)
        val badge = TextView(context).apply {
            background = ContextCompat.getDrawable(context, R.drawable.bg_tooltip_count)
            gravity = Gravity.CENTER
            includeFontPadding = false
            setTextColor(ContextCompat.getColor(context, R.color.gesture_guide_badge_text))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            text = count.toString()
            elevation = dpToPx(2).toFloat()
            // Shadow colours can only be set from API 28 on; older devices keep the default
            // shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val shadowColor = ContextCompat.getColor(context, R.color.gesture_guide_badge_shadow)
                outlineAmbientShadowColor = shadowColor
                outlineSpotShadowColor = shadowColor
            }
        }

        val x = if (alignRight) targetRect.right else targetRect.left - dpToPx(3)
        val left = (x - badgeSize / 2f)
            .roundToInt()
            .coerceIn(0, (pageWidth - badgeSize).coerceAtLeast(0))
        val maxTop = (pageHeight - badgeSize).coerceAtLeast(0)
        val top = (targetRect.top - badgeSize / 2f + offsetY)
            .roundToInt()
            .coerceIn(0, maxTop)
        val badgeRect = RectF(
            left.toFloat(),
            top.toFloat(),
            (left + badgeSize).toFloat(),
            (top + badgeSize).toFloat(),
        )
        // The fallback position keeps the same left edge and is not checked again for overlap.
        val finalTop = if (avoidPassThrough && overlapsPassThrough(badgeRect)) {
            (targetRect.bottom - badgeSize / 2f + offsetY)
                .roundToInt()
                .coerceIn(0, maxTop)
        } else {
            top
        }

        val lp = LayoutParams(badgeSize, badgeSize)
        lp.leftMargin = left
        lp.topMargin = finalTop
        badge.layoutParams = lp
        addView(badge)
    }

    private fun overlapsPassThrough(rect: RectF): Boolean {
        // RectF.intersects needs a real overlap, so rectangles that only share an edge do not
        // count.
        return passThroughRects.any { passThrough -> RectF.intersects(rect, passThrough) }
    }

    private fun dpToPx(dp: Int): Int {
        // Example: 8dp at density 2.625 gives 21px.
        return (dp * resources.displayMetrics.density).roundToInt()
    }
}
