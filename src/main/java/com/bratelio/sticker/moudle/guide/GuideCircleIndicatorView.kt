/*
 * Draws a fixed row of three page dots centred in the view, 23dp apart. The dot at selectIndex
 * gets a filled centre and a thicker ring in the selected colour, and the others are thin rings in
 * the normal colour. updateSelectIndex stores the index and requests a redraw, and onDraw reads
 * it.
 */
package com.bratelio.sticker.moudle.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.dratetia.personal.R
import app.extensions.dpToPx

class GuideCircleIndicatorView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val normalPaint = Paint()
    private val selectedRingPaint = Paint()
    private val selectedDotPaint = Paint()

    private val selectedDotRadius = 4f.dpToPx.toFloat()
    private val dotRadius = 3.5f.dpToPx.toFloat()
    private val selectedRingRadius = 6f.dpToPx.toFloat()
    private val dotSpacing = 23f.dpToPx.toFloat()

    /**
     * Only 0, 1 and 2 mark a dot, and any other value draws all three as unselected. Assigning
     * this directly does not redraw, but updateSelectIndex does.
     */
    var selectIndex = 0

    init {
        initPaints(attrs, 0)
    }

    private fun initPaints(attrs: AttributeSet, defStyle: Int) {
        normalPaint.color = ContextCompat.getColor(context, R.color.guide_page_indicator_n)
        normalPaint.strokeWidth = 1f.dpToPx.toFloat()
        normalPaint.style = Paint.Style.STROKE
        normalPaint.isAntiAlias = true

        selectedRingPaint.color = ContextCompat.getColor(context, R.color.guide_page_indicator_s)
        selectedRingPaint.strokeWidth = 2f.dpToPx.toFloat()
        selectedRingPaint.style = Paint.Style.STROKE
        selectedRingPaint.isAntiAlias = true

        // No style is set, so this paint keeps Paint's default fill and draws a solid dot.
        selectedDotPaint.color = ContextCompat.getColor(context, R.color.guide_page_indicator_s)
        selectedDotPaint.isAntiAlias = true
    }

    /**
     * 设置当前页索引
     */
    fun updateSelectIndex(index: Int) {
        selectIndex = index
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The left dot sits dotSpacing left of centre. Its selected ring reaches 7dp out, which is
        // the 6dp radius plus half the 2dp stroke, so the view needs at least 2 × (23 + 7) = 60dp
        // of width to show the outer rings unclipped.
        if (selectIndex != 0) {
            canvas.drawCircle(width / 2f - dotSpacing, height / 2f, dotRadius, normalPaint)
        } else {
            canvas.drawCircle(
                width / 2f - dotSpacing,
                height / 2f,
                selectedDotRadius,
                selectedDotPaint
            )
            // The ring's stroke starts at 5dp from the centre, which leaves a 1dp gap around the
            // 4dp filled dot drawn just before it.
            canvas.drawCircle(
                width / 2f - dotSpacing,
                height / 2f,
                selectedRingRadius,
                selectedRingPaint
            )
        }

        if (selectIndex != 1) {
            canvas.drawCircle(width / 2f, height / 2f, dotRadius, normalPaint)
        } else {
            canvas.drawCircle(width / 2f, height / 2f, selectedDotRadius, selectedDotPaint)
            canvas.drawCircle(width / 2f, height / 2f, selectedRingRadius, selectedRingPaint)
        }

        if (selectIndex != 2) {
            canvas.drawCircle(width / 2f + dotSpacing, height / 2f, dotRadius, normalPaint)
        } else {
            canvas.drawCircle(
                width / 2f + dotSpacing,
                height / 2f,
                selectedDotRadius,
                selectedDotPaint
            )
            canvas.drawCircle(
                width / 2f + dotSpacing,
                height / 2f,
                selectedRingRadius,
                selectedRingPaint
            )
        }
    }
}
