/*
 * Turns CalrolinStateImageView attributes into the stroke, fill, ripple and background-image
 * settings of the StateHelper it extends, and installs the built background on the image view.
 * loadAttributes must run before refresh, because refresh only calls createBackground and assigns
 * the result; the view's init calls them in that order. onLayout adds one step to the base layout
 * handling: when scale is on and the bounds changed, it passes half the new height to setScale.
 */
package com.calrolin.widget.button

import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.SparseIntArray
import android.util.StateSet
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.calrolin.uikit.R
import kotlin.math.min

class ImageStateHelper(private val imageView: ImageView) : StateHelper(imageView) {
    /**
     * Set only by loadAttributes; when no attrs were given it stays false, so onLayout never
     * scales.
     */
    private var scale = false
    private val ids = SparseIntArray()
    private val colors = SparseIntArray()

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Rescales only when changed is true; a view 48 px tall passes 24f.
        if (changed) {
            applyScale(bottom - top)
        }
    }

    private fun applyScale(height: Int) {
        if (scale) {
            setScale(height / 2f)
        }
    }

    // Only states whose color is given are added
    private fun createColorStateList(
        defaultColor: Int,
        selected: Int?,
        checked: Int?,
        activated: Int?,
        pressed: Int?,
        disabled: Int?
    ): ColorStateList {
        // The list order is the match order: ColorStateList returns the first entry whose state
        // set matches, so a view that is both selected and disabled gets the selected color.
        val states = ArrayList<IntArray>()
        val stateColors = ArrayList<Int>()
        if (selected != null) {
            states.add(intArrayOf(android.R.attr.state_selected))
            stateColors.add(selected)
        }
        if (checked != null) {
            states.add(intArrayOf(android.R.attr.state_checked))
            stateColors.add(checked)
        }
        if (activated != null) {
            states.add(intArrayOf(android.R.attr.state_activated))
            stateColors.add(activated)
        }
        if (pressed != null) {
            states.add(intArrayOf(android.R.attr.state_pressed))
            stateColors.add(pressed)
        }
        if (disabled != null) {
            // The negated attribute matches only when the view is not enabled.
            states.add(intArrayOf(-android.R.attr.state_enabled))
            stateColors.add(disabled)
        }
        // StateSet.NOTHING matches any state, so it must stay last as the fallback; with every
        // state color null, the list holds only defaultColor.
        states.add(StateSet.NOTHING)
        stateColors.add(defaultColor)
        return ColorStateList(states.toTypedArray(), stateColors.toIntArray())
    }

    // Returns null when the attribute is not set
    private fun readColor(attributes: TypedArray, index: Int, defValue: Int = 0): Int? {
        // -1 marks no resource; a reference is resolved through the context, while a literal color
        // falls through to getColor.
        val resourceId = attributes.getResourceId(index, -1)
        if (resourceId != -1) {
            ids.put(index, resourceId)
            return ContextCompat.getColor(imageView.context, resourceId)
        }
        // hasValue separates an unset attribute (null result) from one set to a color, even a
        // color of 0.
        if (attributes.hasValue(index)) {
            val color = attributes.getColor(index, defValue)
            colors.put(index, color)
            return color
        }
        return null
    }

    private fun readDrawable(attributes: TypedArray, index: Int): Drawable? {
        // Only a resource reference counts; a bgImage given as a plain color value returns null.
        val resourceId = attributes.getResourceId(index, 0)
        if (resourceId != 0) {
            ids.put(index, resourceId)
            return ContextCompat.getDrawable(imageView.context, resourceId)
        }
        return null
    }

    fun refresh() {
        // Replaces the whole background, so any background set earlier is overwritten on each
        // refresh.
        imageView.background = createBackground()
    }

    fun loadAttributes(attributes: TypedArray) {
        scale = attributes.getBoolean(R.styleable.CalrolinStateImageView_scale, false)
        setCornerRadius(
            attributes.getDimensionPixelSize(R.styleable.CalrolinStateImageView_cornerRadius, 0)
        )
        setStrokeWidth(
            attributes.getDimensionPixelSize(R.styleable.CalrolinStateImageView_strokeWidth, 0)
        )
        // An unset stroke color becomes 0 as the default entry.
        val strokeColor = readColor(attributes, R.styleable.CalrolinStateImageView_strokeColor, 0)
        setStrokeColor(
            createColorStateList(
                strokeColor ?: 0,
                readColor(attributes, R.styleable.CalrolinStateImageView_selected_strokeColor),
                readColor(attributes, R.styleable.CalrolinStateImageView_checked_strokeColor),
                readColor(attributes, R.styleable.CalrolinStateImageView_activated_strokeColor),
                readColor(attributes, R.styleable.CalrolinStateImageView_pressed_strokeColor),
                readColor(attributes, R.styleable.CalrolinStateImageView_disabled_strokeColor)
            )
        )

        val fillColor = readColor(attributes, R.styleable.CalrolinStateImageView_fillColor, 0) ?: 0
        val selectedFillColor = readColor(attributes, R.styleable.CalrolinStateImageView_selected_fillColor)
        val checkedFillColor = readColor(attributes, R.styleable.CalrolinStateImageView_checked_fillColor)
        val activatedFillColor = readColor(attributes, R.styleable.CalrolinStateImageView_activated_fillColor)
        // Unlike the other fill colors, an unset pressed fill becomes 0 rather than null, since it
        // feeds the ripple arithmetic below.
        val pressedFillColor = readColor(attributes, R.styleable.CalrolinStateImageView_pressed_fillColor, 0) ?: 0
        val disabledFillColor = readColor(attributes, R.styleable.CalrolinStateImageView_disabled_fillColor)
        // The pressed fill color is only used for the ripple
        setFillColor(createColorStateList(fillColor, selectedFillColor, checkedFillColor, activatedFillColor, null, disabledFillColor))
        setBackgroundImage(readDrawable(attributes, R.styleable.CalrolinStateImageView_bgImage))
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            StateSet.NOTHING,
        )
        // The ripple alpha is doubled and capped at 0xFF: alpha 0x40 gives 0x80, and 0x90 gives
        // 0xFF. With no pressed fill, pressedFillColor is 0 and the ripple is transparent.
        val pressedColor = ColorUtils.setAlphaComponent(
            pressedFillColor,
            min(Color.alpha(pressedFillColor) * 2, 0xFF)
        )
        // The pressed entry and the fallback entry hold the same color, so the ripple color does
        // not depend on state.
        val colors = intArrayOf(pressedColor, pressedColor)
        setRippleColor(ColorStateList(states, colors))
    }
}
