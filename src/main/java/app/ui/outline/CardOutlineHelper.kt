/*
 * Delegate that gives a host view a rounded clip, an optional background and an optional stroke
 * drawn inside its edges, configured from CardViewLayout attributes. The host calls initAttributes
 * once, applyBackground to install the drawable, updateBounds when its size changes, and draw
 * during its own drawing. Stroke geometry and any stroke gradient exist only after updateBounds
 * has run.
 */
package app.ui.outline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.annotation.ColorInt
import app.ui.outline.GradientHelper.toRectForOrientation
import com.calrolin.uikit.R

/**
 * A Delegate to help card-style outline drawing.
 */
internal class CardOutlineHelper(private val view: View) {
    var elevation = 0f
    private var cornerRadius = 0f

    private var strokeColor = 0
    private var gradientColors: String? = null
    private var gradientOrientation = 6

    private var strokeWidth = 0f

    private var background: Drawable? = null

    private val outlineRect = RectF()

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        // The provider reads cornerRadius on every outline query, so setCornerRadius only has to
        // invalidate the outline for the clip to follow.
        view.clipToOutline = true
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
            }
        }
    }

    private fun updateStrokePaint() {
        if (strokeWidth > 0f) {
            strokePaint.style = Paint.Style.STROKE
            strokePaint.strokeWidth = strokeWidth
            // 渐变在 updateBounds 后再设置
            if (gradientColors.isNullOrEmpty()) {
                strokePaint.color = strokeColor
            }
        }
    }

    private fun updateGradient() {
        // gradient 用于 stroke
        val colorString = gradientColors
        if (!colorString.isNullOrEmpty()) {
            val colors = colorString.split(",").map { Color.parseColor(it) }.toIntArray()
            // Endpoints come from view.width and view.height, not from updateBounds' arguments;
            // index 6 on a 200x100 view runs from (0,0) to (200,0).
            val rect = gradientOrientation.toRectForOrientation(view)
            strokePaint.shader = LinearGradient(
                rect.left, rect.top, rect.right, rect.bottom,
                colors, null, Shader.TileMode.CLAMP
            )
        }
    }

    private fun updateBackground(
        @ColorInt solidColor: Int?,
        gradientColors: String?,
        gradientOrientation: Int,
        @ColorInt rippleColor: Int?,
    ) {
        background = BackgroundFactory.createBackground(
            solidColor,
            gradientColors,
            gradientOrientation,
            rippleColor
        )
    }

    /**
     * With force false, a null background leaves the view's current background in place; force
     * true can clear it.
     */
    fun applyBackground(force: Boolean = false) {
        if (background != null || force) {
            view.background = background
        }
    }

    fun draw(canvas: Canvas) {
        if (strokeWidth > 0f) {
            // The radius shrinks by half the stroke because outlineRect is inset by that much, so
            // the stroke's outer edge follows the clip: radius 16 with width 4 draws radius 14.
            canvas.drawRoundRect(
                outlineRect,
                cornerRadius - strokeWidth / 2f,
                cornerRadius - strokeWidth / 2f,
                strokePaint
            )
        }
    }

    /**
     * Null attrs keeps every default and builds no background; a color attribute of 0 equals
     * Color.TRANSPARENT, which BackgroundFactory treats as absent.
     */
    fun initAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs == null) return
        val a = context.obtainStyledAttributes(attrs, R.styleable.CardViewLayout)
        cornerRadius = a.getDimension(R.styleable.CardViewLayout_card_cornerRadius, 0f)

        strokeWidth = a.getDimension(R.styleable.CardViewLayout_card_stroke_width, 0f)
        strokeColor = a.getColor(R.styleable.CardViewLayout_card_stroke_color, 0)
        gradientColors = a.getString(R.styleable.CardViewLayout_card_stroke_gradient_colors)
        gradientOrientation = a.getInt(R.styleable.CardViewLayout_card_stroke_gradient_orientation, 6)

        elevation = a.getFloat(R.styleable.CardViewLayout_card_elevation, 0f)

        val solidColor = a.getColor(R.styleable.CardViewLayout_card_background_color, 0)
        val backgroundGradientColors = a.getString(R.styleable.CardViewLayout_card_background_gradient_colors)
        val backgroundGradientOrientation =
            a.getInt(R.styleable.CardViewLayout_card_background_gradient_orientation, 6)
        val rippleColor = a.getColor(R.styleable.CardViewLayout_card_background_ripple_color, 0)
        a.recycle()

        updateBackground(solidColor, backgroundGradientColors, backgroundGradientOrientation, rippleColor)

        // ViewGroups skip onDraw by default, so drawing is enabled for them and for any stroked
        // view.
        if (view is ViewGroup || strokeWidth > 0f) {
            view.setWillNotDraw(false)
        }

        updateStrokePaint()
    }

    fun updateBounds(width: Int, height: Int) {
        if (strokeWidth > 0f) {
            outlineRect.set(0f, 0f, width.toFloat(), height.toFloat())
            // A 100x50 view with a 4px stroke gets the rect (2,2,98,48), keeping the whole stroke
            // inside the view.
            outlineRect.inset(strokeWidth / 2f, strokeWidth / 2f)
            updateGradient()
        }
    }

    fun setCornerRadius(radius: Float) {
        if (cornerRadius == radius) return
        cornerRadius = radius
        view.invalidateOutline()
        // Only a stroke depends on cornerRadius when drawn; the clip already updates through the
        // outline invalidation.
        if (strokeWidth > 0f) {
            view.invalidate()
        }
    }
}
