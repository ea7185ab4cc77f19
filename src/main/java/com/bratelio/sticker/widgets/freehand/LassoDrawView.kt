/*
 * Records a finger trace as sampled integer points and draws it as a dashed white-and-green lasso.
 * Each touch event appends samples and rebuilds a smoothed path from the whole list. On finger up,
 * a trace of more than 25 points is closed back to its start and handed, with a bounding
 * rectangle, to onFingerUpCallback. Shorter traces and cancelled gestures clear the lasso instead.
 * The point list and the path are the shared state, and the path is always rebuilt from the list
 * rather than extended.
 */
package com.bratelio.sticker.widgets.freehand

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import app.extensions.dpToPxFloat
import kotlin.math.abs
import kotlin.math.min

class LassoDrawView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {
    private val path: Path = Path()
    private var points: MutableList<Point> = ArrayList<Point>()
    private val outerPaint: Paint
    private val innerPaint: Paint

    /**
     * Receives the path and its bounds in this view's coordinates. The view's own Path object is
     * passed, so it changes if the view keeps drawing.
     */
    var onFingerUpCallback: ((Path, Rect) -> Unit)? = null

    /**
     * Requires at least one point. Left and top come from the smallest sampled coordinates, and
     * width and height from the path's exact bounds, truncated to integers. For example, a minimum
     * of (10, 20) with bounds of 100.4 by 50.7 gives Rect(10, 20, 110, 70).
     */
    private fun notifyFingerUp() {
        var minLocalX = points.first().x
        var minLocalY = points.first().y

        for (p in points) {
            minLocalX = min(minLocalX, p.x)
            minLocalY = min(minLocalY, p.y)
        }

        val newPathRect = RectF()
        path.computeBounds(newPathRect, true)

        onFingerUpCallback?.invoke(
            path, Rect(
                (minLocalX),
                minLocalY,
                (minLocalX + newPathRect.width()).toInt(),
                newPathRect.height().toInt() + minLocalY
            )
        )
    }

    /**
     * The trace counts as closed when both coordinates of its end points differ by under 3 pixels
     * and at least 10 points exist.
     */
    private fun isClosed(startPoint: Point, lastPoint: Point): Boolean {
        val lastX = lastPoint.x
        val lastY = lastPoint.y
        val firstX = startPoint.x
        val firstY = startPoint.y
        return abs(firstX - lastX) < 3 && abs(firstY - lastY) < 3 && points.size >= 10
    }

    /**
     * Points are read in steps of two. An even index after the first is a quadratic control point
     * and the next index its end point, with a straight line to a lone final point. For five
     * points p0 to p4 this gives moveTo p0, quadTo p2 to p3, then lineTo p4, so p1 is not used.
     */
    private fun rebuildPath() {
        // Rebuild entire path from sampled points
        path.reset()
        var first = true
        var i = 0
        while (i < points.size) {
            val p = points[i]
            if (first) {
                path.moveTo(p.x.toFloat(), p.y.toFloat())
                first = false
            } else {
                if (i < points.size - 1) {
                    val next = points.get(i + 1)
                    path.quadTo(p.x.toFloat(), p.y.toFloat(), next.x.toFloat(), next.y.toFloat())
                } else {
                    path.lineTo(p.x.toFloat(), p.y.toFloat())
                }
            }
            i += 2
        }
    }

    /**
     * Appends each batched historical sample, then the event's current position after the last
     * one. An event with no history adds no point.
     */
    private fun addHistoricalPoints(event: MotionEvent) {
        for (i in 0 until event.historySize) {
            val point = Point()
            point.x = event.getHistoricalX(i).toInt()
            point.y = event.getHistoricalY(i).toInt()
            points.add(point)
            if (i == event.historySize - 1) {
                val current = Point()
                current.x = event.x.toInt()
                current.y = event.y.toInt()
                points.add(current)
            }
        }
    }

    private fun setupPaints() {
        // Outer paint
        outerPaint.pathEffect = DashPathEffect(
            floatArrayOf(
                dpToPxFloat(13f), dpToPxFloat(12f)
            ), 0f
        )
        outerPaint.style = Paint.Style.STROKE
        outerPaint.strokeWidth = dpToPxFloat(6f)
        outerPaint.color = Color.WHITE
        outerPaint.strokeJoin = Paint.Join.ROUND
        outerPaint.strokeCap = Paint.Cap.ROUND

        // Inner paint
        val length = dpToPxFloat(12f)
        val gap = dpToPxFloat(13f)
        innerPaint.pathEffect = DashPathEffect(
            floatArrayOf(
                length, gap
            ), -dpToPxFloat(0.5f)
        )
        innerPaint.style = Paint.Style.STROKE
        innerPaint.strokeWidth = dpToPxFloat(4f)
        innerPaint.color = Color.parseColor("#1AD685")
        innerPaint.strokeJoin = Paint.Join.ROUND
        innerPaint.strokeCap = Paint.Cap.ROUND
    }

    /**
     * Clears the points and rebuilds, which leaves an empty path, then redraws.
     */
    fun cancelLasso() {
        points.clear()
        rebuildPath()
        invalidate()
    }

    /**
     * Resets the points and path without calling invalidate.
     */
    fun clearLasso() {
        points.clear()
        path.reset()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, outerPaint)
        canvas.drawPath(path, innerPaint)
    }

    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        run {
            // The unmasked action is compared here, so ACTION_DOWN, ACTION_MOVE and pointer events
            // all fall to the else branch and add samples.
            val action = motionEvent.action
            Log.w("LassoDrawView", "action = $action")
            when (action) {
                MotionEvent.ACTION_UP -> {
                    // A trace of 25 points or fewer is treated as too short and is discarded.
                    if (points.size > 25) {
                        val firstPoint = points[0]
                        val lastPoint = points[points.size - 1]
                        if (!isClosed(firstPoint, lastPoint)) {
                            // Auto-close path back to start
                            points.add(points[0])
                            rebuildPath()
                            notifyFingerUp()
                            invalidate()
                        } else {
                            rebuildPath()
                            notifyFingerUp()
                            invalidate()
                        }
                    } else {
                        // Not enough movement -> invalid
                        cancelLasso()
                    }
                }

                MotionEvent.ACTION_CANCEL -> {
                    cancelLasso()
                }

                else -> {
                    // Append current and historical points for smooth path
                    addHistoricalPoints(motionEvent)
                    rebuildPath()
                    invalidate()
                }
            }
        }
        // Returning true claims every event, so the view keeps receiving the gesture through
        // ACTION_UP.
        return true
    }

    init {
        isDrawingCacheEnabled = true
        outerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        innerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        setupPaints()
    }
}
