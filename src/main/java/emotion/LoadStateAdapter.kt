/*
 * Supplies the rows Paging shows for a load state: onCreateViewHolder builds a LoadMoreViewHolder
 * carrying the retry callback, and each bind hands the current LoadState to that holder's
 * bindLoadState.
 */
package emotion

import androidx.paging.LoadState

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class LoadStateAdapter(
    private val retry: () -> Unit
) : androidx.paging.LoadStateAdapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, loadState: LoadState) {
        // The cast holds because onCreateViewHolder here only ever returns a LoadMoreViewHolder.
        bindViewHolder(holder as LoadMoreViewHolder, loadState)
    }

    fun bindViewHolder(holder: LoadMoreViewHolder, loadState: LoadState) {
        holder.bindLoadState(loadState)
    }

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): LoadMoreViewHolder {
        val holder = LoadMoreViewHolder(parent, retry)
        val layoutParams = holder.itemView.layoutParams
        // Let the footer span every column of a staggered grid
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.isFullSpan = true
        }
        return holder
    }
}
