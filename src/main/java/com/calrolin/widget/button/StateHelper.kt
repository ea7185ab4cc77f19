package com.calrolin.widget.button

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.view.View

/**
 * Shared part of the state helpers: keeps fill, stroke, corner radius, background image and ripple
 * color, and builds the view's background from them (a rounded shape, the image over it, all in a
 * ripple masked by the same shape).
 */
open class StateHelper(private val view: View) {
    private var cornerRadius = 0f
    private var strokeWidth = 0
    private var strokeColor: ColorStateList? = null
    private var fillColor: ColorStateList? = null
    private var backgroundImage: Drawable? = null
    private var rippleColor: ColorStateList? = null
    private val shapes = ArrayList<GradientDrawable>()

    open fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {}

    /** Sets the corner radius in px and applies it to the background already built. */
    fun setScale(radius: Float) {
        cornerRadius = radius
        shapes.forEach { it.cornerRadius = radius }
        view.invalidate()
    }

    fun setCornerRadius(radius: Int) {
        setScale(radius.toFloat())
    }

    fun setStrokeWidth(width: Int) {
        strokeWidth = width
    }

    fun setStrokeColor(color: ColorStateList?) {
        strokeColor = color
    }

    fun setFillColor(color: ColorStateList?) {
        fillColor = color
    }

    fun setBackgroundImage(drawable: Drawable?) {
        backgroundImage = drawable
    }

    fun setRippleColor(color: ColorStateList?) {
        rippleColor = color
    }

    fun createBackground(): Drawable {
        shapes.clear()
        val shape = GradientDrawable().apply {
            cornerRadius = this@StateHelper.cornerRadius
            color = fillColor ?: ColorStateList.valueOf(Color.TRANSPARENT)
            if (strokeWidth > 0) setStroke(strokeWidth, strokeColor ?: ColorStateList.valueOf(Color.TRANSPARENT))
        }
        val mask = GradientDrawable().apply {
            cornerRadius = this@StateHelper.cornerRadius
            setColor(Color.WHITE)
        }
        shapes.add(shape)
        shapes.add(mask)
        val image = backgroundImage
        val content: Drawable = if (image != null) LayerDrawable(arrayOf(shape, image)) else shape
        return RippleDrawable(rippleColor ?: ColorStateList.valueOf(Color.TRANSPARENT), content, mask)
    }
}
