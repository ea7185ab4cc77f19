/*
 * Forwards each FrameDrawable call to an optional delegate and supplies a fallback when the
 * delegate is null. The fallbacks are zero for sizes, frame counts, durations and the current
 * frame, OPAQUE for opacity, -1 for changing configurations, and false for drawFrame. The setters
 * for bounds, color filter and level also keep the value in a local field after forwarding it.
 */
package app.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

abstract class DrawableDelegate(
    private  var delegate: FrameDrawable?
    ) :  FrameDrawable {
    private var colorFilter: ColorFilter? = null
    private var bounds: Rect? = null
    /**
     * Stays -1 until setLevel is first called.
     */
    private var level: Int = -1

    override fun getIntrinsicWidth(): Int {
        return delegate?.getIntrinsicWidth() ?: 0
    }

    override fun getIntrinsicHeight(): Int {
        return delegate?.getIntrinsicHeight() ?: 0
    }

    override fun getOpacity(): Int {
        return delegate?.getOpacity() ?: PixelFormat.OPAQUE
    }

    override fun clear() {
        delegate?.clear()
    }

    override fun setBounds(bounds: Rect) {
        delegate?.setBounds(bounds)
        this.bounds = bounds
    }

    override fun getChangingConfigurations(): Int {
        return delegate?.getChangingConfigurations() ?: -1
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        delegate?.setColorFilter(colorFilter)
        this.colorFilter = colorFilter
    }

    override fun getFrameCount(): Int {
        return delegate?.getFrameCount() ?: 0
    }

    override fun drawFrame(
        parent: Drawable,
        canvas: Canvas,
        frameIndex: Int
    ): Boolean {
        // Comparing with true maps a null delegate to false, so callers treat that as no frame
        // drawn.
        return delegate?.drawFrame(parent, canvas, frameIndex) == true
    }

    override fun setCallback(callback: FrameDrawable.FrameCallback?) {
        delegate?.setCallback(callback)
    }

    override fun getDuration(): Int {
        return delegate?.getDuration() ?: 0
    }

    override fun getFrameDuration(frameIndex: Int): Int {
        return delegate?.getFrameDuration(frameIndex) ?: 0
    }

    override fun setLevel(level: Int) {
        delegate?.setLevel(level)
        this.level = level
    }

    override fun getCurrentFrame(): Int {
        return delegate?.getCurrentFrame() ?: 0
    }

    companion object
}
