/*
 * Custom ConstraintLayout that inflates m_card_row into itself and binds it lazily. bindUiState
 * fills the name, the description and a total/downloaded line from a PackInfoEvent. It also wires
 * the card tap to the given callback.
 */
package com.bratelio.sticker.moudle.detail.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.detail.PackEvent
import com.bratelio.sticker.utils.ActivityUtils
import app.binding.CardRowBinding

class PackOperateHeader1View constructor(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {


    /**
     * The binding is lazy, so it binds only after init has inflated the children into this view.
     */
    private val binding: CardRowBinding by lazy { CardRowBinding.bind(this) }

    val viewBinding: CardRowBinding
        get() = binding

    init {
        inflate(context, R.layout.m_card_row, this)
    }

    /**
     * A null uiState leaves the current texts and click listener unchanged.
     */
    fun bindUiState(uiState: PackEvent.PackInfoEvent?, noWaterDownload: (() -> Unit)?) {
        uiState?.let { info ->
            binding.textView1.text = info.name
            binding.titleText.text = info.description

            binding.textView2.text =
                resources.getString(R.string.feedback_content, info.total, info.downloaded)

            binding.cardView.setOnClickListener { v ->
                if (!ActivityUtils.isFastClick(v)) {
                    noWaterDownload?.invoke()
                }
            }
        }
    }

}
