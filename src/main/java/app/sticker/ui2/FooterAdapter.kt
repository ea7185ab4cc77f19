/*
 * Footer row for a paged sticker grid. While the load state is Loading it shows a spinner.
 * Otherwise it may show a store link instead, but only when the package in the remotely configured
 * GP-Link differs from this app's own package. Showing the link logs Footer_GP_Show. A click goes
 * through onFooterClicked to footerClickAction, which opens the footer link with GooglePlayHelper
 * and logs Footer_GP_Click.
 */
package app.sticker.ui2

import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import core.AppContext
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.binding.LoadingFrameBinding
import app.diversion.DiversionManager
import app.diversion.GooglePlayHelper
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bratelio.sticker.R
import log.Logger2

class FooterAdapter : LoadStateAdapter<FooterAdapter.FooterViewHolder>() {

    /**
     * Called by onFooterClicked with the context of the clicked footer row; it holds the
     * store-opening action so a click only has to supply a context.
     */
    private val footerClickAction = fun(context: Context) {
        openStorePage(context)
    }

    override fun onBindViewHolder(holder: FooterViewHolder, loadState: LoadState) {
        val binding = holder.binding
        // Every state other than Loading, meaning NotLoading or Error, counts as not loading and
        // goes on to the store-link check below.
        val isLoading = loadState is LoadState.Loading
        Logger2.log("OOOOOOOOO", "onBindViewHolder: $loadState  $isLoading")
        binding.loading.visibility = if (isLoading) View.VISIBLE else View.GONE
        if (isLoading) {
            binding.gp.visibility = View.GONE
        } else {
            // the store link is hidden when it points to this app itself
            if (TextUtils.equals(
                    DiversionManager.fromRemoteConfig("GP-Link").packageName, AppContext.get().packageName
                )
            ) {
                binding.gp.visibility = View.GONE
            } else {
                binding.gp.visibility = View.VISIBLE
                // The show event is logged on each bind that makes the link visible, so rebinding
                // the same footer logs it again.
                Analytics.logEvent(
                    "Footer_GP_Show",
                    AnalyticsParams.create("portal", "StickerListTag")
                )
                // The listener is replaced on each bind, and the holder it captures supplies the
                // context when the click happens.
                binding.gp.setOnClickListener {
                    onFooterClicked(this, holder, it)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): FooterViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val inflate = layoutInflater.inflate(R.layout.footer_more, parent, false)
        val footerViewHolder = FooterViewHolder(inflate);
        // The spinner starts visible and stays so until onBindViewHolder applies the actual load
        // state.
        footerViewHolder.binding.loading.visibility = View.VISIBLE
        // The footer spans every column of the staggered grid.
        (footerViewHolder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = true
        return footerViewHolder
    }

    private fun onFooterClicked(
        footerAdapter: FooterAdapter,
        holder: FooterViewHolder,
        view: View
    ) {
        footerAdapter.footerClickAction.invoke(holder.itemView.context)
    }

    private fun openStorePage(context: Context) {
        GooglePlayHelper.openUrl(
            context,
            GooglePlayHelper.obtainFooterLink(),
            true
        )
        Analytics.logEvent(
            "Footer_GP_Click",
            AnalyticsParams.create("portal", "StickerListTag")
        )
    }


    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = LoadingFrameBinding.bind(itemView)
    }
}
