/*
 * Extends a load-more feed adapter so that mine-sticker item types get their own tile and click
 * callbacks. createItemViewHolder inflates the v3 sticker layout for those types and leaves every
 * other type to the parent. Binding runs through hidePlaceholderView: after the parent's own work,
 * a MineStickerViewHolder is bound with the two stored listeners.
 */
package app.obvavex

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.sticker.item.MineStickerItem
import com.bratelio.sticker.R
import com.bratelio.sticker.feed.LoadMoreAdapter
import com.bratelio.sticker.moudle.main.mine.v3.data.sticker.MineSticker
import feed.items.FeedItem

class StickerFeedAdapter(layoutInflater: LayoutInflater) : LoadMoreAdapter(layoutInflater) {

    @Suppress("UNCHECKED_CAST")
    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, feedItem: Any) {
        // Any object that is not a FeedItem makes this cast throw; valid items go through the same
        // path as placeholder hiding.
        hidePlaceholderView(holder, feedItem as FeedItem)
    }

    override fun createItemViewHolder(inflater: LayoutInflater, parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        if (MineStickerItem.isMineStickerType(type)) {
            val view = inflater.inflate(R.layout.item_sticker_item_type_v3, parent, false)
            return MineStickerViewHolder(view)
        }
        return super.createItemViewHolder(inflater, parent, type)
    }

    /**
     * Both are read at bind time, so setting a listener later affects only holders bound after
     * that.
     */
    private var itemClickListener: ((FeedItem) -> Unit)? = null
    private var actionClickListener: ((FeedItem) -> Unit)? = null

    override fun hidePlaceholderView(holder: RecyclerView.ViewHolder, feedItem: FeedItem) {
        super.hidePlaceholderView(holder, feedItem)
        if (holder is MineStickerViewHolder) {
            holder.bind(feedItem, itemClickListener, actionClickListener)
        }
    }

    fun setItemClickListener(listener: ((FeedItem) -> Unit)?) {
        itemClickListener = listener
    }

    fun setActionClickListener(listener: ((FeedItem) -> Unit)?) {
        actionClickListener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        super.onBindViewHolder(holder, position, payloads)
    }
}
