/*
 * Sticker card: each bind loads the sticker's medium thumbnail into the image with Glide and
 * routes card clicks for that sticker to the callback fixed at construction.
 */
package app.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.ImageCardBinding2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.UnitTransformation
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.resource.gif.GifDrawableTransformation
import com.bumptech.glide.request.RequestOptions
import com.bratelio.sticker.pojo.OnlineSticker

class StickerViewHolder(
    private var onStickerClick: ((OnlineSticker) -> Unit)?,
    parent: ViewGroup,
) : FeedViewHolder<ImageCardBinding2>(
    parent,
    ImageCardBinding2.inflate(LayoutInflater.from(parent.context), parent, false),
) {
    companion object {
        const val PREVIEW_SPAN = 8
        /**
         * Shared by every bind so the loading placeholder shows until the thumbnail arrives.
         */
        private val PLACEHOLDER_OPTIONS = RequestOptions()
            .placeholder(R.drawable.ic_empty_loading)
        private fun onItemClicked(holder: StickerViewHolder, sticker: OnlineSticker, view: View) {
            holder.onStickerClick?.invoke(sticker)
        }
    }

    /**
     * Items that are not OnlineSticker are ignored, leaving a recycled holder with its previous
     * image and click listener.
     */
    override fun bindItem(item: FeedItem, position: Int?) {
        val binding = binding as ImageCardBinding2
        (item.item as? OnlineSticker)?.let { sticker ->
            Glide.with(binding.image.context)
                .load(sticker.getThumbWithSize(OnlineSticker.ThumbSize.MEDIUM))
                .apply(PLACEHOLDER_OPTIONS)
                .optionalTransform(GifDrawable::class.java, GifDrawableTransformation(UnitTransformation.get()))
                .into(binding.image)
            // Reset on each bind so the click reports the current sticker, not one from before
            // recycling.
            binding.card.setOnClickListener { view -> Companion.onItemClicked(this, sticker, view) }
        }
    }
}
