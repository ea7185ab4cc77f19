/*
 * Feed adapter that renders the user's pack items as grid cards, built on LoadMoreAdapter's
 * load-more and placeholder handling. Pack view types get a MinePackViewHolder, and all other
 * types fall back to the base class. Binding goes through hidePlaceholderView, which lets the base
 * class clear its placeholder before the holder is filled with the item and the two stored click
 * callbacks.
 */
package app.ui.minepacks

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bratelio.sticker.feed.LoadMoreAdapter
import com.bratelio.sticker.moudle.main.mine.v3.data.pack.MinePack
import feed.items.FeedItem
import item.MinePackItem

class MinePackFeedAdapter(layoutInflater: LayoutInflater) :
    LoadMoreAdapter(layoutInflater) {

    private var onPackClick: ((FeedItem) -> Unit)? = null
    private var onMoreClick: ((FeedItem) -> Unit)? = null

    /**
     * Binding is routed through hidePlaceholderView so that the base placeholder handling always
     * runs before the pack holder is filled.
     */
    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder?, data: Any?) {
        hidePlaceholderView(holder, data as FeedItem?)
    }

    override fun createItemViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (MinePackItem.isPackItemType(viewType)) {
            val view = inflater.inflate(R.layout.list_item_card_grid, parent, false)
            MinePackViewHolder(view)
        } else {
            super.createItemViewHolder(inflater, parent, viewType)
        }
    }

    override fun hidePlaceholderView(holder: RecyclerView.ViewHolder?, item: FeedItem?) {
        super.hidePlaceholderView(holder, item)
        if (holder is MinePackViewHolder) {
            // The callbacks are handed over at bind time, so a listener set after a row is bound
            // reaches that row only once it is rebound.
            holder.bindFeedItem(item as FeedItem, onPackClick, onMoreClick)
        }
    }

    fun setOnPackClickListener(cb: ((FeedItem) -> Unit)?) {
        onPackClick = cb
    }

    fun setOnMoreClickListener(cb: ((FeedItem) -> Unit)?) {
        onMoreClick = cb
    }
}
