/*
 * A settings row that inflates the shared icon-and-text row layout into itself and then fills it
 * from XML attributes. Those attributes set the icon, the title, and whether the badge and
 * subtitle are shown, while the subtitle text is set later in code.
 */
package com.bratelio.sticker.moudle.main.mine.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.binding.IconTextRowBinding
import com.dratetia.textsticker.R

class MineSettingsItemView: ConstraintLayout {

    private var binding: IconTextRowBinding? = null

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.common_icon_text_row, this)
        binding = IconTextRowBinding.bind(this)

        attrs?.let {
            // Attributes are read by index: 0 is the icon drawable, 1 is the title, 3 is badge
            // visibility (shown unless set false) and 4 is subtitle visibility (hidden unless set
            // true); the typed array is recycled once read.
            val array = context.obtainStyledAttributes(it, R.styleable.MineSettingsItemView)
            binding?.icon?.setImageDrawable(array.getDrawable(0))
            binding?.title?.text = array.getString(1)
            binding?.badge?.isVisible = array.getBoolean(3, true)
            binding?.subtitle?.isVisible = array.getBoolean(4, false)
            array.recycle()
        }
    }

    /**
     * Only the text changes here; subtitle visibility stays whatever attribute 4 set.
     */
    fun setRightText(rightText: String) {
        binding?.subtitle?.text = rightText
    }
}
