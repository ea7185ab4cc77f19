/*
 * Spotlight adds a full-size layer to a container, moves each target's overlay into it, fades the
 * layer in and runs one reveal animation. The layer's onDraw fills itself with the dim colour,
 * then clears a shape at each anchor's centre. That centre is measured in window coordinates
 * relative to the layer. show and dismiss share the layer field, so a second show is ignored and a
 * dismiss without a show does nothing. The Builder uses the activity's decor view when no
 * container is set.
 */
package ui.spotlight

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * A dimmed layer over the screen (or a given container) with a hole cut around each target and
 * each target's overlay view laid on top. show() puts it up, dismiss() takes it down; the
 * listener hears both.
 */
class Spotlight private constructor(
    private val container: ViewGroup,
    private val targets: List<Target>,
    private val backgroundColor: Int,
    private val duration: Long,
    private val listener: SpotlightListener?,
) {

    private var layer: SpotlightLayer? = null

    fun show() {
        if (layer != null) return
        val view = SpotlightLayer(container.context, backgroundColor, targets)
        layer = view
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // A view can have only one parent, so each overlay is removed from its current parent
        // first; otherwise addView would throw.
        targets.forEach { target ->
            target.overlay?.let { overlay ->
                (overlay.parent as? ViewGroup)?.removeView(overlay)
                view.addView(overlay)
            }
        }
        // The layer starts fully transparent so the alpha animation fades it in from nothing.
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(duration).start()
        // The reveal runs alongside the fade but uses the shape's own timing, not the builder's
        // duration.
        view.reveal()
        listener?.onStart()
    }

    fun dismiss() {
        val view = layer ?: return
        // The field is cleared first so a later show builds a fresh layer.
        layer = null
        // Cancels a fade-in that is still running on the layer being removed.
        view.animate().cancel()
        view.removeAllViews()
        container.removeView(view)
        listener?.onEnd()
    }

    @SuppressLint("ViewConstructor")
    private class SpotlightLayer(
        context: Context,
        private val color: Int,
        private val targets: List<Target>,
    ) : FrameLayout(context) {

        private val holePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // CLEAR erases pixels to transparent, which cuts the hole through the dim colour.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
        private var value = 0f

        init {
            // FrameLayout skips onDraw by default, and the dim and the holes are drawn there.
            setWillNotDraw(false)
            // With a hardware layer, CLEAR erases pixels in the view's own buffer rather than the
            // window below, so the hole shows what lies under the layer.
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            // The layer consumes taps so the views under the dim cannot be pressed.
            isClickable = true
        }

        fun reveal() {
            // With no targets, nothing animates and value stays 0.
            val shape = targets.firstOrNull()?.shape ?: return
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = shape.duration
                interpolator = shape.interpolator
                addUpdateListener {
                    value = it.animatedValue as Float
                    invalidate()
                }
            }.start()
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            canvas.drawColor(color)
            val own = IntArray(2)
            getLocationInWindow(own)
            // Targets without an anchor get no hole. For example, an anchor at window (300, 500)
            // sized 100×60 in a layer at (0, 80) gives a centre of (350, 450).
            targets.forEach { target ->
                val anchor = target.anchor ?: return@forEach
                val at = IntArray(2)
                anchor.getLocationInWindow(at)
                val point = PointF(
                    at[0] - own[0] + anchor.width / 2f,
                    at[1] - own[1] + anchor.height / 2f
                )
                target.shape.draw(canvas, point, value, holePaint)
            }
        }
    }

    class Builder(private val activity: Activity) {
        private var targets: List<Target> = emptyList()
        /**
         * The default is black with alpha 0x99, so the screen shows through.
         */
        private var backgroundColor: Int = 0x99000000.toInt()
        /**
         * Used only for the layer's fade-in.
         */
        private var duration: Long = 300L
        private var listener: SpotlightListener? = null
        private var container: ViewGroup? = null

        fun setTargets(vararg targets: Target): Builder = apply { this.targets = targets.toList() }

        fun setBackgroundColorRes(@ColorRes colorRes: Int): Builder =
            apply { backgroundColor = ContextCompat.getColor(activity, colorRes) }

        fun setDuration(duration: Long): Builder = apply { this.duration = duration }

        fun setSpotlightListener(listener: SpotlightListener): Builder = apply { this.listener = listener }

        fun setContainer(container: ViewGroup): Builder = apply { this.container = container }

        fun build(): Spotlight = Spotlight(
            container ?: activity.window.decorView as ViewGroup,
            targets, backgroundColor, duration, listener
        )
    }
}
