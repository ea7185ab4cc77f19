/*
 * Paints a rounded background behind each text line, sized to that line's measured width plus one
 * radius on each side. The line is placed at the left, at the right or centred inside the given
 * width. The constructor sets up the fill colour or gradient for both the background paint and the
 * TextView's text paint. The span also resolves the horizontal gravity once. drawLeadingMargin
 * keeps the previous line's rectangle in the previous* fields, so it must be called line by line
 * from the top. The first line (start 0) is a plain rounded rectangle. Each later line is a path
 * that joins it to the line above.
 */
package app.maker.textedit

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.Layout
import android.text.style.LeadingMarginSpan
import android.view.Gravity
import android.widget.TextView
import androidx.core.view.GravityCompat
import log.Logger2
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sign

/**
    Draws a rounded background behind each line of the text, joining every line
    to the background of the line above it.
 */
class RoundedBackgroundSpan(
    inputText: TextView,
    gravity: Int,
    layoutDirection: Int,
    backgroundColor: ColorGradient,
    private val width: Int,
    private val height: Int,
    private val radius: Float
) : LeadingMarginSpan.LeadingMarginSpan2 {

    companion object {
        private const val ALIGN_LEFT = 1
        private const val ALIGN_RIGHT = 2
    }

    /**
     * 0 matches neither ALIGN_LEFT nor ALIGN_RIGHT, so centred gravity takes the centred branch in
     * drawLeadingMargin.
     */
    private var defaultAlignment: Int = 0
    private val logTag = "Rounded_3"
    private val rect = RectF()
    private val paint = Paint()
    private val path = Path()
    /**
     * Stays -1 until the first line has been drawn.
     */
    private var previousLineWidth = -1f
    private var previousLeft = -1f
    private var previousRight = -1f
    private var previousBottom = -1f
    private var previousTop = -1f
    private var alignment = ALIGN_RIGHT

    init {
        // Multi-colour: both the background paint and the text paint get a shader covering width x
        // height.
        if (backgroundColor.isMulti) {
            paint.color = Color.BLACK
            paint.shader = backgroundColor.createShader(width, height)
            inputText.setTextColor(Color.TRANSPARENT)
            inputText.paint.shader = backgroundColor.createShader(width, height)
        } else {
            // Single colour: the shaders are cleared because the TextView's paint may still carry
            // one from an earlier multi-colour span.
            val color = backgroundColor.getFirstColor()
            paint.color = color
            paint.shader = null
            inputText.setTextColor(color)
            inputText.paint.shader = null
        }
        // START and END are first resolved against layoutDirection, so START in a right-to-left
        // layout becomes RIGHT. Any value other than centre or right, including no horizontal
        // gravity, selects ALIGN_LEFT.
        when (GravityCompat.getAbsoluteGravity(gravity, layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.CENTER_HORIZONTAL -> alignment = defaultAlignment
            Gravity.RIGHT -> alignment = ALIGN_RIGHT
            else -> alignment = ALIGN_LEFT
        }
    }

    override fun drawLeadingMargin(
        canvas: Canvas,
        textPaint: Paint,
        x: Int,
        dir: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence,
        start: Int,
        end: Int,
        isFirstLine: Boolean,
        layout: Layout
    ) {
        Logger2.debug(logTag, "drawLeadingMargin : $text, ($start-$end) -> $isFirstLine : ${width}x${height}")
        Logger2.debug(logTag, "drawLeadingMargin : x:$x, dir:$dir, top:$top, bottom:$bottom, layout:$layout")

        // Example: text 100 wide with radius 8 gives 116. In width 300, centred spans 92..208,
        // left spans 0..116 and right spans 184..300.
        val lineWidth = textPaint.measureText(text, start, end) + radius * 2
        var left = (width - lineWidth) / 2f
        var right: Float
        if (alignment == ALIGN_LEFT) {
            left = 0f
            right = lineWidth
        } else if (alignment == ALIGN_RIGHT) {
            left = width - lineWidth
            right = width.toFloat()
        } else {
            right = left + lineWidth
        }

        rect.set(left, top.toFloat(), right, bottom.toFloat())
        // Only the text's first line is drawn alone; every other line depends on the previous*
        // values.
        if (start == 0) {
            canvas.drawRoundRect(rect, radius, radius, paint)
        } else {
            // Outline of this line's background, connected to the previous line's rectangle
            path.reset()

            // Equals half of min(2·radius, half the width change), negative when this line is
            // wider. With radius 8 and widths 116 then 156: the half-change is 20, min(16, 20) is
            // 16, so the result is -8. With widths 156 then 116 it is +8.
            val correction = -sign(lineWidth - previousLineWidth) * min(2f * radius, abs((lineWidth - previousLineWidth) / 2f)) / 2f
            // Starts on the previous rectangle's left edge, one radius above its bottom.
            path.moveTo(previousLeft, previousBottom - radius)
            // Left-aligned lines share the left edge at 0, so the join there is a straight line.
            // Otherwise a curve bends over to this line's top.
            if (alignment != ALIGN_LEFT) {
                path.cubicTo(previousLeft, previousBottom - radius, previousLeft, rect.top, previousLeft + correction, rect.top)
            } else {
                path.lineTo(previousLeft, previousBottom + radius)
            }
            path.lineTo(rect.left - correction, rect.top)
            path.cubicTo(rect.left - correction, rect.top, rect.left, rect.top, rect.left, rect.top + radius)
            path.lineTo(rect.left, rect.bottom - radius)
            path.cubicTo(rect.left, rect.bottom - radius, rect.left, rect.bottom, rect.left + radius, rect.bottom)
            path.lineTo(rect.right - radius, rect.bottom)
            path.cubicTo(rect.right - radius, rect.bottom, rect.right, rect.bottom, rect.right, rect.bottom - radius)
            path.lineTo(rect.right, rect.top + radius)
            // Mirror of the left side: right-aligned lines share the right edge at width and need
            // only a straight line.
            if (alignment != ALIGN_RIGHT) {
                path.cubicTo(rect.right, rect.top + radius, rect.right, rect.top, rect.right + correction, rect.top)
                path.lineTo(previousRight - correction, rect.top)
                path.cubicTo(previousRight - correction, rect.top, previousRight, rect.top, previousRight, previousBottom - radius)
            } else {
                path.lineTo(previousRight, previousBottom - radius)
            }
            // These last segments trace the previous line's bottom corners to close the outline.
            path.cubicTo(previousRight, previousBottom - radius, previousRight, previousBottom, previousRight - radius, previousBottom)
            path.lineTo(previousLeft + radius, previousBottom)
            path.cubicTo(previousLeft + radius, previousBottom, previousLeft, previousBottom, previousLeft, rect.top - radius)

            canvas.drawPath(path, paint)
        }

        // Saved for the next line's join.
        previousLineWidth = lineWidth
        previousLeft = rect.left
        previousRight = rect.right
        previousBottom = rect.bottom
        previousTop = rect.top
    }

    override fun getLeadingMargin(first: Boolean): Int {
        // Indents every line's text by twice the radius.
        return (2 * radius).toInt()
    }

    override fun getLeadingMarginLineCount(): Int {
        // Int.MAX_VALUE makes the first-line margin cover every line of the paragraph.
        return Int.MAX_VALUE
    }

}
