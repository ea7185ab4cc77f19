/*
 * Shows gallery images in a RecyclerView grid for picking stickers. Each chosen item is marked
 * with its order number, and items whose animated flag differs from the current selection are
 * blocked. On every bind, onBindViewHolder reads the shared selection list from
 * StickerSelectViewModel and wraps the item in a SelectableEntity tagged GALLERY.
 * GalleryViewHolder.bindSelection then draws the badge and border. Clicks on allowed items only
 * reach the onItemClick callback, so the selection changes elsewhere and badges update only when
 * rows are rebound.
 */
package sticker.select

import adapter.BaseListAdapter
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.gallery.GalleryItem
import app.binding.MaterialCardImagesBinding
import app.extensions.dpToPx
import textdrawable.AvatarGenerator
import com.bratelio.sticker.R
import com.bratelio.sticker.pack.update.ui.StickerSelectViewModel
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.ToastUtils
import core.AppContext
import selection.ItemSource
import selection.SelectableEntity

class GallerySelectAdapter(
    private val selectViewModel: StickerSelectViewModel,
    private val onItemClick: ((SelectableEntity) -> Unit)?
) : BaseListAdapter<GalleryItem, RecyclerView.ViewHolder>(
    object : DiffUtil.ItemCallback<GalleryItem>() {
        override fun areItemsTheSame(oldItem: GalleryItem, newItem: GalleryItem): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: GalleryItem, newItem: GalleryItem): Boolean {
            return oldItem == newItem
        }
    }
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = MaterialCardImagesBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return GalleryViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val item = getItem(position)
        // Null items and any other holder type are left unbound.
        if (item != null && holder is GalleryViewHolder) {
            ImageLoadUtils.loadImageUri(holder.binding.imageSecond, item.media.uri)
            // Built fresh on each bind; bindSelection finds it with contains and indexOf, so
            // matching depends on SelectableEntity equality.
            var selectableEntity = SelectableEntity(ItemSource.GALLERY, item)
            holder.bindSelection(selectableEntity, selectViewModel.selectedStickers.value)
            // With nothing selected every item is selectable. The overlay is swapped back only if
            // it is not already gone, because a recycled holder may still carry it from an earlier
            // item.
            if (selectViewModel.selectedStickers.value.isEmpty()) {
                if (holder.binding.cantSelect.visibility != View.GONE) {
                    holder.binding.cantSelect.visibility = View.GONE
                    holder.binding.multiBox.visibility = View.VISIBLE
                }
            } else if (item.isAnimated != selectViewModel.isSelectedAnimated()) {
                // This item's animated flag differs from isSelectedAnimated for the current
                // selection, so the overlay is shown, the check box is hidden and clicks go to the
                // warning.
                holder.binding.cantSelect.visibility = View.VISIBLE
                holder.binding.multiBox.visibility = View.GONE
                holder.itemView.setOnClickListener {
                    warnAnimMix(holder, it)
                }
                // Returning skips the normal listener below, so a blocked item never reaches
                // onItemClick.
                return
            } else if (holder.binding.cantSelect.visibility == View.VISIBLE) {
                // Same kind as the selection: undo an overlay left on a recycled holder.
                holder.binding.cantSelect.visibility = View.GONE
                holder.binding.multiBox.visibility = View.VISIBLE
            }
            // Set on every allowed bind so it replaces a warning listener from a previous item.
            holder.itemView.setOnClickListener {
                handleItemClick(selectableEntity, it)
            }
        }
    }

    class GalleryViewHolder(
        val binding: MaterialCardImagesBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The badge number is indexOf plus one, so with selects [A, B, C] item C shows 3.
         * Unselected cards keep the same stroke width with a grey border, so card size does not
         * change with selection.
         */
        fun bindSelection(current: SelectableEntity, selects: List<SelectableEntity>) {
            if (selects.contains(current)) {
                // Round badge showing the 1-based selection order
                val avatar = AvatarGenerator.builder()
                    .beginConfig()
                    .useFont(
                        ResourcesCompat.getFont(AppContext.get(), 2131296275)
                    )
                    .fontSize(dpToPx(11f))
                    .endConfig()
                    .buildRound(
                        (selects.indexOf(current) + 1).toString(), ContextCompat.getColor(
                            itemView.context, R.color.tab_text_color_selected
                        )
                    )
                binding.multiNum.setVisibility(View.VISIBLE)
                binding.multiNum.setImageDrawable(avatar)
                binding.card.strokeColor = Color.parseColor("#FFFFFF")
                binding.card.strokeWidth = dpToPx(1.5f)
            } else {
                // INVISIBLE keeps the badge's space in the layout.
                binding.multiNum.setVisibility(View.INVISIBLE)
                binding.card.strokeColor = Color.parseColor("#CCCCCC")
                binding.card.strokeWidth = dpToPx(1.5f)
            }
        }
    }

    private fun handleItemClick(item: SelectableEntity, itemView: View) {
        // With a null callback a click does nothing.
        onItemClick?.invoke(item)
    }

    // Shown in place of selection when a tap would mix animated and static stickers.
    private fun warnAnimMix(holder: RecyclerView.ViewHolder, view: View) {
        ToastUtils.showShortToast(holder.itemView.context, "Can not mix anim sticker with static sticker")
    }
}
