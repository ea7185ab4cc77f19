/*
 * Footer row for the paging list: construction inflates the layout, stretches it across
 * staggered-grid columns and wires retry, and showLoadState then reflects each bound state.
 */
package app.loadstate

import androidx.paging.LoadState
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.binding.LoadStateFooterBinding

class LoadStateViewHolder(parent: ViewGroup, retry: () -> Unit) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_state_footer, parent, false)) {

    private val binding = LoadStateFooterBinding.bind(itemView)
    private val retryButton = binding.retryButton

    init {
        makeFullSpan()
        retryButton.setOnClickListener { retry.invoke() }
    }

    private fun RecyclerView.ViewHolder.makeFullSpan() {
        // Only a StaggeredGridLayoutManager parent yields these params, so other layouts leave the
        // row as it is.
        if (itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            val layoutParams = itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            layoutParams.isFullSpan = true
        }
    }

    fun showLoadState(loadState: LoadState) {
        // The progress bar goes INVISIBLE and keeps its space, while retry goes GONE; NotLoading
        // hides both.
        binding.progressBar.visibility = if (loadState is LoadState.Loading) View.VISIBLE else View.INVISIBLE
        retryButton.visibility = if (loadState is LoadState.Error) View.VISIBLE else View.GONE
    }
}
