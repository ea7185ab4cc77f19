/*
 * Styles a sticker card as an info tile with bold, tinted download and share counts, an author
 * line and a rounded preview. applyStyle handles the layout and look. It clears root margins, sets
 * Fresco rounding (with a thin border when showBorder is set), colors the counts and moves the
 * menu views. With abbreviateCounts it also calls expandPreviewLayout as its last step. bindItem
 * fills counts and author text for OnlineStickerItem entries through formatCount, which follows
 * the same abbreviateCounts flag.
 */
package me

import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.RoundingParams
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.sticker.R
import com.bratelio.sticker.mvp.sticker.uistyle.BaseDorvaRiaStyle
import com.bratelio.sticker.pojo.OnlineSticker
import databinding.CardItemBinding
import app.sticker.item.BaseStickerItem
import app.sticker.item.OnlineStickerItem
import app.extensions.NumberFormatKt

class StickerInfoStyle(
    private val abbreviateCounts: Boolean = false,
    private val showBorder: Boolean = false
) : BaseDorvaRiaStyle() {

    /**
     * Makes the count single-line and end-ellipsized with a 2dp icon gap, which overrides the 6dp
     * padding applyStyle set earlier. resizeIcon then shrinks the start icon, so the icon must
     * already be set.
     */
    private fun styleCountText(view: TextView) {
        view.maxLines = 1
        view.ellipsize = android.text.TextUtils.TruncateAt.END
        view.minWidth = 0
        view.compoundDrawablePadding = DisplayUtils.dpToPx(2f)
        resizeIcon(view)
    }

    /**
     * Called only for the abbreviated layout. Both preview views take their parent's full height,
     * the count row is narrowed, and the menu views are re-anchored.
     */
    private fun expandPreviewLayout(binding: CardItemBinding) {
        (binding.previewCard.layoutParams as FrameLayout.LayoutParams).let {
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
            binding.previewCard.layoutParams = it
        }
        (binding.stickerPreview.layoutParams as FrameLayout.LayoutParams).let {
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
            binding.stickerPreview.layoutParams = it
        }

        (binding.countLayout.layoutParams as ConstraintLayout.LayoutParams).let {
            it.width = 0
            it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            it.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            it.endToStart = 2131363110
            it.rightToLeft = 2131363110
            it.endToEnd = ConstraintLayout.LayoutParams.UNSET
            it.rightToRight = ConstraintLayout.LayoutParams.UNSET
            it.marginEnd = 0
            binding.countLayout.layoutParams = it
        }

        binding.downloadCount.let { countText ->
            styleCountText(countText)
            (countText.layoutParams as LinearLayout.LayoutParams).let {
                // The download count keeps its natural width and takes no spare space.
                it.width = LinearLayout.LayoutParams.WRAP_CONTENT
                it.weight = 0f
                countText.layoutParams = it
            }
        }

        binding.shareCount.let { countText ->
            styleCountText(countText)
            (countText.layoutParams as LinearLayout.LayoutParams).let {
                // Width 0 with weight 1 gives the share count all the width the download count
                // leaves, starting 6dp after it.
                it.width = 0
                it.weight = 1f
                it.marginStart = DisplayUtils.dpToPx(6f)
                countText.layoutParams = it
            }
        }

        (binding.menuView.layoutParams as ConstraintLayout.LayoutParams).let {
            // Anchoring top and bottom to one sibling id centers the menu icon vertically on it.
            // This replaces the top-only anchor that applyStyle set.
            it.topToTop = 2131362280
            it.bottomToBottom = 2131362280
            it.topToBottom = ConstraintLayout.LayoutParams.UNSET
            it.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            binding.menuView.layoutParams = it
        }

        (binding.menuBtn.layoutParams as ConstraintLayout.LayoutParams).let {
            // The menu button is centered on the same sibling, replacing the
            // below-and-to-parent-bottom placement from applyStyle.
            it.topToTop = 2131362280
            it.bottomToBottom = 2131362280
            it.topToBottom = ConstraintLayout.LayoutParams.UNSET
            it.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            binding.menuBtn.layoutParams = it
        }
    }

    /**
     * Same rule as the count formatting elsewhere: abbreviated, 2_500_000 gives "2M" and 45_300
     * gives "45K" by truncating division. Unabbreviated, the string goes to
     * NumberFormatKt.formatNumber.
     */
    private fun formatCount(count: Long): String {
        if (!abbreviateCounts) {
            return NumberFormatKt.formatNumber(count.toString())
        }
        if (count >= 1_000_000) {
            return "${count / 1_000_000}M"
        }
        if (count >= 1_000) {
            return "${count / 1_000}K"
        }
        return count.toString()
    }

    /**
     * Resizes the start drawable, if any, to 10dp square and passes the other three compound slots
     * back unchanged.
     */
    private fun resizeIcon(view: TextView) {
        val drawables = view.compoundDrawablesRelative
        drawables[0]?.apply {
            mutate()?.let { drawable ->
                val size = DisplayUtils.dpToPx(10f)
                drawable.setBounds(0, 0, size, size)
                view.setCompoundDrawablesRelative(
                    drawable,
                    drawables[1],
                    drawables[2],
                    drawables[3]
                )
            }
        }
    }

    override fun applyStyle(binding: CardItemBinding) {
        val blueColor = Color.parseColor("#4084D3")
        val greenColor = Color.parseColor("#FF0DB16A")

        binding.rootCons.let { rootCons ->
            (rootCons.layoutParams as FrameLayout.LayoutParams).let {
                // Zeroes all four root margins.
                it.setMargins(0, 0, 0, 0)
                rootCons.layoutParams = it
            }
        }

        binding.stickerPreview.let {
            (it.hierarchy as GenericDraweeHierarchy).let { hierarchy ->
                RoundingParams.fromCornersRadius(DisplayUtils.dpToPx(if (showBorder) 4f else 2f).toFloat()).apply {
                    r(Color.WHITE)
                    if (showBorder) {
                        setBorder(Color.parseColor("#E2E2E2"), DisplayUtils.dpToPx(0.5f).toFloat())
                    }
                }.let { params -> hierarchy.setRoundingParams(params) }
            }
        }

        binding.previewCard.radius = 0f

        binding.downloadCount.apply {
            setTextColor(blueColor)
            // Keeps the current typeface family and adds bold.
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_count_download_20, 0, 0, 0)
            // The tint colors the start icon set just above in the same blue as the text.
            androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(
                this,
                android.content.res.ColorStateList.valueOf(blueColor)
            )
            compoundDrawablePadding = DisplayUtils.dpToPx(6f)
        }

        binding.shareCount.apply {
            setTextColor(greenColor)
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(
                this,
                android.content.res.ColorStateList.valueOf(greenColor)
            )
            compoundDrawablePadding = DisplayUtils.dpToPx(6f)
        }

        binding.menuView.apply {
            setImageResource(R.drawable.brush_cover_mask)
            // The menu icon becomes a half-transparent image stretched with FIT_XY. It is
            // top-aligned to a sibling id with its bottom anchor cleared.
            alpha = 0.5f
            scaleType = ImageView.ScaleType.FIT_XY
            (layoutParams as ConstraintLayout.LayoutParams).let { params ->
                params.topToTop = 2131363945
                params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams = params
            }
        }

        binding.menuBtn.apply {
            (layoutParams as ConstraintLayout.LayoutParams).let { params ->
                params.width = DisplayUtils.dpToPx(20f)
                params.topMargin = 0
                params.topToBottom = 2131362416
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams = params
            }
        }

        (binding.author.layoutParams as ConstraintLayout.LayoutParams).let {
            // Width 0 with its end at a sibling's start limits the author text to the width up to
            // that view.
            it.width = 0
            it.endToStart = 2131363121
            it.rightToLeft = 2131363121
            binding.author.layoutParams = it
        }

        // This step stays last. expandPreviewLayout overwrites the padding and menu constraints
        // set above and resizes the download icon set above, so calling it earlier would lose
        // those changes or find no icon to resize.
        if (abbreviateCounts) {
            expandPreviewLayout(binding)
        }

    }


    override fun bindItem(
        binding: CardItemBinding,
        stickerItem: BaseStickerItem,
    ) {
        // The download-only view is hidden for every item, while counts and author are filled only
        // for online items.
        binding.downloadOnly.isVisible = false
        if (stickerItem is OnlineStickerItem) {
            val onlineSticker = stickerItem.data as OnlineSticker
            binding.downloadCount.text = formatCount(onlineSticker.getdCount())
            binding.shareCount.text = formatCount(onlineSticker.getsCount())
            // A null author becomes an empty string. Blank text (empty or whitespace) hides the
            // author view; any other text shows it.
            val author = (stickerItem.author ?: "")
            binding.author.text = author
            binding.author.isVisible = author.isNotBlank()
        }

    }

    companion object
}
