/*
 * An image view that the user drags with one finger and scales and rotates with two, with a stored
 * path erased out of the drawn image. Touch handling writes each gesture into the view's own
 * translation, scale and rotation properties. It keeps the running scale, the last raw touch point
 * and the pinch start values as shared state, and reset clears all of it. onDraw strokes the path
 * with a CLEAR transfer mode over the image. getTransformedBitmap renders the view into a bitmap
 * with the same transform applied.
 */
package com.bratelio.sticker.widgets.freehand

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.MotionEventCompat
import app.extensions.dpToPxFloat
import kotlin.math.atan2
import kotlin.math.sqrt

class FreeHandImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var scale = 1.0f
    private var lastX = 0.0f
    private var lastY = 0.0f

    private var startDistance = 0.0f
    private var startAngle = 0.0f
    /**
     * 0 means no gesture, 1 a one-finger drag, and 2 a two-finger pinch or rotate.
     */
    private var touchMode = 0

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path: Path = Path()
    /**
     * This is the width wanted on screen, and onDraw divides it by the current scale.
     */
    private val strokeWidth = dpToPxFloat(24f)

    /**
     * Trả về khoảng cách giữa 2 ngón tay
     */
    private fun spacing(event: MotionEvent): Float {
        val x: Float = event.getX(0) - event.getX(1)
        val y: Float = event.getY(0) - event.getY(1)
        return sqrt((x * x + y * y).toDouble()).toFloat()
    }

    /**
     * Returns the angle in degrees, from -180 to 180, of the line from the second pointer to the
     * first, as given by atan2.
     */
    private fun angleBetween(event: MotionEvent): Float {
        val deltaX = (event.getX(0) - event.getX(1)).toDouble()
        val deltaY = (event.getY(0) - event.getY(1)).toDouble()
        val radians = atan2(deltaY, deltaX)
        return Math.toDegrees(radians).toFloat()
    }

    fun reset() {
        scale = 1f
        lastX = 0f
        lastY = 0f
        startDistance = 0f
        startAngle = 0f
        touchMode = 0
        translationX = 0f
        translationY = 0f
        scaleX = 1f
        scaleY = 1f
        rotation = 0f
        path.reset()
        invalidate()
    }

    /**
     * Copies the given path, so later edits to the caller's Path do not show here.
     */
    fun setPath(path: Path) {
        this.path.set(path)
        invalidate()
    }

    fun getImageMatrixInfo(): ImageMatrixInfo {
        return ImageMatrixInfo(
            scale,
            lastX,
            lastY,
            this.translationX,
            this.translationY,
            this.rotation,
        )
    }

    /**
     * The view must be laid out first, because Bitmap.createBitmap throws for a zero width or
     * height. Translation, then rotation and scale about the center, are applied before draw
     * renders the view into the bitmap.
     */
    fun getTransformedBitmap(): Bitmap {
        val w = this.width
        val h = this.height
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.save()
        val cx = w / 2f
        val cy = h / 2f

        canvas.translate(translationX, translationY)
        canvas.rotate(rotation, cx, cy)
        canvas.scale(scaleX, scaleY, cx, cy)

        // vẽ toàn bộ view hiện tại lên canvas
        draw(canvas)
        canvas.restore()
        return bitmap
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (path.isEmpty) return
        // Vẽ path hiện tại
        val s = 1.0f / scale
        paint.strokeWidth = s * strokeWidth
        canvas.drawPath(path, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action: Int = MotionEventCompat.getActionMasked(event)
        when (action) {
            MotionEvent.ACTION_POINTER_DOWN -> {
                touchMode = 2
                startDistance = spacing(event)
                startAngle = angleBetween(event)
            }

            MotionEvent.ACTION_POINTER_UP -> {
                touchMode = 0
            }

            MotionEvent.ACTION_DOWN -> {
                touchMode = 1
                // Raw screen coordinates are used because the view's own coordinates move as its
                // translation changes during the drag.
                lastX = event.rawX
                lastY = event.rawY
            }

            MotionEvent.ACTION_MOVE -> {
                if (touchMode == 1) {
                    translationX = translationX + event.rawX - lastX
                    translationY = translationY + event.rawY - lastY
                    translationX = translationX
                    translationY = translationY
                    lastX = event.rawX
                    lastY = event.rawY
                } else if (touchMode == 2) {
                    // Multiplies scale by the ratio of the current finger spacing to the spacing
                    // at pointer down. For example, 300px now over 200px at the start multiplies
                    // the scale by 1.5.
                    scale = scale * spacing(event) / startDistance
                    scaleX = scale
                    scaleY = scale
                    rotation = rotation + angleBetween(event) - startAngle
                    // Keeps rotation within plus or minus 360 degrees.
                    if (rotation > 360f) rotation -= 360
                    if (rotation < -360f) rotation += 360
                    rotation = rotation
                }
            }
        }
        invalidate()
        // Because the view is clickable, super.onTouchEvent returns true, so the view keeps
        // getting the rest of the gesture.
        return super.onTouchEvent(event)
    }

    /**
     * A snapshot of gesture state returned by getImageMatrixInfo, where actionX and actionY hold
     * the last raw touch point.
     */
    data class ImageMatrixInfo(
        val scale: Float,
        val actionX: Float,
        val actionY: Float,
        val translationX: Float,
        val translationY: Float,
        val rotation: Float,
    )

    init {
        isClickable = true
        scaleType = ImageView.ScaleType.FIT_CENTER
        paint.apply {
            isDither = true
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = this@FreeHandImageView.strokeWidth
            strokeJoin = Paint.Join.ROUND
            // A transparent color combined with CLEAR makes each stroke erase the image pixels
            // beneath it.
            color = Color.TRANSPARENT
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
        /**
         * A hardware layer gives the view its own buffer, so CLEAR removes only this view's pixels
         * and not what lies behind it.
         */
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }
}
