package com.calrolin.widget.button

import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * CalrolinButton's helper: two icons shown as compound drawables (icon1 at the start, icon2 at the
 * end unless a gravity says otherwise), sized and tinted as asked. With a centred text the start
 * and end icons are moved in after each measure so that they sit next to the text.
 */
class CalrolinButtonHelper(private val button: TextView) {
    private var includeFontPadding = true
    private var gravityCenter = true
    private var icon1: Drawable? = null
    private var icon1Gravity = Gravity.START
    private var icon2: Drawable? = null
    private var icon2Gravity = Gravity.END

    /** The CalrolinButton styleable declares no attributes, so nothing is read: the defaults above stand. */
    fun loadAttributes(array: TypedArray) {
    }

    fun isIncludeFontPadding(): Boolean = includeFontPadding

    fun isGravityCenter(): Boolean = gravityCenter

    fun applyDefaults() {
        applyIcons()
    }

    fun getDrawable(resId: Int): Drawable? = if (resId == 0) null else ContextCompat.getDrawable(button.context, resId)

    fun setIcon1(drawable: Drawable?, width: Int, height: Int, tint: ColorStateList?, gravity: Int?) {
        icon1 = prepare(drawable, width, height, tint)
        icon1Gravity = gravity ?: Gravity.START
        applyIcons()
    }

    fun setIcon2(drawable: Drawable?, width: Int, height: Int, tint: ColorStateList?, gravity: Int?) {
        icon2 = prepare(drawable, width, height, tint)
        icon2Gravity = gravity ?: Gravity.END
        applyIcons()
    }

    /** Moves start/end icons towards the centred text, from the size just measured. */
    fun updateOnMeasure() {
        if (!gravityCenter) return
        val icons = button.compoundDrawablesRelative
        val start = icons[0]
        val end = icons[2]
        if (start == null && end == null) return
        val text = button.text?.toString().orEmpty()
        val textWidth = if (text.isEmpty()) 0f else button.paint.measureText(text)
        val free = button.measuredWidth - button.paddingStart - button.paddingEnd -
            (start?.bounds?.width() ?: 0) - (end?.bounds?.width() ?: 0) -
            button.compoundDrawablePadding * ((if (start != null) 1 else 0) + (if (end != null) 1 else 0)) -
            textWidth.toInt()
        val shift = (free / 2).coerceAtLeast(0)
        start?.let { it.setBounds(shift, it.bounds.top, shift + it.bounds.width(), it.bounds.bottom) }
        end?.let { it.setBounds(-shift, it.bounds.top, -shift + it.bounds.width(), it.bounds.bottom) }
    }

    private fun prepare(drawable: Drawable?, width: Int, height: Int, tint: ColorStateList?): Drawable? {
        if (drawable == null) return null
        val icon = DrawableCompat.wrap(drawable.mutate())
        if (tint != null) DrawableCompat.setTintList(icon, tint)
        val w = if (width > 0) width else icon.intrinsicWidth.coerceAtLeast(0)
        val h = if (height > 0) height else icon.intrinsicHeight.coerceAtLeast(0)
        icon.setBounds(0, 0, w, h)
        return icon
    }

    private fun applyIcons() {
        val slots = arrayOfNulls<Drawable>(4)
        place(slots, icon1, icon1Gravity)
        place(slots, icon2, icon2Gravity)
        button.setCompoundDrawablesRelative(slots[0], slots[1], slots[2], slots[3])
    }

    private fun place(slots: Array<Drawable?>, icon: Drawable?, gravity: Int) {
        if (icon == null) return
        val index = when (gravity) {
            Gravity.TOP -> 1
            Gravity.END, Gravity.RIGHT -> 2
            Gravity.BOTTOM -> 3
            else -> 0
        }
        slots[index] = icon
    }
}
