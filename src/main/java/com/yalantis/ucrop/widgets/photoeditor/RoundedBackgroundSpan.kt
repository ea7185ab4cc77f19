/*
 * Paints a rounded background behind each laid-out line of a TextView, as a leading-margin span
 * that the framework calls once per line. The constructor chooses solid or gradient paint and the
 * horizontal alignment. drawLeadingMargin sizes each line's box from its measured text and the
 * span's width. For every line after the first, it draws a path joining that box to the previous
 * one. Lines must therefore be drawn top to bottom, because the prev fields carry each box into
 * the next call. getLeadingMargin indents the text so it sits inside the box's rounded ends.
 */
package com.yalantis.ucrop.widgets.photoeditor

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
import app.maker.textedit.ColorGradient
import log.Logger2
import kotlin.math.abs
import kotlin.math.sign

/**
 * Draws a rounded background behind each line of the text, joining adjacent lines with curved edges.
 */
class RoundedBackgroundSpan(
    inputText: TextView,
    gravity: Int,
    layoutDirection: Int,
    backgroundColor: ColorGradient,
    private val width: Int,
    private val height: Int,
    private val radius: Float,
) : LeadingMarginSpan.LeadingMarginSpan2 {

    private val tag = "Rounded_3"

    private val bounds = RectF()
    private val paint = Paint()

    private val path = Path()
    /**
     * These start at -1 and are read only for lines whose start isn't 0, by which point the first
     * line has set them.
     */
    private var lastTextWidth = -1F
    private var prevLeft = -1F
    private var prevRight = -1F
    private var prevBottom = -1F
    private var prevTop = -1F

    private val ALIGN_LEFT = 1
    private val ALIGN_RIGHT = 2
    /**
     * Any value other than ALIGN_LEFT or ALIGN_RIGHT makes drawLeadingMargin centre the box, so 0
     * serves as centre.
     */
    private var centerAlign = 0
    private var alignMode = ALIGN_RIGHT

    init {
        // A single colour is shared by the background and the text. A gradient gives both the
        // background paint and the text paint a shader sized width by height, and the text colour
        // is set to transparent.
        if (!backgroundColor.isMulti()) {
            val firstColor = backgroundColor.getFirstColor()
            paint.color = firstColor
            paint.shader = null
            inputText.setTextColor(firstColor)
            inputText.paint.shader = null
        } else {
            paint.color = Color.BLACK
            paint.shader = backgroundColor.createShader(width, height)
            inputText.setTextColor(Color.TRANSPARENT)
            inputText.paint.shader = backgroundColor.createShader(width, height)
        }


        // Start and end gravity are resolved against the layout direction first, so START becomes
        // RIGHT in a right-to-left layout.
        when(GravityCompat.getAbsoluteGravity(gravity, layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.CENTER_HORIZONTAL -> {
                alignMode = centerAlign
            }
            Gravity.RIGHT -> {
                alignMode = ALIGN_RIGHT
            }
            else -> {
                alignMode = ALIGN_LEFT
            }
        }

    }

    override fun drawLeadingMargin(
        canvas: Canvas,
        textPaint: Paint,
        x: Int,
        dir: Int,
        lineTop: Int,
        baseline: Int,
        lineBottom: Int,
        text: CharSequence,
        start: Int,
        end: Int,
        first: Boolean,
        layout: Layout
    ) {
        Logger2.debug(tag, "drawLeadingMargin : $text, ($start-$end) -> $first : ${width}x$height")
        Logger2.debug(tag, "drawLeadingMargin : x:$x, dir:$dir, top:$lineTop, bottom:$lineBottom, layout:$layout")

        // The box is the measured text plus one radius on each side, e.g. text measuring 100 with
        // radius 8 gives 116.
        val textWidth = textPaint.measureText(text, start, end) + radius * 2

        val left: Float
        val right: Float

        // With width 500 and textWidth 116, left alignment spans 0 to 116, right alignment spans
        // 384 to 500, and centring spans 192 to 308.
        when (alignMode) {
            ALIGN_LEFT -> {
                left = 0F
                right = textWidth
            }
            ALIGN_RIGHT -> {
                left = width - textWidth
                right = width.toFloat()
            }
            else -> {
                left = (width - textWidth) / 2F
                right = left + textWidth
            }
        }


        bounds.set(left, lineTop.toFloat(), right, lineBottom.toFloat())



        // Only the line starting at character 0 is a plain rounded rectangle; every later line
        // draws a shape joined to the line above.
        if (start == 0) {
            canvas.drawRoundRect(bounds, radius, radius, paint)
        } else {
            path.reset()
            val diff = textWidth - lastTextWidth
            // Horizontal offset for the joining curves: half the smaller of the diameter and half
            // the width change, with the opposite sign to the change. Going from 116 to 200 with
            // radius 8 gives diff 84, min(16, 42) = 16, so dirDiff = -8.
            val dirDiff = -sign(diff) * (radius * 2F).coerceAtMost(abs(diff / 2F)) / 2F

            // The outline starts on the previous box's left edge, one radius above its bottom. It
            // goes down the current box's left side, along its bottom and up its right side, then
            // back along the previous box's bottom, so the fill also covers the seam between the
            // lines.
            path.moveTo(prevLeft, prevBottom - radius)
            // A left-aligned box shares a straight left edge with the line above, so no joining
            // curve is drawn there.
            if (alignMode != ALIGN_LEFT) {
                path.cubicTo(prevLeft, prevBottom - radius, prevLeft, bounds.top, prevLeft + dirDiff, bounds.top)
            } else {
                path.lineTo(prevLeft, prevBottom + radius)
            }
            path.lineTo(bounds.left - dirDiff, bounds.top)
            path.cubicTo(bounds.left - dirDiff, bounds.top, bounds.left, bounds.top, bounds.left, bounds.top + radius)
            path.lineTo(bounds.left, bounds.bottom - radius)
            path.cubicTo(bounds.left, bounds.bottom - radius, bounds.left, bounds.bottom, bounds.left + radius, bounds.bottom)
            path.lineTo(bounds.right - radius, bounds.bottom)
            path.cubicTo(bounds.right - radius, bounds.bottom, bounds.right, bounds.bottom, bounds.right, bounds.bottom - radius)
            path.lineTo(bounds.right, bounds.top + radius)
            // Likewise, right-aligned boxes share a straight right edge, so the right-side joining
            // curve is skipped.
            if (alignMode != ALIGN_RIGHT) {
                path.cubicTo(bounds.right, bounds.top + radius, bounds.right, bounds.top, bounds.right + dirDiff, bounds.top)
                path.lineTo(prevRight - dirDiff, bounds.top)
                path.cubicTo(prevRight - dirDiff, bounds.top, prevRight, bounds.top, prevRight, prevBottom - radius)
            } else {
                path.lineTo(prevRight, prevBottom - radius)
            }
            path.cubicTo(prevRight, prevBottom - radius, prevRight, prevBottom, prevRight - radius, prevBottom)
            path.lineTo(prevLeft + radius, prevBottom)
            path.cubicTo(prevLeft + radius, prevBottom, prevLeft, prevBottom, prevLeft, bounds.top - radius)

            canvas.drawPath(path, paint)
        }

        // save variables for next iteration
        lastTextWidth = textWidth
        prevLeft = bounds.left
        prevRight = bounds.right
        prevBottom = bounds.bottom
        prevTop = bounds.top
    }

    override fun getLeadingMargin(first: Boolean): Int {
        // Every line is indented by two radii, e.g. 16 for radius 8, which keeps the text inside
        // the rounded box.
        return (radius * 2).toInt()
    }

    override fun getLeadingMarginLineCount(): Int {
        // Int.MAX_VALUE makes the first-line margin apply to every line of the paragraph.
        return Int.MAX_VALUE
    }
}
