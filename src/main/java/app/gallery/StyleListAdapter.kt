/*
 * Pages style entries into a grid where position 0 uses a text card layout and every other
 * position uses a circular thumbnail tile. Selection is tracked by id in curStyleId and
 * oldStyleId. selectStyle shifts the current id into the old one, then refreshCurrentAndOld flips
 * isSelected on the matching loaded items in place and asks for those two rows to rebind. bindItem
 * turns isSelected into the selected or unselected background. Tapping a card only reports the
 * item to the listener, so the highlight moves only when selectStyle is called.
 */
package app.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DiffUtil
import com.bratelio.sticker.moudle.maker.data.MakerStyleEntity
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.StringUtils
import androidx.paging.PagingDataAdapter
import log.Logger2
import app.binding.CardItemBinding4
import app.binding.CardTileBinding

class StyleListAdapter :
    PagingDataAdapter<MakerStyleEntity, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<MakerStyleEntity>() {
        override fun areItemsTheSame(
            oldItem: MakerStyleEntity,
            newItem: MakerStyleEntity
        ): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: MakerStyleEntity,
            newItem: MakerStyleEntity
        ): Boolean {
            // isSelected is compared alongside equality, so a diff treats an item whose selection
            // changed as changed content and rebinds it.
            return oldItem == newItem && oldItem.isSelected == newItem.isSelected
        }
    }) {
    private val textViewType = 0x01
    private val thumbViewType = 0x02

    private var styleClickListener: StyleFragment.OnMarkSelectedListener? = null

    // Stays empty until selectStyle is first called with a different id.
    private var curStyleId = ""

    private var oldStyleId = ""

    private fun refreshCurrentAndOld() {
        // 取出当前数据列表中旧样式和当前样式的索引
        val list = snapshot()
        // snapshot() holds only loaded items, with null for placeholders; an id that is not loaded
        // yields -1, and that row is skipped below.
        val oldStylePosition = list.indexOfFirst { it?.id == oldStyleId }
        val curStylePosition = list.indexOfFirst { it?.id == curStyleId }

        // 打印日志
        Logger2.debug(
            TAG,
            "old position =$oldStylePosition new position = $curStylePosition"
        )

        // 检查是否有项目需要刷新
        if (oldStylePosition != -1 || curStylePosition != -1) {
            // 更新旧项目的选中状态
            if (oldStylePosition != -1) {
                list.getOrNull(oldStylePosition)?.isSelected = false
                notifyItemChanged(oldStylePosition)
            }

            // 更新新项目的选中状态
            if (curStylePosition != -1) {
                list.getOrNull(curStylePosition)?.isSelected = true
                notifyItemChanged(curStylePosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == textViewType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_item, parent, false)
            TextStyleViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_tile, parent, false)
            ThumbStyleViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Logger2.debug(TAG, "onBindViewHolder = $position")
        // Placeholders come back as null and are left unbound.
        val item = getItem(position) ?: return
        if (holder is ThumbStyleViewHolder) {
            ImageLoadUtils.loadCircleImage(holder.binding.imageView, item.thumb)
            holder.binding.cardView.setOnClickListener {
                styleClickListener?.onStyleSelected(item)
            }
            bindItem(item, holder.binding.itemBg)
        } else if (holder is TextStyleViewHolder) {
            holder.binding.cardView.setOnClickListener {
                styleClickListener?.onStyleSelected(item)
            }
            bindItem(item, holder.binding.itemBg)
        }
    }

    private fun bindItem(item: MakerStyleEntity, view: View) {
        // This only ever sets the flag to true; clearing it for the previous style is left to
        // refreshCurrentAndOld.
        if (item.id == curStyleId) {
            item.isSelected = true
        }
        val backGroundDrawable = if (item.isSelected) {
            R.drawable.style_selected_bg
        } else {
            R.drawable.style_unselected_bg
        }
        view.setBackgroundDrawable(
            view.context.resources.getDrawable(backGroundDrawable)
        )
    }

    override fun getItemViewType(position: Int): Int {
        // The choice depends only on position, not on the item's data; for example, position 0
        // inflates card_item and position 5 inflates card_tile.
        return if (position == 0) {
            textViewType
        } else {
            thumbViewType
        }
    }

    companion object {
        private const val TAG = "StyleListAdapter"
    }

    fun selectStyle(newStyleId: String) {
        Logger2.debug(TAG, "new style id = $newStyleId cur style id = $curStyleId old style id = $oldStyleId")
        // When StringUtils.equalsText reports the ids equal, this returns early, so oldStyleId
        // keeps its earlier value and no rows are refreshed.
        if (StringUtils.equalsText(curStyleId, newStyleId)) {
            return
        }
        // For example, with current "a", selectStyle("b") leaves old "a" and current "b", so the
        // row for "a" loses its highlight and the row for "b" gains it.
        oldStyleId = curStyleId
        curStyleId = newStyleId
        refreshCurrentAndOld()
    }

    fun setOnStyleClickListener(listener: StyleFragment.OnMarkSelectedListener?) {
        styleClickListener = listener
    }

    class ThumbStyleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding: CardTileBinding = CardTileBinding.bind(itemView)
    }

    class TextStyleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding: CardItemBinding4 = CardItemBinding4.bind(itemView)
    }
}
