/*
 * Hosts a freehand image with lasso and eraser overlays and switches between the NONE, LASSO and
 * ERASER modes. On finger up, a lasso stroke crops the image's transformed bitmap to the lasso
 * path and its bounds. Eraser strokes go to the image view through setPath while they are drawn,
 * and the transformed bitmap is sent out once the stroke ends. Results reach
 * resultBitmapChangeListener and mode changes reach modeChangeListener. On each mode switch the
 * matching guide fades in, and a coroutine in the view tree's lifecycle scope fades it out a
 * second later.
 */
package com.bratelio.sticker.widgets.freehand

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bratelio.sticker.R
import app.binding.DrawingEditorBinding
import app.extensions.fadeIn
import app.extensions.fadeOut
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import freehand.FreeHandMode

class FreeHandImageContainer @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    /**
     * The setter calls the new listener with the current mode before storing it, so a newly
     * attached listener learns the mode at once.
     */
    var modeChangeListener: ((FreeHandMode) -> Unit)? = null
        set(value) {
            value?.invoke(mode)
            field = value
        }

    fun getTransformedBitmap(): Bitmap = binding.freeHandImage.getTransformedBitmap()

    fun setSourceBitmap(bitmap: Bitmap) {
        binding.freeHandImage.reset()
        binding.freeHandImage.setImageBitmap(bitmap)
    }

    var resultBitmapChangeListener: ((Bitmap) -> Unit)? = null

    private var mode: FreeHandMode = FreeHandMode.NONE

    private fun isLassoMode() = mode == FreeHandMode.LASSO
    private fun isEraserMode() = mode == FreeHandMode.ERASER

    /**
     * Cancelling the pending fade-out job and the running animations first stops a guide of the
     * previous mode from fading after a quick switch.
     */
    private fun updateGuides() {
        guideJob?.cancel()
        binding.lassoGuideView.animate().cancel()
        binding.eraserGuideView.animate().cancel()
        when {
            isLassoMode() -> {
                binding.eraserGuideView.isGone = true
                binding.lassoGuideView.fadeIn {
                    launchLassoGuide()
                }
            }
            isEraserMode() -> {
                binding.lassoGuideView.isGone = true
                binding.eraserGuideView.fadeIn {
                    launchEraserGuide()
                }
            }
            else -> {
                binding.lassoGuideView.isGone = true
                binding.eraserGuideView.isGone = true
            }
        }
    }

    private var guideJob: Job? = null

    private fun launchLassoGuide() {
        // The job runs in the lifecycle scope of the view tree's owner; when no owner is found, no
        // job starts and guideJob becomes null.
        guideJob = findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
            delay(1000)
            binding.lassoGuideView.fadeOut()
        }
    }

    private fun launchEraserGuide() {
        guideJob = findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
            delay(1000)
            binding.eraserGuideView.fadeOut()
        }
    }

    private val binding: DrawingEditorBinding

    init {
        setBackgroundResource(R.drawable.free_hand_class_color)
        binding = DrawingEditorBinding.bind(
            LayoutInflater.from(context).inflate(
                R.layout.drawing_editor, this, true
            )
        )
        binding.lassoDrawView.onFingerUpCallback = { path, rect ->
            cropResult(path, rect)
        }
        // Strokes still in progress go to the image view as they grow, and only a finished stroke
        // produces a result bitmap.
        binding.eraserDrawView.onPathUpdateListener = { path, isPathComplete ->
            if (isPathComplete) {
                showResultBitmap()
            } else {
                binding.freeHandImage.setPath(path)
            }
        }
    }

    private fun showResultBitmap() {
        binding.maskView.isVisible = true
        val resultBitmap = binding.freeHandImage.getTransformedBitmap()
        resultBitmapChangeListener?.invoke(resultBitmap)
    }

    /**
     * Fills the lasso path as a mask in an offscreen layer sized to this container, keeps only the
     * image pixels inside it, then cuts out rect clamped to the bitmap's bounds.
     */
    private fun cropResult(path: Path, rect: Rect) {
        binding.maskView.isVisible = true
        Log.w(
            "FreeHandImage",
            "canvasWidth = ${rect.width()} canvasHeight = ${rect.height()} left = ${rect.left} top = ${rect.top}"
        )
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        val drawLayer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        paint.style = Paint.Style.FILL
        canvas.drawPath(path, paint)
        val resultBitmap = binding.freeHandImage.getTransformedBitmap()
        // SRC_IN keeps the bitmap's pixels only where the filled path already left coverage, so
        // everything outside the lasso stays transparent.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(resultBitmap, 0f, 0f, paint)
        paint.xfermode = null
        canvas.save()
        canvas.restoreToCount(drawLayer)

        // Negative edges are clamped to 0 and the size shrinks by the overshoot. With rect.left
        // -20 and width 100, left becomes 0 and the width becomes 80. If left plus that width
        // passes the bitmap width, the width is cut to maxWidth - left.
        val left = if (rect.left < 0) 0 else rect.left
        val top = if (rect.top < 0) 0 else rect.top
        val maxWidth = bitmap.width
        val maxHeight = bitmap.height
        val resultWidth = rect.width()
        val resultHeight = rect.height()
        val widthExcess = left - rect.left
        val heightExcess = top - rect.top
        val correctResultWidth = resultWidth - widthExcess
        val correctResultHeight = resultHeight - heightExcess
        val correctResultBitmap = Bitmap.createBitmap(
            bitmap,
            left,
            top,
            if (correctResultWidth + left > maxWidth) maxWidth - left else correctResultWidth,
            if (correctResultHeight + top > maxHeight) maxHeight - top else correctResultHeight,
            null,
            false
        )
        resultBitmapChangeListener?.invoke(correctResultBitmap)
    }

    fun disableMode() {
        setMode(FreeHandMode.NONE)
    }

    /**
     * Setting the current mode again does nothing. Otherwise the listener hears the new mode
     * before the overlays are cleared, the guides are updated and the visibility changes.
     */
    private fun setMode(mode: FreeHandMode) {
        if (this.mode == mode) return
        this.mode = mode
        modeChangeListener?.invoke(this.mode)
        // The mask is hidden on every mode change and shown again only when a lasso or eraser
        // result is produced.
        binding.maskView.isGone = true
        if (this.mode != FreeHandMode.LASSO) {
            binding.lassoDrawView.clearLasso()
        }
        if (this.mode != FreeHandMode.ERASER) {
            binding.eraserDrawView.clearPath()
        }
        updateGuides()
        // On entering eraser mode, the overlay takes the image's current scale, translation and
        // rotation, so erase strokes land on matching image points.
        if (isEraserMode()) {
            binding.eraserDrawView.applyImageMatrix(binding.freeHandImage.getImageMatrixInfo())
        }

        binding.lassoDrawView.isVisible = isLassoMode()
        binding.eraserDrawView.isVisible = isEraserMode()
    }

    /**
     * Toggling the active mode returns to NONE, and toggling from any other mode switches to
     * eraser; toggleLassoMode works the same way for the lasso.
     */
    fun toggleEraserMode() {
        setMode(if (isEraserMode()) FreeHandMode.NONE else FreeHandMode.ERASER)
    }

    fun toggleLassoMode() {
        setMode(if (isLassoMode()) FreeHandMode.NONE else FreeHandMode.LASSO)
    }

    companion object
}
