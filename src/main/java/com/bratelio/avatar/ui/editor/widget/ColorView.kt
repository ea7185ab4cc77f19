/*
 * Fills the view with a rounded rectangle painted by a horizontal gradient built from the
 * toningColor stops. Setting toningColor redraws the view. Drawing sorts the stops by offset, pads
 * the ends to 0 and 1, and draws nothing when there are no stops.
 */
package com.bratelio.avatar.ui.editor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.avatar.data.ToningColor

class ColorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    var toningColor: ToningColor? = null
        set(value) {
            field = value
            invalidate()
        }

    private fun drawGradient(canvas: Canvas) {
        val colors = toningColor?.colors?.sortedWith(ColorStopComparator())?.toMutableList()
            ?: return

        // Both ends are taken before any insert, so adding at index 0 does not shift which stop
        // counts as last.
        val colorStop0 = colors.firstOrNull() ?: return
        val colorStop1 = colors.lastOrNull() ?: return

        // Stretch the outer stops so the gradient covers the whole 0..1 range
        if (colorStop0.offset > 0f) {
            colors.add(0, colorStop0.copy(offset = 0f))
        }

        if (colorStop1.offset < 1f) {
            colors.add(colorStop1.copy(offset = 1f))
        }

        // Color.parseColor throws IllegalArgumentException for a string it can't parse.
        val colorInts = colors.map { Color.parseColor(it.color) }.toIntArray()
        val offsets = colors.map { it.offset }.toFloatArray()

        val linearGradient = LinearGradient(
            0f, 0f, width.toFloat(), 0f, colorInts, offsets, Shader.TileMode.CLAMP
        )
        paint.shader = linearGradient
        val radius = DisplayUtils.dp2px(6f).toFloat()
        canvas.drawRoundRect(
            0f, 0f, width.toFloat(), height.toFloat(), radius, radius, paint
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawGradient(canvas)
    }

    class ColorStopComparator : Comparator<ToningColor.Color> {
        override fun compare(o1: ToningColor.Color, o2: ToningColor.Color): Int {
            return compareValues(o1.offset, o2.offset)
        }
    }
}
