/*
 * Shows ObteniaListEntity images as a single-choice list, where the chosen row is the one whose
 * style equals selectedId. A click records the new style, asks the adapter to rebind the old and
 * new rows so their selected state updates, and then calls onItemClick. The image tag records
 * which URI a view already shows, so these rebinds skip reloading it.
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
import app.binding.SimpleImageBinding

/**
 * selectedId holds a style value, not a list position, so the selection follows the item when rows
 * move.
 */
class SelectableAdapter(private var selectedId: Int, private val onItemClick: (item: ObteniaListEntity) -> Unit) : BaseListAdapter<ObteniaListEntity, SelectableAdapter.SelectableItemHolder>(object : DiffUtil.ItemCallback<ObteniaListEntity>() {
    override fun areItemsTheSame(oldItem: ObteniaListEntity, newItem: ObteniaListEntity) = oldItem === newItem

    override fun areContentsTheSame(oldItem: ObteniaListEntity, newItem: ObteniaListEntity) = oldItem == newItem
}) {
    companion object {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectableItemHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.simple_image, parent, false)
        return SelectableItemHolder(v)
    }

    override fun onBindViewHolder(holder: SelectableItemHolder, position: Int) {
        getItem(position)?.let {
            // Rebinds that only change selection keep the loaded image, and the image reloads only
            // when the URI differs.
            if (holder.binding.image.tag != it.imgUri) {
                ImageLoadUtils.loadCenterCropUrl(holder.binding.image, it.imgUri)
                holder.binding.image.tag = it.imgUri
            }
            if (selectedId == it.style) {
                holder.binding.content.isSelected = true
            } else {
                holder.binding.content.isSelected = false
            }
            holder.binding.root.setOnClickListener { _ ->
                if (selectedId == it.style) return@setOnClickListener
                // The position is read at click time because the one passed to bind may be stale.
                // NO_POSITION means the row has left the adapter.
                val current = holder.bindingAdapterPosition
                if (current == RecyclerView.NO_POSITION) return@setOnClickListener
                // The old row is looked up now, not remembered at bind: a new list can shift rows
                // without rebinding them.
                val previous = snapshot().indexOfFirst { item -> item?.style == selectedId }
                selectedId = it.style
                // previous is -1 when no row in the current list has the old style, and then only
                // the clicked row is refreshed.
                if (previous != -1) notifyItemChanged(previous)
                notifyItemChanged(current)
                onItemClick(it)
            }
        }
    }

    class SelectableItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = SimpleImageBinding.bind(itemView)
    }
}
