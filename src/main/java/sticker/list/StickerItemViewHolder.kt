/*
 * Binds a general sticker grid cell for online and local items, with the layout varying by
 * viewType and by the owning StickerListWrapperAdapter's settings. bind loads the thumbnail and
 * fills the count, time and author views. It also decides which HD and flag views show, then hands
 * the binding to a StickerItemHelper from StickerHelperFactory for style-specific changes. A tap
 * on a flagged OnlineStickerItem goes through onStickerTapped, which records the sticker in
 * DiyRecordStore, clears its flag and refreshes the list when the adapter's columnCount is 0. For
 * viewType 2 the cell is reduced to the image and download text, with rounded corners set once in
 * init.
 */
package sticker.list

import android.graphics.Color
import android.view.View
import androidx.core.view.isVisible
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.RoundingParams
import com.calrolin.common.utils.RandomUtils
import com.bratelio.sticker.R
import com.bratelio.sticker.mvp.sticker.uistyle.SlUiConfig
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.DateUtils
import com.bratelio.sticker.utils.ImageLoadUtils
import databinding.StickerItemBaseBinding
import diyrecord.DiyRecordStore
import app.extensions.dpToPx
import app.extensions.isDisplayed
import app.extensions.isGone
import itemstyle.StickerHelperFactory
import itemstyle.StickerItemHelper
import java.util.Date
import app.sticker.item.BaseStickerItem
import app.sticker.item.OnlineStickerItem
import app.sticker.item.WhatsAppStickerItem

class StickerItemViewHolder(
    itemView: View, private val viewType: Int, span: Int
) : StickerBaseViewHolder(itemView) {
    private val binding = StickerItemBaseBinding.bind(itemView)
    /**
     * The helper is always created, but attach runs only for the listed combinations. Kotlin
     * groups the last test as viewType == -2 && span > 2, so viewType -2 with span 3 attaches
     * while span 2 does not.
     */
    private val helper: StickerItemHelper =
        StickerHelperFactory.create(viewType, span).apply {
            if (viewType == 203 || viewType == 205 || viewType == -2 && span > 2) {
                attach(binding)
            }
        }

    companion object {
        const val MAX_DISPLAY_COUNT = 8

        private fun onItemClick(
            listener: StickerBaseAdapter.ItemActionListener?, item: BaseStickerItem,
            holder: StickerItemViewHolder, view: View
        ) {
            // The listener is notified before onStickerTapped runs, so it receives the item with
            // its hdFlag still unchanged.
            if (!view.isDisplayed()) {
                listener?.onSecondaryAction(view, item)
                if (item is OnlineStickerItem) {
                    holder.onStickerTapped(item)
                }
            }
        }

        private fun onMenuClick(
            holder: StickerItemViewHolder, listener: StickerBaseAdapter.ItemActionListener?,
            item: BaseStickerItem, view: View
        ) {
            // In DIY mode the menu button acts as a tap on the whole cell, triggering itemView's
            // onItemClick instead of the primary action.
            if (holder.isDiyEnabled()) {
                holder.itemView.performClick()
            } else {
                if (!view.isDisplayed()) {
                    listener?.onPrimaryAction(view, item)
                }
            }
        }
    }

    init {
        // viewType is fixed for the holder's lifetime, so the 4f corner radius and white overlay
        // color are applied only once, at construction.
        if (viewType == 2) {
            with(binding.avatarImage.hierarchy as GenericDraweeHierarchy) {
                val params = RoundingParams.fromCornersRadius(4f)
                params.setOverlayColor(Color.parseColor("#FFFFFF"))
                roundingParams = params
            }
        }
    }

    private fun updateDiyVisibility(view: View?, item: BaseStickerItem) {
        if (view == null) return
        // count == 1 is the DIY mark set by StickerListWrapperAdapter.tagDiyStickers. INVISIBLE
        // rather than GONE keeps the view's space in the layout.
        val isDiyOnline = item is OnlineStickerItem && item.count == 1
        view.visibility =
            if (isDiyOnline) View.VISIBLE else View.INVISIBLE
    }

    private fun onStickerTapped(item: OnlineStickerItem) {
        // Any nonzero hdFlag counts as flagged here. After recording, hdFlag becomes 0 and the
        // whole list is redrawn. markPremiumItems checks DiyRecordStore.contains for this id on
        // later appends.
        if (item.hdFlag != 0) {
            val sticker = item.data as OnlineSticker
            (bindingAdapter as? StickerListWrapperAdapter)?.apply {
                if (columnCount == 0) {
                    DiyRecordStore.record(sticker.id)
                    item.hdFlag = 0
                    notifyDataSetChangedOnUi()
                }
            }
        }
    }

    private fun isDiyEnabled(): Boolean {
        // When this is true, onMenuClick redirects menu taps to the cell click.
        return viewType == -2 && SlUiConfig.iconUrl != null
    }

    fun bind(
        stickerItem: BaseStickerItem,
        listener: StickerBaseAdapter.ItemActionListener?,
    ) {
        binding.run {
            // The placeholder is set before the URL load, so a reused cell does not keep the
            // previous item's image while the new one loads.
            avatarImage.setImageResource(R.drawable.sticker_item_empty_bg)
            ImageLoadUtils.loadDraweeUrl(avatarImage, stickerItem.thumbUrl)
            itemView.setOnClickListener {
                onItemClick(listener, stickerItem, this@StickerItemViewHolder, it)
            }
            val isOnline = stickerItem is OnlineStickerItem
            if (isOnline) {
                if (stickerItem is OnlineStickerItem) {
                    val item = stickerItem.data as OnlineSticker
                    val isHd = stickerItem.hdFlag == 1
                    // The flag view depends on the adapter's layoutStyle. Style 1 uses moreIcon.
                    // Style 2 uses playIcon unless the sticker's isHD is 1 or the item carries the
                    // DIY mark (count 1). Any other style, or a different adapter, shows no flag.
                    val flagView = when ((bindingAdapter as? StickerListWrapperAdapter)?.layoutStyle) {
                        1 -> moreIcon
                        2 -> if (item.isHD != 1 && stickerItem.count != 1) playIcon else null
                        else -> null
                    }
                    flagView?.visibility = if (isHd) View.VISIBLE else View.GONE
                    // The time text is indented by 4dp only while the flag is shown.
                    time.setPadding(if (isHd) dpToPx(4f) else 0, 0, 0, 0)
                }
            }
            if (isOnline) {
                val item = (stickerItem as OnlineStickerItem).data as OnlineSticker
                downloadOnly.text = item.getdCount().toString()
            } else downloadOnly.text = RandomUtils.nextInt(1000, 3000).toString()
            hdFlag.visibility = View.INVISIBLE
            if (isOnline) {
                countLayout.visibility = View.VISIBLE
                val item = stickerItem as OnlineStickerItem
                val sticker = item.data as OnlineSticker
                downloadCount.text = sticker.getdCount().toString()
                shareCount.text = sticker.getsCount().toString()
                // updateDiyVisibility must run before the HD check, which reads thumbImage's
                // visibility. A DIY-marked item shows thumbImage, which keeps hdFlag hidden even
                // when isHD is 1.
                updateDiyVisibility(thumbImage, stickerItem)
                val isHd = sticker.isHD == 1 && thumbImage.visibility != View.VISIBLE
                hdFlag.visibility = if (isHd) View.VISIBLE else View.INVISIBLE
            } else {
                countLayout.visibility = View.GONE
            }
            time.text = DateUtils.formatTimeAgo(Date(stickerItem.createTime))
            menuBtn.setOnClickListener {
                onMenuClick(this@StickerItemViewHolder, listener, stickerItem, it)
            }
            // Here author is hidden only when it has no text and the item is not online; the
            // branch below sets its final visibility again for every viewType.
            author.isGone = !(!stickerItem.author.isNullOrBlank() || isOnline)
            if (!stickerItem.author.isNullOrBlank()) {
                author.text = stickerItem.author
            }
            if (stickerItem is WhatsAppStickerItem) {
                author.isVisible = false
            }
            // viewType 2 keeps only the image and the download text. Other types show time and
            // menu, show counts only for online items, and show author unless the item is a
            // WhatsAppStickerItem or has neither author text nor online status.
            if (viewType == 2) {
                downloadOnly.isVisible = true
                time.isVisible = false
                author.isVisible = false
                countLayout.isVisible = false
                menuView.isVisible = false
                menuBtn.isVisible = false
            } else {
                downloadOnly.isVisible = false
                time.isVisible = true
                author.isVisible = stickerItem !is WhatsAppStickerItem &&
                    (!stickerItem.author.isNullOrBlank() || isOnline)
                countLayout.isVisible = isOnline
                menuView.isVisible = true
                menuBtn.isVisible = true
            }
            // The helper runs last, so its changes override the visibility choices made above.
            helper.bind(this, stickerItem)
        }
    }
}
