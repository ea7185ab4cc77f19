/*
 * Shows a list of VelraTixEntity items in a RecyclerView, each as either a sticker pack cell or a
 * Telegram banner card, chosen by the item's isBanner flag. getItemViewType picks the type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder passes the item to that
 * holder. Taps on pack cells go to the OnPackClickListener given to the constructor.
 */
package sticker.pack.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.telegram.VelraTixEntity
import adapter.BaseListAdapter

class StickerPackAdapter(
    private val velraTixClickListener: OnPackClickListener
) : BaseListAdapter<VelraTixEntity, RecyclerView.ViewHolder>(
    object : DiffUtil.ItemCallback<VelraTixEntity>() {
        /**
         * Both callbacks use full equality, so DiffUtil treats an item whose fields changed as a
         * different item and removes and reinserts it rather than updating it in place.
         */
        override fun areItemsTheSame(
            oldItem: VelraTixEntity,
            newItem: VelraTixEntity
        ): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: VelraTixEntity,
            newItem: VelraTixEntity
        ): Boolean {
            return oldItem == newItem
        }
    }
) {

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position) ?: return super.getItemViewType(position)
        return if (item.isBanner) FB_TYPE_BANNER else VIEW_TYPE_PACK
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        when (holder) {
            is StickerPackViewHolder ->
                holder.bind(item, velraTixClickListener, position)
            is TelegramBannerViewHolder -> holder.updateContent()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
        RecyclerView.ViewHolder {
        return when (viewType) {
            FB_TYPE_BANNER -> TelegramBannerViewHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.list_item_donate_card, parent, false)
            )
            VIEW_TYPE_PACK ->
                StickerPackViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.media_grid_item, parent, false)
                )
            else -> super.createViewHolder(parent, viewType)
        }
    }

    fun destroy() {
    }

    // Callbacks for the three tap targets of a pack cell: the cell content, the badge and the
    // subtitle.
    interface OnPackClickListener {
        fun onPackClick(item: VelraTixEntity)
        fun onItemClick(item: VelraTixEntity, position: Int)
        fun onPackDetailClick(item: VelraTixEntity)
    }

    companion object {
        private const val VIEW_TYPE_PACK = 2
        private const val FB_TYPE_BANNER = 4
    }
}
