/*
 * Shows a fixed mixed list of components and add entries in a RecyclerView. It maps each item's
 * class to a view type, creates the matching holder, and funnels both kinds of tap into one
 * onItemClick callback. Selection state lives in a separate list that setComponents replaces.
 * Binding marks a component row selected when that list contains it.
 */
package app.avatar.editor

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bratelio.avatar.data.Component

class ComponentAdapter(private val items: List<Any>, private val onItemClick: (Any) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val selectedComponents = mutableListOf<Component>()

    fun setComponents(components: List<Component>) {
        // Copies into an owned list, so later changes to the caller's list are not seen. Every
        // position is then rebound to refresh the highlights.
        selectedComponents.clear()
        selectedComponents.addAll(components)
        notifyItemRangeChanged(0, items.size)
    }


    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is Component -> 1
            is AddItem -> 2
            else -> throw IllegalStateException("Unknown view type")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> ComponentHolder.create(parent, ::onComponentClicked)
            2 -> ActionViewHolder.create(parent, ::onAddClicked)
            else -> throw IllegalStateException("Unknown view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is ComponentHolder -> {
                item as Component
                holder.bind(item, selectedComponents)
            }
            is ActionViewHolder -> {}
        }
    }

    override fun getItemCount() = items.size

    private fun onComponentClicked(component: Component) {
        onItemClick(component)
    }

    private fun onAddClicked() {
        onItemClick(AddItem)
    }

    companion object Factory

}
