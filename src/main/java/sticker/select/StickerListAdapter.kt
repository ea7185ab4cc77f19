/*
 * Feeds a RecyclerView with a mixed list: local stickers, stickers still downloading, and
 * header-marker rows that act as a button. The adapter keeps its own mutable list rather than
 * diffing. mergeStickers and addPlaceholderItems change that list without notifying the adapter.
 * getItemViewType maps each ListItem class to a view type, and onBindViewHolder casts the item and
 * holder to match. Binding reads the StickerSelectViewModel selection to number selected stickers
 * and to block ones whose animated flag differs. Taps on ready stickers go to onItemClick and taps
 * on a marker row go to onFooterClick; a downloading row has no tap action unless it is blocked.
 */
package sticker.select

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.CardItemBinding3
import app.binding.StickerSelectButtonBinding
import app.select.holder.BindingViewHolder
import app.select.holder.SelectableViewHolder
import app.stickers.LocalStickerSelectViewModel
import com.bratelio.sticker.R
import com.bratelio.sticker.pack.update.model.LocalDownLoadingStickerEntity
import com.bratelio.sticker.pack.update.model.LocalStickerEntity
import com.bratelio.sticker.pack.update.ui.StickerSelectViewModel
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.ToastUtils
import selection.DownloadingItem
import selection.HeaderMarker
import selection.ItemSource
import selection.ListItem
import selection.SelectableEntity
import selection.StickerItem

class StickerListAdapter(
    private val onFooterClick: (() -> Unit)?,
    private val selectViewModel: StickerSelectViewModel,
    private val localSelectViewModel: LocalStickerSelectViewModel,
    private val onItemClick: ((SelectableEntity) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backs every position: count, view type, id and binding all index into this list.
     */
    private val items: MutableList<ListItem> = mutableListOf()

    /**
     * Both marker kinds render as the button row through VIEW_TYPE_FOOTER.
     */
    class EmptyStateItem: HeaderMarker
    class TopSpacerItem: HeaderMarker
    /**
     * An empty list gets EmptyStateItem, and a list not headed by a HeaderMarker gets
     * TopSpacerItem at index 0. A list already headed by a marker is left alone, so repeated calls
     * add at most one marker at the top.
     */
    fun addPlaceholderItems() {
        if (items.isEmpty()) {
            items.add(EmptyStateItem())
        } else if (items.first() !is HeaderMarker) {
            // List has items but no header marker: add one at the top
            items.add(0, TopSpacerItem())
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Every HeaderMarker maps to the footer type wherever it sits. Unknown items fall back to the
     * sticker type, whose bind casts the item to LocalStickerEntity.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item) {
            is HeaderMarker -> VIEW_TYPE_FOOTER
            is StickerItem -> VIEW_TYPE_STICKER
            is DownloadingItem -> VIEW_TYPE_DOWNLOADING
            else -> VIEW_TYPE_STICKER // Fallback
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Marker rows use the button layout in BindingViewHolder. Sticker and downloading rows
        // share one card layout and SelectableViewHolder, so the downloading indicator is set
        // during bind.
        return if (viewType == VIEW_TYPE_FOOTER) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.sticker_select_button, parent, false)
            val holder: BindingViewHolder =
                BindingViewHolder(view)

            holder
        } else {
            val binding = CardItemBinding3.inflate(
                LayoutInflater.from(parent.context), parent, false
            )

            return SelectableViewHolder(
                binding.root
            )
        }
    }


    override fun getItemId(position: Int): Long {
        // The id is the item's hashCode widened to Long, so it stays stable only while that hash
        // does.
        return items[position].hashCode().toLong()
    }

    /**
     * On an empty list the new items go in as given. Otherwise, stickers whose id already appears
     * among StickerItem entries are dropped and the rest are inserted at index 1, after the
     * leading row. For example, [marker, id 5] merged with [id 5, id 7] becomes [marker, id 7, id
     * 5]. Repeats within newStickers itself are not filtered.
     */
    fun mergeStickers(newStickers: List<ListItem>) {
        if (items.isEmpty()) {
            items.addAll(newStickers)
        } else {
            val existingIds = items.filterIsInstance<StickerItem>().map { (it as LocalStickerEntity).id }
            // Insert unseen stickers right after the first item
            items.addAll(1, newStickers.filter { ((it as StickerItem) as LocalStickerEntity).id !in existingIds })
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            VIEW_TYPE_STICKER -> {
                val sticker = items[position] as LocalStickerEntity
                // Tagged STICKER and wrapping the list item, so the selection list can match it
                // with contains and indexOf.
                var selectableEntity = SelectableEntity(ItemSource.STICKER, items[position])
                (holder as SelectableViewHolder).bind(selectableEntity, selectViewModel.selectedStickers.value)
                val x = localSelectViewModel.selectedStickers.value
                ImageLoadUtils.loadCenterCropUrlWithSize(
                    holder.binding.image,
                    sticker.uri.toString(),
                    R.drawable.ic_placeholder,
                    8
                )

                // No selection means no restriction; the overlay is cleared only if a recycled
                // holder still shows it.
                if (selectViewModel.selectedStickers.value.isEmpty()) {
                    if (holder.binding.cantSelect.visibility != View.GONE) {
                        holder.binding.cantSelect.visibility = View.GONE
                        holder.binding.multiBox.visibility = View.VISIBLE
                    }
                } else if (sticker.isAnim != selectViewModel.isSelectedAnimated()) {
                    // This sticker's animated flag differs from the current selection, so it is
                    // blocked and taps only warn.
                    holder.binding.cantSelect.visibility = View.VISIBLE
                    holder.binding.multiBox.visibility = View.GONE
                    holder.itemView.setOnClickListener {
                        warnAnimMix(holder, it)
                    }
                    // Returning skips the selection listener below, so a blocked sticker never
                    // reaches onItemClick.
                    return
                } else if (holder.binding.cantSelect.visibility == View.VISIBLE) {
                    holder.binding.cantSelect.visibility = View.GONE
                    holder.binding.multiBox.visibility = View.VISIBLE
                }

                // Replaces any warning listener a recycled holder may carry.
                holder.itemView.setOnClickListener {
                    handleItemClick(selectableEntity, it)
                }
            }
            VIEW_TYPE_DOWNLOADING -> {
                // Downloading rows reuse the sticker card with its downloading indicator shown,
                // and they go through the same animated/static block as ready stickers.
                val sticker = items[position] as LocalDownLoadingStickerEntity
                var selectableEntity = SelectableEntity(ItemSource.STICKER, sticker)
                (holder as SelectableViewHolder).binding.isDownloading.visibility = View.VISIBLE
                ImageLoadUtils.loadCenterCropUrlWithSize(
                    holder.binding.image,
                    sticker.uri.toString(),
                    R.drawable.ic_placeholder,
                    8
                )
                if (selectViewModel.selectedStickers.value.isEmpty()) {
                    if (holder.binding.cantSelect.visibility != View.GONE) {
                        holder.binding.cantSelect.visibility = View.GONE
                        holder.binding.multiBox.visibility = View.VISIBLE
                    }
                } else if (sticker.isAnim != selectViewModel.isSelectedAnimated()) {
                    holder.binding.cantSelect.visibility = View.VISIBLE
                    holder.binding.multiBox.visibility = View.GONE
                    holder.itemView.setOnClickListener {
                        warnAnimMixStatic(holder, it)
                    }
                    return
                } else if (holder.binding.cantSelect.visibility == View.VISIBLE) {
                    holder.binding.cantSelect.visibility = View.GONE
                    holder.binding.multiBox.visibility = View.VISIBLE
                }
                // Clears any listener from a recycled holder, so tapping an unblocked downloading
                // row does nothing.
                holder.itemView.setOnClickListener(null)
                // Selection is bound after the block check here, so a blocked downloading row
                // returns before its badge state is drawn.
                holder.bind(selectableEntity, selectViewModel.selectedStickers.value)

            }
            // The marker row hides its preview area and forwards taps to onFooterClick.
            VIEW_TYPE_FOOTER -> {
                (holder as BindingViewHolder).binding.previewArea.visibility =
                    View.INVISIBLE
                holder.itemView.setOnClickListener {
                    handleFooterClick(it)
                }
            }
            VIEW_TYPE_HEADER -> {
                // getItemViewType never yields this type
                holder as BindingViewHolder
                val lastItem = items.lastOrNull()
            }
            else -> { /* No binding required for placeholders */
            }
        }
    }

    private fun handleItemClick(item: SelectableEntity, itemView: View) {
        onItemClick?.invoke(item)
    }

    private fun handleFooterClick(itemView: View) {
        // With a null callback a tap does nothing.
        onFooterClick?.invoke()
    }

    /**
     * Both warning methods show the same text; this one serves downloading rows.
     */
    private fun warnAnimMixStatic(holder: RecyclerView.ViewHolder, view: View) {
        ToastUtils.showShortToast(holder.itemView.context, "Can not mix anim sticker with static sticker")
    }

    private fun warnAnimMix(holder: RecyclerView.ViewHolder, view: View) {
        ToastUtils.showShortToast(
            holder.itemView.context,
            "Can not mix anim sticker with static sticker"
        )
    }

    /**
     * View-type values are compared only inside this adapter, so each needs only to be distinct.
     */
    companion object {
        private const val VIEW_TYPE_FOOTER = 128
        private const val VIEW_TYPE_HEADER = 256
        private const val VIEW_TYPE_STICKER = 512
        private const val VIEW_TYPE_DOWNLOADING = 1024
    }
}
