/*
 * Extends StickerBaseAdapter with a sticker-detail row type. createItemViewHolder builds a
 * StickerDetailViewHolder for the matching view type and leaves other types to the base class.
 * Binding is routed through hidePlaceholderView, which gives detail items the listener and the two
 * settable callbacks before the base behavior runs. The callback values are passed at bind time,
 * so reassigning a callback reaches only rows bound afterwards.
 */
package app.report3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.DraweeItemBinding
import feed.items.FeedItem
import sticker.list.StickerBaseAdapter
import sticker.list.StickerDetailViewHolder
import stickeritem.StickerDetailItem
import com.bratelio.sticker.pojo.OnlineSticker
import tenor.OnlineStickerApi.StickerOperation

internal class ItemAdapter(layoutInflater: LayoutInflater, listener: StickerBaseAdapter.ItemActionListener?) :
    StickerBaseAdapter(layoutInflater, listener) {

    private val itemListener = listener
    var selectCallback: ((OnlineSticker) -> Unit)? = null
    var actionCallback: ((StickerOperation, OnlineSticker) -> Unit)? = null

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder?, item: Any?) {
        // The cast throws ClassCastException for a non-null item that isn't a FeedItem; a null
        // item passes through.
        hidePlaceholderView(holder, item as FeedItem?)
    }

    override fun createItemViewHolder(inflater: LayoutInflater, group: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return if (StickerDetailItem.ViewType.matches(viewType)) {
            StickerDetailViewHolder(DraweeItemBinding.inflate(inflater, group, false).root)
        } else {
            super.createItemViewHolder(inflater, group, viewType)
        }
    }

    override fun hidePlaceholderView(holder: RecyclerView.ViewHolder?, item: FeedItem?) {
        if (holder is StickerDetailViewHolder && item is StickerDetailItem) {
            holder.bind(item, itemListener, actionCallback, selectCallback)
        }
        // The base behavior runs for every holder, including detail rows.
        super.hidePlaceholderView(holder, item)
    }
}
