/*
 * Chooses the detail title layout and the guide style from the PD_SIMPLE_STYLE flags, which are
 * read once and lazily. It also rearranges the back area and the title inside a ConstraintLayout.
 */
package app.sticker4

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.config2.ExperimentFlag

/**
 * 描述：详情页 Title 区域的布局方案，由 PD_SIMPLE_STYLE 实验控制。
 */
object StickerTitleLayout {

    val isFlag1 by lazy { ExperimentFlag.PD_SIMPLE_STYLE.isValueOne }
    val isFlag2 by lazy { ExperimentFlag.PD_SIMPLE_STYLE.isValueTwo }
    val isFlag3 by lazy { ExperimentFlag.PD_SIMPLE_STYLE.isValueThree }
    val isFlag4 by lazy { ExperimentFlag.PD_SIMPLE_STYLE.isValueFour }

    /** flag3 使用单独的布局 */
    @JvmStatic
    val layoutResId: Int get() = if (isFlag3) R.layout.widget_sticker_title_flag3 else R.layout.widget_sticker_detail2_header

    /** 旧版下载引导的布局；flag3 的标题布局配卡片式引导 */
    @JvmStatic
    fun legacyGuideLayoutRes(): Int = R.layout.layout_pack_guide_touch

    @JvmStatic
    fun isCardGuideEnabled(): Boolean = isFlag3

    /**
     * 让后退区延伸到 [endAnchor] 左侧，标题在其中靠左显示并在末尾省略。
     */
    fun layoutTitleRow(backContainer: View, title: TextView, endAnchor: View) {

        // ── 后退区宽度铺满到 endAnchor 左侧 ──
        (backContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
            // Width 0 lets the constraints size the back area, and clearing endToEnd leaves
            // endAnchor as the only end constraint. Both views must already carry ConstraintLayout
            // params.
            width = 0
            endToStart = endAnchor.id
            endToEnd = ConstraintLayout.LayoutParams.UNSET
            backContainer.layoutParams = this
        }

        // ── TextView 宽度受约束，末尾裁剪 ──
        title.ellipsize = TextUtils.TruncateAt.END

        (title.layoutParams as ConstraintLayout.LayoutParams).apply {
            // Keeps the wrap-content title within its constraints so the end ellipsis can show,
            // and bias 0 pins the title to the start.
            constrainedWidth = true
            horizontalBias = 0f
            title.layoutParams = this
        }
    }
}
