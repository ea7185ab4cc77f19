/*
 * Shows one extend button that launches the "maker_choose" diversion target and logs a click
 * event, or hides the whole view when the diversion's install flag is off.
 */
package com.bratelio.sticker.moudle.maker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics2.Analytics
import binding.ViewToolDerivativeBinding
import app.diversion.DiversionManager
import com.bratelio.sticker.utils.ImageLoadUtils
import events.EventParamsBuilder

class ToolDerivativeView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attr, defStyleAttr) {

    private val tracker = DiversionManager.fromRemoteConfig("maker_choose")
    private lateinit var binding: ViewToolDerivativeBinding

    fun getIsVisible(): Boolean = visibility == View.VISIBLE

    init {
        // With attachToRoot true, inflate adds the layout's children to this ConstraintLayout and
        // returns this view, so the binding is taken from this view.
        binding = ViewToolDerivativeBinding.bind(LayoutInflater.from(context).inflate(R.layout.view_tool_derivative, this, true))
        // 开关开启才展示
        if (tracker.installFlags.first) {
            binding.extendButton.setOnClickListener {
                onExtendClick(it)
            }
            ImageLoadUtils.loadImageResource(binding.extendIcon, R.drawable.ic_tool_derivative)
        } else {
            visibility = GONE
        }
    }

    private fun onExtendClick(view: View) {
        // A null tag reports "default" as the portal, and any other tag is reported through its
        // toString().
        val source = (tag ?: "default").toString()
        tracker.launch(context, context.getString(R.string.diversion_maker_choose), "maker_extend")
        Analytics.logEvent("StickerChoose_Extend_Click", EventParamsBuilder.newBuilder()
            .put("portal", source)
            .build()
        )
    }
}
