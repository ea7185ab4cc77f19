/*
 * Wraps a data-free row as a RecyclerView holder that only reports taps, calling the supplied
 * callback on each click; adapters build it through Factory.create.
 */
package app.avatar.editor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.RootConstraintBinding

class ActionViewHolder private constructor(binding: RootConstraintBinding, private val onClick: () -> Unit) :
    RecyclerView.ViewHolder(binding.root) {

    init {
        itemView.setOnClickListener(::handleClick)
    }

    private fun handleClick(view: View) {
        onClick()
    }

    companion object Factory {
        fun create(parent: ViewGroup, onItemClick: () -> Unit): ActionViewHolder {
            // attachToParent is false because RecyclerView adds the row to the parent itself.
            val binding = RootConstraintBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ActionViewHolder(binding, onItemClick)
        }
    }
}
