/*
 * Displays one toning color in a swatch view and marks the row selected as the adapter decides.
 * The last bound color is remembered so that a tap can pass it to the adapter's callback.
 */
package app.avatar.editor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ColorPickerItemBinding
import com.bratelio.avatar.data.ToningColor

class ToningColorHolder(private val binding: ColorPickerItemBinding, private val onItemClick: (ToningColor) -> Unit) :
    RecyclerView.ViewHolder(binding.root) {

    /**
     * Holds the color last bound to this row, whether or not it is selected; it is null until bind
     * runs.
     */
    private var selectedColor: ToningColor? = null

    init {
        itemView.setOnClickListener(::handleClick)
    }

    private fun handleClick(view: View) {
        selectedColor?.let { onItemClick(it) }
    }

    fun bind(toningColor: ToningColor, isSelected: Boolean) {
        selectedColor = toningColor
        binding.colorSwatch.toningColor = toningColor
        itemView.isSelected = isSelected
    }

    companion object Factory {
        fun create(parent: ViewGroup, onItemClick: (ToningColor) -> Unit): ToningColorHolder {
            val binding = ColorPickerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ToningColorHolder(binding, onItemClick)
        }
    }
}
