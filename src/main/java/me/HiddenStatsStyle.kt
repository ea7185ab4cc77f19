/*
 * Restyles a sticker card so its stats are hidden. The author, the count row and the download-only
 * view are hidden, and the menu icon switches to a download drawable. Both menu views get an end
 * margin of 20 via DensityUtils.dpToPx. The time label gets the debugger_white color, 10sp text
 * and a left margin of 5.
 */
package me

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import com.bratelio.sticker.R
import com.bratelio.sticker.mvp.sticker.uistyle.BaseDorvaRiaStyle
import databinding.CardItemBinding
import app.sticker.item.BaseStickerItem
import utils.DensityUtils

class HiddenStatsStyle : BaseDorvaRiaStyle() {
    override fun bindItem(binding: CardItemBinding, stickerItem: BaseStickerItem) {
        binding.author.isVisible = false
        binding.countLayout.isVisible = false
        binding.downloadOnly.isVisible = false

        binding.menuView.setImageResource(R.drawable.ic_browser_download_24)

        (binding.menuView.layoutParams as? ConstraintLayout.LayoutParams)?.let {params ->
            params.marginEnd = DensityUtils.dpToPx(20f)
        }
        (binding.menuBtn.layoutParams as? ConstraintLayout.LayoutParams)?.let {params ->
            params.marginEnd = DensityUtils.dpToPx(20f)
        }

        val tf = ResourcesCompat.g(binding.root.context, R.font.nunito)
        binding.time.apply {
            setTextColor(resources.getColor(R.color.debugger_white))
            textSize = 10f
            typeface = tf
            // The params object is edited in place and then set back, which makes the view request
            // a new layout with the new left margin.
            val params = layoutParams
            (params as? ConstraintLayout.LayoutParams)?.let {
                it.leftMargin = DensityUtils.dpToPx(5f)
            }
            layoutParams = params
        }
    }
}
