/*
 * Clips its children's drawing to a rounded rectangle that fills the view, using half the larger
 * side as the corner radius. A 100×100 view gets radius 50, which gives a circle. The path is
 * rebuilt on each size change and applied in dispatchDraw.
 */
package com.bratelio.sticker.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.facebook.drawee.view.SimpleDraweeView

/**
 * 圆形头像视图，按视图尺寸裁剪子视图的绘制区域
 */
class CircleAvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    var simpleDraweeView: SimpleDraweeView

    private val rect = RectF()
    private val clipPath = Path()

    init {
        // Sets a transparent background.
        setBackgroundColor(0)
        simpleDraweeView = SimpleDraweeView(context)
        addView(simpleDraweeView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun dispatchDraw(canvas: Canvas) {
        canvas.save()
        // Clipping before super means the children draw only inside the path, and restore removes
        // the clip afterwards.
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val width = Math.max(w, h)
        val radius: Float = width.toFloat() / 2f
        // Reset drops the shape built for the previous size before the new one is added.
        clipPath.reset()
        rect.set(0f, 0f, w * 1f, h * 1f)
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW)
    }
}
