/*
 * Binds one component row: shows its image through Glide and highlights the row when the component
 * appears in the selected list. The bound component is kept so that a tap can report it to the
 * adapter's callback.
 */
package app.avatar.editor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ImageTextItemBinding
import com.bumptech.glide.Glide
import com.bratelio.avatar.data.Component

class ComponentHolder private constructor(private val binding: ImageTextItemBinding, private val onItemClick: (Component) -> Unit) :
    RecyclerView.ViewHolder(binding.root) {

    private var component: Component? = null

    init {
        itemView.setOnClickListener(::handleClick)
    }

    private fun handleClick(view: View) {
        // Taps that arrive before the first bind find no component and are ignored.
        component?.let { onItemClick(it) }
    }

    fun bind(component: Component, selectedComponents: List<Component>) {
        this.component = component
        // Uses Component's equality, so an equal instance counts as selected.
        itemView.isSelected = selectedComponents.contains(component)
        Glide.with(itemView).load(component.imageUrl).into(binding.iconView)
    }

    companion object Factory {
        fun create(parent: ViewGroup, onItemClick: (Component) -> Unit): ComponentHolder {
            val binding = ImageTextItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ComponentHolder(binding, onItemClick)
        }
    }
}
