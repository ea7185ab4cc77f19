/*
 * Paged feed adapter mixing sticker and ad rows: an item's type picks the view type, and view type
 * 1 builds an ad holder while every other value builds a sticker holder.
 */
package app.feed

import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import com.bratelio.sticker.pojo.OnlineSticker

class StickerFeedAdapter : PagingDataAdapter<FeedItem, FeedViewHolder<*>>(diffCallback = object : DiffUtil.ItemCallback<FeedItem>() {
    /**
     * Only equal items count as the same item, so insertions and removals are detected as such.
     */
    override fun areItemsTheSame(oldItem: FeedItem, newItem: FeedItem): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: FeedItem, newItem: FeedItem): Boolean {
        return oldItem == newItem
    }
}) {
    private var onStickerClick: ((OnlineSticker) -> Unit)? = null

    override fun getItemViewType(position: Int): Int {
        // A null item maps to view type 0, the sticker row.
        return getItem(position)?.type ?: 0
    }

    private fun bindItem(holder: FeedViewHolder<*>, position: Int) {
        val item = getItem(position) ?: return
        holder.bindItem(item, position)
    }

    override fun onBindViewHolder(holder: FeedViewHolder<*>, position: Int) {
        bindItem(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder<*> {
        return when (viewType) {
            1 -> AdFeedViewHolder(parent, this)
            else -> StickerViewHolder(onStickerClick, parent)
        }
    }

    // The listener is passed to sticker holders when they are created, so set it before the list
    // first creates holders; later changes do not reach existing ones.
    fun setOnStickerClick(listener: ((OnlineSticker) -> Unit)?) {
        onStickerClick = listener
    }
}
