/*
 * Shows a list of ObteniaListEntity items as image cards and reports taps through the onItemClick
 * callback supplied at construction. BaseListAdapter receives a DiffUtil callback, so the list
 * changes it applies are decided by comparing the old and new items. Each row's image comes from
 * ImageLoadUtils with center crop.
 */
package sticker.ui

import adapter.BaseListAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import obtenia.ObteniaListEntity
import com.bratelio.sticker.R
import com.bratelio.sticker.utils.ImageLoadUtils
import app.binding.CardImageItemBinding

class ClickableAdapter(private val onItemClick: (item: ObteniaListEntity) -> Unit) : BaseListAdapter<ObteniaListEntity, ClickableAdapter.ClickableItemHolder>(object : DiffUtil.ItemCallback<ObteniaListEntity>() {
    /**
     * Rows match only when they are the same instance, so an equal but newly built entity counts
     * as a removal and an insertion, not an update.
     */
    override fun areItemsTheSame(oldItem: ObteniaListEntity, newItem: ObteniaListEntity) = oldItem === newItem

    override fun areContentsTheSame(oldItem: ObteniaListEntity, newItem: ObteniaListEntity) = oldItem == newItem
}) {
    companion object {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClickableItemHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.card_image_item, parent, false)
        return ClickableItemHolder(v)
    }

    override fun onBindViewHolder(holder: ClickableItemHolder, position: Int) {
        // A null item binds nothing, leaving the holder as it was.
        getItem(position)?.let {
            ImageLoadUtils.loadCenterCropUrl(holder.binding.image, it.imgUri)
            // The listener captures the entity bound here, not the position, so a tap reports the
            // item this row last showed.
            holder.binding.root.setOnClickListener { _ ->
                onItemClick(it)
            }
        }
    }

    class ClickableItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = CardImageItemBinding.bind(itemView)
    }
}
