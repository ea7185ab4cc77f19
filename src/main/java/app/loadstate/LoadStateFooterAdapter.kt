/*
 * Paging footer adapter: each created LoadStateViewHolder gets the retry callback, and each bound
 * LoadState goes through bindLoadState to the holder's showLoadState.
 */
package app.loadstate

import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import android.view.ViewGroup

class LoadStateFooterAdapter(private val retry: () -> Unit) : LoadStateAdapter<LoadStateViewHolder>() {

    override fun onBindViewHolder(holder: LoadStateViewHolder, loadState: LoadState) {
        bindLoadState(holder, loadState)
    }

    fun bindLoadState(holder: LoadStateViewHolder, loadState: LoadState) {
        holder.showLoadState(loadState)
    }

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): LoadStateViewHolder {
        return LoadStateViewHolder(parent, retry)
    }
}
