/*
 * Base holder that keeps a view binding, uses its root as the item view, and leaves feed-item
 * binding to subclasses.
 */
package app.feed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

abstract class FeedViewHolder<T : ViewBinding>(parent: ViewGroup, val binding: T) :
    RecyclerView.ViewHolder(binding.root) {
    abstract fun bindItem(item: FeedItem, position: Int?)
}
