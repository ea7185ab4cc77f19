/*
 * Styles a sticker card to show download and share counts in place of author and time. The
 * constructor flag abbreviateCounts picks one of two layouts. When it is set, applyStyle widens
 * the count row, and bindItem centers the menu views with no end margin and shrinks the count
 * icons. When it is clear, applyStyle changes nothing and bindItem keeps a 20dp end margin on the
 * menu views. formatCount follows the same flag. bindItem fills text, colors, fonts and icons only
 * for OnlineStickerItem entries, then calls loadBottomRightIcon for every item.
 */
package me

import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import com.bratelio.sticker.R
import com.bratelio.sticker.mvp.sticker.uistyle.BaseDorvaRiaStyle
import com.bratelio.sticker.pojo.OnlineSticker
import databinding.CardItemBinding
import log.Logger2
import app.sticker.item.BaseStickerItem
import app.sticker.item.OnlineStickerItem
import utils.DensityUtils
import app.extensions.NumberFormatKt

class RalreRixStyle(private val abbreviateCounts: Boolean) : BaseDorvaRiaStyle() {

    /**
     * Tag passed to Logger2.error when styling an online item throws.
     */
    private val logTag = "RalreRixVh"

    /**
     * Anchors the menu icon and menu button top and bottom to the same sibling id, which centers
     * each one vertically on it. Their end is pinned to the parent with no margin, and topToBottom
     * is unset so only the top-to-top anchor remains.
     */
    private fun styleMenu(itemLayoutBinding: CardItemBinding) {
        (itemLayoutBinding.menuView.layoutParams as ConstraintLayout.LayoutParams).let { menuViewParam ->
            menuViewParam.topToTop = 2131362280
            menuViewParam.bottomToBottom = 2131362280
            menuViewParam.topToBottom = ConstraintLayout.LayoutParams.UNSET
            menuViewParam.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            menuViewParam.marginEnd = 0
            itemLayoutBinding.menuView.layoutParams = menuViewParam
        }
        (itemLayoutBinding.menuBtn.layoutParams as ConstraintLayout.LayoutParams).let { menuBtnParam ->
            menuBtnParam.topToTop = 2131362280
            menuBtnParam.bottomToBottom = 2131362280
            menuBtnParam.topToBottom = ConstraintLayout.LayoutParams.UNSET
            menuBtnParam.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            menuBtnParam.marginEnd = 0
            itemLayoutBinding.menuBtn.layoutParams = menuBtnParam
        }
    }

    /**
     * Keeps a count on one line and cuts long text with a trailing ellipsis; minWidth 0 lets the
     * view shrink so the ellipsis can take effect.
     */
    private fun limitTextLines(view: TextView) {
        view.maxLines = 1
        view.ellipsize = android.text.TextUtils.TruncateAt.END
        view.minWidth = 0
    }

    /**
     * Stretches the count row from the parent start to the start of a sibling id. Width 0 is
     * match-constraint, and both relative (start/end) and absolute (left/right) anchors are set so
     * they agree. The end-to-parent anchors are unset so the row stops before that sibling.
     */
    private fun styleCountLayout(itemLayoutBinding: CardItemBinding) {
        (itemLayoutBinding.countLayout.layoutParams as ConstraintLayout.LayoutParams).let { rootLayoutParams ->
            rootLayoutParams.width = 0
            rootLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            rootLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rootLayoutParams.endToStart = 2131363110
            rootLayoutParams.rightToLeft = 2131363110
            rootLayoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
            rootLayoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET
            rootLayoutParams.marginEnd = 0
            itemLayoutBinding.countLayout.layoutParams = rootLayoutParams
        }

        // The download count keeps its natural width and takes no spare space in the row.
        itemLayoutBinding.downloadCount.let { textView ->
            limitTextLines(textView)
            (textView.layoutParams as LinearLayout.LayoutParams).let { layoutParams ->
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
                layoutParams.weight = 0f
                textView.layoutParams = layoutParams
            }
        }

        // With width 0 and weight 1, the share count fills whatever width the download count
        // leaves, starts 6dp after it and ellipsizes when the space runs short.
        itemLayoutBinding.shareCount.let { textView ->
            limitTextLines(textView)
            (textView.layoutParams as LinearLayout.LayoutParams).let { layoutParams ->
                layoutParams.width = 0
                layoutParams.weight = 1f
                layoutParams.marginStart = DensityUtils.dpToPx(6f)
                textView.layoutParams = layoutParams
            }
        }
    }

    /**
     * With abbreviateCounts off, the decimal string goes to NumberFormatKt.formatNumber. With it
     * on, integer division truncates: 1_234_567 gives "1M", 1_999 gives "1K" and 999 stays "999".
     * Zero and negative counts fall through to toString.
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
     * Resizes only slot 0 (start) of the start, top, end, bottom array to 10dp square.
     * setCompoundDrawablesRelative keeps the bounds set here, unlike the WithIntrinsicBounds
     * variant, and the other three slots are passed back unchanged. Nothing happens when there is
     * no start drawable.
     */
    private fun resizeIcon(view: TextView) {
        val drawables = view.compoundDrawablesRelative
        drawables[0]?.apply {
            mutate()?.let { drawable ->
                val size = DensityUtils.dpToPx(10f)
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

    /**
     * Only the abbreviated layout needs the widened count row; otherwise this method leaves the
     * binding untouched.
     */
    override fun applyStyle(binding: CardItemBinding) {
        if (abbreviateCounts) {
            styleCountLayout(binding)
        }
    }

    override fun bindItem(itemLayoutBinding: CardItemBinding, stickerItem: BaseStickerItem) {
        // Author, time and download-only views are hidden for every item, online or not.
        itemLayoutBinding.author.isVisible = false
        itemLayoutBinding.time.isVisible = false
        itemLayoutBinding.downloadOnly.isVisible = false

        if (stickerItem is OnlineStickerItem) {
            try {
                // A data value that is not an OnlineSticker throws here. That exception, like any
                // other in this block, is logged, and the rest of this item's styling is skipped.
                val onlineSticker = stickerItem.data as OnlineSticker
                val stroke = ResourcesCompat.g(itemLayoutBinding.root.context, R.font.nunito)
                itemLayoutBinding.downloadCount.text = formatCount(onlineSticker.getdCount())
                itemLayoutBinding.downloadCount.typeface = stroke
                itemLayoutBinding.downloadCount.setTextColor(Color.parseColor("#FF5DA8FF"))
                itemLayoutBinding.shareCount.text = formatCount(onlineSticker.getsCount())
                itemLayoutBinding.shareCount.setTextColor(Color.parseColor("#FF1AD685"))
                itemLayoutBinding.shareCount.typeface = stroke

                val downIcon = itemLayoutBinding.root.context.resources.getDrawable(R.drawable.ic_count_download_20)
                val stickerIcon = itemLayoutBinding.root.context.resources.getDrawable(R.drawable.ic_sticker_20)
                // Icons are set with intrinsic bounds first. resizeIcon below reads these
                // drawables and replaces their bounds, so it must run after this.
                itemLayoutBinding.downloadCount.setCompoundDrawablesWithIntrinsicBounds(downIcon, null, null, null)
                itemLayoutBinding.shareCount.setCompoundDrawablesWithIntrinsicBounds(stickerIcon, null, null, null)

                itemLayoutBinding.shareCount.compoundDrawablePadding = DensityUtils.dpToPx(2f)
                itemLayoutBinding.downloadCount.compoundDrawablePadding = DensityUtils.dpToPx(2f)
                itemLayoutBinding.menuView.setImageResource(R.drawable.ic_browser_download_24)

                if (abbreviateCounts) {
                    styleMenu(itemLayoutBinding)
                    resizeIcon(itemLayoutBinding.downloadCount)
                    resizeIcon(itemLayoutBinding.shareCount)
                } else {
                    (itemLayoutBinding.menuView.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
                        params.topToTop = 2131362280
                        params.bottomToBottom = 2131362280
                        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        params.marginEnd = DensityUtils.dpToPx(20f)
                    }

                    (itemLayoutBinding.menuBtn.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
                        params.topToTop = 2131362280
                        params.bottomToBottom = 2131362280
                        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        params.marginEnd = DensityUtils.dpToPx(20f)
                    }

                    // Reassigning the params makes the view request layout, so the in-place edits
                    // above take effect.
                    itemLayoutBinding.menuView.layoutParams = itemLayoutBinding.menuView.layoutParams
                }
            } catch (e: Exception) {
                Logger2.error(logTag, e)
            }
        }

        // Runs outside the try, so it also runs when the online styling failed and for items that
        // are not online.
        loadBottomRightIcon(itemLayoutBinding)
    }

    companion object
}
