/*
 * Records one finger stroke as a smoothed Path and reports it to onPathUpdateListener, with false
 * while the stroke is growing or cleared and true once the finger lifts. Each DOWN starts a new
 * path and CANCEL clears it. applyImageMatrix copies an image's scale, translation and rotation
 * onto this view, so strokes line up with that image.
 */
package com.bratelio.sticker.widgets.freehand

import android.content.Context
import android.graphics.Path
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

class EraserDrawView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {
    private val path = Path()
    private var lastX = 0f
    private var lastY = 0f


    private fun onTouchStart(x: Float, y: Float) {
        path.reset()
        path.moveTo(x, y)
        lastX = x
        lastY = y

    }

    private fun onTouchMove(x: Float, y: Float) {
        val dx = abs(x - lastX)
        val dy = abs(y - lastY)
        // Moves under 4 px on both axes are skipped and lastX/lastY stay put; from (10,10) to
        // (12,13) adds nothing.
        if (dx >= 4 || dy >= 4) {
            // The curve bends toward the previous point and ends halfway to the new one; last
            // (0,0) and new (10,4) end the segment at (5,2).
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
            lastX = x
            lastY = y
            onPathUpdateListener?.invoke(path, false)
        }
    }

    private fun onTouchUp(x: Float, y: Float) {
        // The midpoint curves never reach the last touch point, so a straight line finishes the
        // stroke there before it is reported as complete.
        path.lineTo(x, y)
        onPathUpdateListener?.invoke(path, true)
    }

    fun clearPath() {
        path.reset()
        lastX = 0f
        lastY = 0f
        onPathUpdateListener?.invoke(path, false)
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        val eventAction = event.action
        Log.w("EraserDrawView", "action = $eventAction")

        when (eventAction) {
            MotionEvent.ACTION_DOWN -> onTouchStart(x, y)
            MotionEvent.ACTION_MOVE -> onTouchMove(x, y)
            MotionEvent.ACTION_UP -> onTouchUp(x, y)
            MotionEvent.ACTION_CANCEL -> clearPath()
        }
        // Consuming every event, ACTION_DOWN included, keeps the MOVE and UP events of the gesture
        // coming to this view.
        return true
    }

    fun applyImageMatrix(imageMatrixInfo: FreeHandImageView.ImageMatrixInfo) {
        scaleX = imageMatrixInfo.scale
        scaleY = imageMatrixInfo.scale
        translationX = imageMatrixInfo.translationX
        translationY = imageMatrixInfo.translationY
        rotation = imageMatrixInfo.rotation
    }

    var onPathUpdateListener: ((Path, Boolean) -> Unit)? = null
}
