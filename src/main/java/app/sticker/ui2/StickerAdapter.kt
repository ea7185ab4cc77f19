/*
 * Paging adapter that shows OnlineSticker thumbnails in a grid and reports taps through
 * onStickerClick. Items are compared only by id, both for identity and for contents, so DiffUtil
 * treats two stickers with the same id as unchanged. Loaded rows fetch the medium thumbnail
 * center-cropped over a placeholder drawable. Rows still waiting on their page show only the
 * placeholder.
 */
package app.sticker.ui2

import androidx.paging.PagingDataAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.CardImageBinding
import com.bratelio.sticker.R
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.ImageLoadUtils

class StickerAdapter : PagingDataAdapter<OnlineSticker, StickerAdapter.StickerViewHolder>(
    object : DiffUtil.ItemCallback<OnlineSticker>() {

        override fun areItemsTheSame(oldItem: OnlineSticker, newItem: OnlineSticker): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: OnlineSticker, newItem: OnlineSticker): Boolean {
            return oldItem.id == newItem.id
        }

    }) {

    // Assigned by the host screen; while it is null, tapping a row does nothing.
    var onStickerClick: ((OnlineSticker) -> Unit)? = null

    public  var selectionCallback: ((selection: Any?, from: Any?) -> Unit)? = null

    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        val sticker = getItem(position)
        val binding = holder.binding
        // getItem returns null for a placeholder whose page has not loaded yet, and such a row is
        // cleared to the placeholder image with no click handler.
        if (sticker == null) {
            binding.root.setOnClickListener(null)
            binding.imageView.setImageResource(R.drawable.img_place_holder)
            return
        }
        // A fresh listener is set on every bind and captures the sticker now at this position, so
        // a recycled row reports its current item rather than an earlier one.
        binding.root.setOnClickListener {
            onStickerClicked(this, sticker, it)
        }
        ImageLoadUtils.loadCenterCropUrlWithSize(
            binding.imageView,
            sticker.getThumbWithSize(OnlineSticker.ThumbSize.MEDIUM),
            R.drawable.img_place_holder,
            8
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        val layoutInflater =
            LayoutInflater.from(parent.context)
        val inflate =
            layoutInflater.inflate(R.layout.card_sticker, parent, false)
        return StickerViewHolder(inflate);
    }


    private fun onStickerClicked(
        stickerAdapter: StickerAdapter,
        sticker: OnlineSticker,
        view: View
    ) {
        // onStickerClick is read when the tap happens, not when the row is bound, so a callback
        // assigned after binding still receives the tap.
        stickerAdapter.onStickerClick?.invoke(sticker)
        return
    }

    class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val binding = CardImageBinding.bind(itemView)

    }
}
