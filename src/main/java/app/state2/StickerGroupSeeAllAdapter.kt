/*
 * Shows one section's stickers in a list. Each sticker is wrapped as an OnlineStickerItem, and
 * every item view gets a fixed width and a trailing margin. Taps come through the base adapter's
 * listener: the secondary action reports the section, the sticker and its index to the caller.
 * Each time the base class hides a row's placeholder, the adapter recolours that row's labels and
 * hides its name, progress and retry views.
 */
package app.state2

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.sticker.item.BaseStickerItem
import app.sticker.item.OnlineStickerItem
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.main.config.StickerGroupSection
import com.bratelio.sticker.pojo.OnlineSticker
import feed.items.FeedItem
import sticker.list.StickerBaseAdapter

/**
 * Adapter for a row of stickers with a fixed item width. It has no footer, greys the labels
 * and hides the name, download progress and retry views on each row.
 */
internal class StickerGroupSeeAllAdapter(
    fragment: StickerGroupListFragment,
    private val section: StickerGroupSection,
    stickers: List<OnlineSticker>,
    private val itemWidth: Int,
    private val itemSpacing: Int,
    onStickerTap: (StickerGroupSection, OnlineSticker, Int) -> Unit,
) : StickerBaseAdapter(
    fragment.layoutInflater,
    object : StickerBaseAdapter.ItemActionListener {
        /**
         * This forwards to onItemAction, which has an empty body, so the primary action has no
         * effect.
         */
        override fun onPrimaryAction(view: View?, item: BaseStickerItem?) {
            onItemAction(view, item as OnlineStickerItem?)
        }

        override fun onSecondaryAction(view: View?, item: BaseStickerItem?) {
            onItemTap(view, item as OnlineStickerItem?)
        }

        fun onItemTap(view: View?, item: OnlineStickerItem?) {
            // A null item is ignored and no tap is reported.
            if (item == null) return
            // Position of the tapped sticker in the original list, 0 if not found
            val index = stickers.indexOfFirst { it.id == item.key }
            // The sticker is found by matching its id against the item key, and the item's data is
            // cast to OnlineSticker for the callback.
            onStickerTap(section, item.data as OnlineSticker, index.coerceAtLeast(0))
        }

        fun onItemAction(view: View?, item: OnlineStickerItem?) {
        }
    }
) {
    companion object {
        /**
         * The same grey is used for label text and as the tint for compound drawables.
         */
        private val GRAY = Color.parseColor("#9A9A9A")
        private val GRAY_TINT = ColorStateList.valueOf(GRAY)
    }

    init {
        footer = null
        setFirstSpanType(203)
        setSecondSpanType(3)
        // The items follow the same order as the stickers list.
        appendAll(stickers.map { OnlineStickerItem(it) })
    }

    // Each lookup returns null when the layout lacks that view, so labels that are not present are
    // simply skipped.
    private fun tintLabels(root: View) {
        root.findViewById<TextView>(R.id.tvInfo)?.setTextColor(GRAY)
        root.findViewById<TextView>(R.id.tvName)?.setTextColor(GRAY)
        for (id in listOf(R.id.tvInfoLottie, R.id.tvInfoLottie2)) {
            root.findViewById<TextView>(id)?.let {
                it.setTextColor(GRAY)
                TextViewCompat.setCompoundDrawableTintList(it, GRAY_TINT)
            }
        }
    }

    override fun hidePlaceholderView(holder: ViewHolder?, item: FeedItem?) {
        super.hidePlaceholderView(holder, item)
        holder?.itemView?.let { root ->
            tintLabels(root)
            // The name view is tinted and then hidden.
            root.findViewById<View>(R.id.tvName)?.visibility = View.GONE
            root.findViewById<View>(R.id.layoutDownloadProgress)?.visibility = View.GONE
            root.findViewById<View>(R.id.flRetry)?.visibility = View.GONE
        }
    }

    override fun createItemViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        position: Int
    ): ViewHolder {
        val holder = super.createItemViewHolder(inflater, parent, position)
        // This replaces the inflated layout params so every item has the same width whatever its
        // layout says. For example, an itemWidth of 200 and an itemSpacing of 8 take up 208 pixels
        // per item along the row.
        holder.itemView.layoutParams =
            RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                marginEnd = itemSpacing
            }
        return holder
    }
}
