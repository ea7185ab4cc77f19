package app.loadstate

import F2.v_2
import F2.w_2
import android.view.ViewGroup

/**
 * Every holder this adapter creates shares the single retry callback passed in here.
 */
class LoadStateFooterAdapter(private val retry: () -> Unit) : w_2<LoadStateViewHolder>() {

    override fun e(holder: LoadStateViewHolder, loadState: v_2) {
        bindLoadState(holder, loadState)
    }

    fun bindLoadState(holder: LoadStateViewHolder, loadState: v_2) {
        holder.showLoadState(loadState)
    }

    override fun f(parent: ViewGroup, loadState: v_2): LoadStateViewHolder {
        return LoadStateViewHolder(parent, retry)
    }
}
