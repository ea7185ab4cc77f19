/*
 * Footer row that shows a spinner while the next page loads and a retry button after a load error;
 * the retry callback is wired once at construction and each bind only toggles visibility.
 */
package app.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.binding.LoadStateFooterBinding
import core.AppContext

class LoadStateViewHolder(parent: ViewGroup, retry: () -> Unit) :
    RecyclerView.ViewHolder(
        (LayoutInflater.from(parent.context)
            .inflate(R.layout.load_state_footer, parent, false))
    ) {

    init {
        // Needs only itemView, so it can run before binding is set; the inflated view carries its
        // parent's layout params, so in a staggered grid the footer spans all columns.
        applyFullSpan(this)
    }

    private val binding: LoadStateFooterBinding = LoadStateFooterBinding.bind(itemView)

    // 瀑布流布局中占满整行
    private fun applyFullSpan(holder: RecyclerView.ViewHolder) {
        val lp = holder.itemView.layoutParams
        if (lp is StaggeredGridLayoutManager.LayoutParams) {
            lp.isFullSpan = true
        }
    }

    private val retryButton = binding.retryButton.apply {
        setOnClickListener { retry() }
    }

    fun bindLoadState(loadState: LoadState) {

        binding.progressBar.apply {
            setIndicatorColor(ContextCompat.getColor(AppContext.getContext(), R.color.layer_4))
            visibility = if (loadState is LoadState.Loading) View.VISIBLE else View.INVISIBLE
        }

        retryButton.visibility = if (loadState is LoadState.Error) View.VISIBLE else View.GONE
    }
}
