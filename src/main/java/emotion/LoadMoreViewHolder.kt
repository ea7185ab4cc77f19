/*
 * Shows the paging footer for a RecyclerView list: a loading indicator, a tappable retry message
 * or an end-of-list note, chosen by bindLoadState.
 */
package emotion

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.binding.LoadingStatusBinding
import com.bratelio.sticker.R
import androidx.paging.LoadState as LoadState2

class LoadMoreViewHolder(parent: ViewGroup, retry: () -> Unit) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.loading_status, parent, false)) {

    private val binding = LoadingStatusBinding.bind(itemView)
    private val loadingView = binding.loading
    private val retryView = binding.message.apply {
        setOnClickListener {
            retry.invoke()
        }
    }
    private val noMoreView = binding.noMore

    /**
     * Each view is set on its own, so at most one shows; NotLoading before the end of pagination
     * hides all three.
     */
    fun bindLoadState(loadState: LoadState2) {
        loadingView.isVisible = loadState is LoadState2.Loading
        retryView.isVisible = loadState is LoadState2.Error
        noMoreView.isVisible = (loadState as? LoadState2.NotLoading)?.endOfPaginationReached == true
    }
}
