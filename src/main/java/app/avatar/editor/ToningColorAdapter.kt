/*
 * Lists toning colors plus an add entry and turns taps on either into calls of one onItemClick
 * callback, passing the color or AddItem. A single selected color is held here. setSelectedColor
 * stores it and rebinds every position, and binding compares each color to it by equality.
 */
package app.avatar.editor

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bratelio.avatar.data.ToningColor

class ToningColorAdapter(private val items: List<Any>, private val onItemClick: (Any) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var selectedColor: ToningColor? = null

    fun setSelectedColor(color: ToningColor?) {
        selectedColor = color
        notifyItemRangeChanged(0, items.size)
    }

    override fun getItemViewType(position: Int): Int {
        // The numbers 1 and 2 are matched again in onCreateViewHolder, so both places must change
        // together.
        return when (items[position]) {
            is ToningColor -> 1
            is AddItem -> 2
            else -> throw IllegalStateException("Unknown view type")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> ToningColorHolder.create(parent) { onColorClicked(it) }
            2 -> ActionViewHolder.create(parent) { onAddClicked() }
            else -> throw IllegalStateException("Unknown view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is ToningColorHolder -> {
                // The cast holds because only ToningColor positions yield type 1 and so a
                // ToningColorHolder.
                item as ToningColor
                holder.bind(item, item == selectedColor)
            }
            is ActionViewHolder -> {}
        }
    }

    override fun getItemCount(): Int = items.size

    private fun onColorClicked(toningColor: ToningColor) {
        onItemClick(toningColor)
    }

    private fun onAddClicked() {
        onItemClick(AddItem)
    }

    companion object Factory
}
