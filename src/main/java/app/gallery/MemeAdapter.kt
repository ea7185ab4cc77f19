/*
 * Lists meme entries as center-cropped thumbnails in a DiffUtil-driven list adapter and calls the
 * listener set through setOnMemeClick with the tapped entry. Two items count as the same when they
 * are equal, and their contents count as unchanged when their ids match as text.
 */
package app.gallery

import adapter.BaseListAdapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import app.binding.AdImageItemBinding

import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.anim.entity.MakerMemeEntity
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.StringUtils

import log.Logger2

/**
 * Renders meme preview thumbnails and notifies the host when the user chooses an entry.
 */
class MemeAdapter :
    BaseListAdapter<MakerMemeEntity, MemeAdapter.MemeViewHolder>(object : DiffUtil.ItemCallback<MakerMemeEntity>() {
        override fun areItemsTheSame(oldItem: MakerMemeEntity, newItem: MakerMemeEntity): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: MakerMemeEntity, newItem: MakerMemeEntity): Boolean {
            return StringUtils.equalsText(oldItem.id, newItem.id)
        }
    }) {

    private val tag = "MakerMemeAdapt"
    private var onMemeClick: ((MakerMemeEntity) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.ad_image_item, parent, false)
        return MemeViewHolder(view)
    }

    override fun onBindViewHolder(holder: MemeViewHolder, position: Int) {
        // A null item leaves the holder as it was, including the thumbnail and click listener from
        // its previous binding.
        val data = getItem(position) ?: return
        Logger2.debug(tag, "onBindViewHolder position = $position thumb = ${data.thumb}")
        ImageLoadUtils.loadCenterCropUrlWithSize(holder.binding.image, data.thumb, R.color.white, 8)
        // The click listener captures this item and reads onMemeClick at click time, so a listener
        // set later still applies.
        holder.binding.root.setOnClickListener {
            onMemeClick?.invoke(data)
        }
    }

    /**
     * Sets the callback invoked when a meme is clicked.
     */
    fun setOnMemeClick(listener: ((MakerMemeEntity) -> Unit)?) {
        onMemeClick = listener
    }

    class MemeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The binding is created once per holder, so every later bind reuses the same views.
         */
        val binding: AdImageItemBinding = AdImageItemBinding.bind(itemView)
    }
}
