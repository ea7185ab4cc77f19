/*
 * Fills one sticker pack grid cell from a VelraTixEntity and routes taps to the adapter's
 * OnPackClickListener. bind sets the sticker count, up to five thumbnails, the name, two counters
 * and the author. It then installs click listeners that capture this entity and position. Each tap
 * goes through a private handler that checks isDisplayed() on the tapped view before calling the
 * listener.
 */
package sticker.pack.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.MediaGridItemBinding
import app.extensions.isDisplayed
import app.telegram.VelraTixEntity
import com.facebook.drawee.view.SimpleDraweeView
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.StringUtils

class StickerPackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val binding: MediaGridItemBinding = MediaGridItemBinding.bind(itemView)

    private fun onPackClicked(
        clickListener: StickerPackAdapter.OnPackClickListener,
        item: VelraTixEntity,
        view: View
    ) {
        if (view.isDisplayed()) return
        clickListener.onPackClick(item)
    }

    private fun onStickerCountClicked(
        clickListener: StickerPackAdapter.OnPackClickListener,
        item: VelraTixEntity,
        position: Int,
        view: View
    ) {
        if (view.isDisplayed()) return
        clickListener.onItemClick(item, position)
    }

    private fun onPackDetailClicked(
        clickListener: StickerPackAdapter.OnPackClickListener,
        item: VelraTixEntity,
        it: View
    ) {
        if (it.isDisplayed()) return
        clickListener.onPackDetailClick(item)
    }

    fun bind(
        entity: VelraTixEntity,
        clickListener: StickerPackAdapter.OnPackClickListener,
        position: Int
    ) {
        // Banner entities, and entities without an online pack, return before any view is set.
        if (entity.isBanner) return
        val onlineStickerPack = entity.onlineStickerPack ?: return
        val thumbViews: List<SimpleDraweeView> =
            listOf(
                binding.image1, binding.image2, binding.image3, binding.image4, binding.image5
            )
        val authorInfo = onlineStickerPack.authorInfo
        binding.title.text =
            "${onlineStickerPack.stickers.size} Stickers"
        // Slot i shows the i-th medium thumbnail URL. Slots past the end of the list, or with an
        // empty URL, become INVISIBLE and keep their space in the layout; with three URLs, image4
        // and image5 are hidden.
        thumbViews.forEachIndexed { index, view ->
            val stickerUrls = onlineStickerPack.getThumbWithSize(OnlineStickerPack.ThumbSize.MEDIUM)
            val packIconUrl = stickerUrls.getOrNull(index)
            if (StringUtils.isEmpty(packIconUrl)) {
                view.visibility = View.INVISIBLE
            } else {
                view.visibility = View.VISIBLE
                ImageLoadUtils.loadDraweeUrl(view, packIconUrl)
            }
        }
        binding.caption.text = StringUtils.trimOrEmpty(onlineStickerPack.name)
        binding.badge.text = onlineStickerPack.getdCount().toString()
        binding.subtitle.text = onlineStickerPack.getsCount().toString()
        // The label is cleared first so that a cell reused for a pack without author info does not
        // show the previous author.
        binding.label.text = ""
        authorInfo?.let { info ->
            binding.label.text = info.name
        }
        binding.content.setOnClickListener { onPackClicked(clickListener, entity, it) }
        // The position is captured at bind time, so the badge callback reports the index the cell
        // had when it was last bound.
        binding.badge.setOnClickListener {
            onStickerCountClicked(
                clickListener, entity, position, it
            )
        }
        binding.subtitle.setOnClickListener { onPackDetailClicked(clickListener, entity, it) }
    }
}
