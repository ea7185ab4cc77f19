/*
 * Binds online sticker packs into a RecyclerView on top of PackAdAdapter. createItemViewHolder
 * builds one of two pack holders for the pack view type, chosen by an experiment flag, and hands
 * every other type to the parent. bindItemViewHolder casts each item to FeedItem and sends it
 * through hidePlaceholderView. There, a pack holder paired with a StickerPackItem either shows its
 * placeholder and returns early, or fills the card and sets its click handler. Every other case,
 * including filled pack cards, then reaches the parent implementation.
 */
package app.sticker.list2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.ads.PackAdAdapter
import app.binding.StickerPreviewBinding
import app.binding.TextCardBinding
import app.config2.ExperimentFlag
import app.extensions.isDisplayed
import com.bratelio.sticker.R
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.StringUtils
import feed.items.FeedItem

/**
 * Adapter for online sticker packs, showing each pack either as a detailed card or as a compact card with thumbnails.
 */
class StickerPackAdapter(  val keyword: String,private val layoutInflater: LayoutInflater, var onPackClick: ((OnlineStickerPack) -> Unit)? = null,) : PackAdAdapter(layoutInflater){
    class ThumbnailPackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = StickerPreviewBinding.bind(itemView)
    }
    class PackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = TextCardBinding.bind(itemView)
    }


    override fun hidePlaceholderView(holder: RecyclerView.ViewHolder, item: FeedItem) {
        if(holder is PackViewHolder && item is StickerPackItem) {
            // Returning here means placeholder pack items never reach super.hidePlaceholderView.
            if (item.placeholder) {
                holder.binding.placeholderView.isVisible = true
                holder.binding.contentView.isVisible = false
                return
            } else {
                // Non-placeholder items are expected to carry a pack; the !! throws if one does
                // not.
                val pack = item.pack!!
                with(holder.binding) {
                    placeholderView.isVisible = false
                    contentView.isVisible = true
                    packName.text = pack.name
                    authorName.text = pack.authorInfo.name
                    ImageLoadUtils.loadDraweeUrl(trayImage, pack.trayImageFile)
                    // The click forwards the pack only when the view's isDisplayed is false, and
                    // does nothing while onPackClick is null.
                    holder.itemView.setOnClickListener { view -> if (!view.isDisplayed) onPackClick?.invoke(pack) }
                }
            }
        }else if (holder is ThumbnailPackViewHolder && item is StickerPackItem){
            if (item.placeholder) {
                holder.binding.placeholderView.isVisible = true
                holder.binding.contentView.isVisible = false
                return
            } else {
                val pack = item.pack!!
                with(holder.binding) {
                    placeholderView.isVisible = false
                    contentView.isVisible = true
                    packName.text = StringUtils.trimOrEmpty(pack.name)
                    // A pack with 12 stickers shows "12 Stickers".
                    stickerCount.text = (pack.stickers.size.toString() + " Stickers")
                    if (pack.authorInfo != null) {
                        authorName.text = pack.authorInfo.name
                    }
                    // Always fills five slots from the MEDIUM thumbnail list. For a list of 3
                    // URLs, indices 3 and 4 get null from getOrNull.
                    for ((index, imageView) in listOf(thumbnail1, thumbnail2, thumbnail3, thumbnail4, thumbnail5).withIndex()) {
                        val url =
                            pack.getThumbWithSize(OnlineStickerPack.ThumbSize.MEDIUM).getOrNull(index)
                        if (StringUtils.isEmpty(url)) {
                            // isInvisible hides the image but keeps its space, so the remaining
                            // thumbnails do not shift.
                            imageView.isInvisible = true
                        } else {
                            // Set visible again because a recycled holder may have hidden this
                            // slot for an earlier pack.
                            imageView.isVisible = true
                            ImageLoadUtils.loadDraweeUrl(imageView, url)
                        }
                    }
                    holder.itemView.setOnClickListener { view -> if (!view.isDisplayed) onPackClick?.invoke(pack) }
                }

            }
        }
        super.hidePlaceholderView(holder, item)
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, itemView: Any) {
        // Throws ClassCastException if the item is not a FeedItem.
        hidePlaceholderView(holder, itemView as FeedItem)
    }


    override fun createItemViewHolder(
        inflater: LayoutInflater?,
        parent: ViewGroup,
        type: Int
    ): RecyclerView.ViewHolder {
        return if (StickerPackItem.isPackViewType(type)){
            // When the flag's value is one, the compact thumbnail card is used; otherwise the
            // detailed card is used.
            if (ExperimentFlag.SEARCH_PACK_ITEM_STYLE.isValueOne()){
                val view = layoutInflater.inflate(R.layout.item_compact_pack_details, parent, false)
                ThumbnailPackViewHolder(view)
            } else {
                val view = layoutInflater.inflate(R.layout.item_sticker_pack_details, parent, false)
                PackViewHolder(view)
            }

        } else {
            super.createItemViewHolder(inflater, parent, type)
        }
    }

}
