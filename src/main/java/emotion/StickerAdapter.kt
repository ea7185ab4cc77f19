/*
 * Shows a paged sticker list in a RecyclerView, where an entry whose id is "Add" renders as an add
 * tile and every other entry renders as a sticker thumbnail. getItemViewType picks type 0 or 1,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder wires clicks to the
 * callbacks set beforehand through the two setters.
 */
package emotion

import androidx.paging.PagingDataAdapter

import app.extensions.isDisplayed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bratelio.sticker.R
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.ImageLoadUtils

import app.binding.AdImageBinding
import app.binding.AdPhotoBinding

class StickerAdapter : PagingDataAdapter<OnlineSticker, RecyclerView.ViewHolder>(
    object : DiffUtil.ItemCallback<OnlineSticker>() {

        /**
         * Items count as the same only by kind, either both "Add" or both not, so stickers "a" and
         * "b" match here and are then told apart by id in areContentsTheSame.
         */
        override fun areItemsTheSame(oldItem: OnlineSticker, newItem: OnlineSticker): Boolean {
            if (oldItem.id == "Add" && newItem.id != "Add") return false
            if (oldItem.id != "Add" && newItem.id == "Add") return false
            return true
        }

        override fun areContentsTheSame(oldItem: OnlineSticker, newItem: OnlineSticker): Boolean {
            return oldItem.id == newItem.id
        }
    }
) {

    // Both callbacks start as null, so a click that arrives before a setter has run does nothing.
    private var onAddClick: (() -> Unit)? = null
    private var onStickerClick: ((OnlineSticker) -> Unit)? = null

    inner class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = AdPhotoBinding.bind(itemView)
    }

    inner class AddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = AdImageBinding.bind(itemView)
    }

    fun setOnAddClick(onAddClick: (() -> Unit)?) {
        this.onAddClick = onAddClick
    }

    fun setOnStickerClick(onStickerClick: ((OnlineSticker) -> Unit)?) {
        this.onStickerClick = onStickerClick
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // A null item, which PagingDataAdapter returns for a placeholder that has not loaded yet,
        // gets type 1 and the sticker layout.
        return if (item?.id == "Add") 0 else 1
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        if (viewType == 0) {
            return AddViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.add_sticker_item, parent, false
                )
            )
        } else {
            return StickerViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.sticker_item, parent, false
                )
            )
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder is AddViewHolder) {
            holder.itemView.setOnClickListener {
                // onAddClick fires only when the view's isDisplayed check returns false.
                if (!it.isDisplayed()) {
                    onAddClick?.invoke()
                }
            }
        } else if (holder is StickerViewHolder) {
            val binding = holder.binding
            val item = getItem(position)
            // A null item skips binding, so a recycled holder keeps the image and listener it
            // already had.
            item?.let {
                ImageLoadUtils.loadDraweeUrl(
                    binding.photo,
                    it.getThumbWithSize(OnlineSticker.ThumbSize.MEDIUM)
                )

                // The listener captures the item from this bind, and a later bind replaces it with
                // the new item.
                binding.photo.setOnClickListener {
                    onStickerClick?.invoke(item)
                }
            }
        }
    }
}
