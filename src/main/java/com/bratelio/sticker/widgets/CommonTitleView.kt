/*
 * Title bar that inflates its layout into itself and binds the child views. The back button
 * finishes the host when the context is an Activity. The title text and the right text are set
 * through the binding, and setting the right text also makes it visible.
 */
package com.bratelio.sticker.widgets

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import binding.ConstraintImageTextBinding
import com.bratelio.sticker.R

class CommonTitleView(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    /**
     * These getters read through the binding, which init assigns.
     */
    val backView: AppCompatImageView get() = binding.commonBack
    val rightView: AppCompatTextView get() = binding.rightTitle
    private val binding: ConstraintImageTextBinding

    init {
        // Inflation must happen before bind, which looks up the inflated children.
        inflate(context, R.layout.view_common_title, this)
        binding = ConstraintImageTextBinding.bind(this)
        binding.commonBack.setOnClickListener {
            finishActivity(context)
        }
    }

    fun setTitleText(titleText: String) {
        binding.titleView.text = titleText
    }

    fun setRightText(rightText: String) {
        binding.rightTitle.text = rightText
        binding.rightTitle.visibility = View.VISIBLE
    }

    private fun finishActivity(context: Context) {
        // For any other context, such as a wrapper, the back click does nothing.
        if (context is Activity) {
            context.finish()
        }
    }
}
