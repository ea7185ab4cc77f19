/*
 * Shows a full-width ad card in a staggered feed and drives each ad item through three states on
 * every bind. bindItem passes only type-1 items to bindAd. bindAd checks the AdItem's loading
 * state. A finished ad is inflated and rendered. A loading ad shows the placeholder. Otherwise a
 * load is started with a callback. On success the callback stores the ad on the item and asks the
 * adapter to rebind that position, which then takes the render branch. The AdItem's flags and
 * adInstance are the state shared between binds and callbacks.
 */
package app.feed

import ads.listener.AdListener2
import ads.manager.AdManager
import ads.model.AdInfo
import ads.model.AdWrapper
import ads2.AdLoadException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.ads2.AdRenderer
import app.binding.LoadingCardBinding
import app.sticker.item.AdItem
import kotlinx.coroutines.launch
import log.Logger2

class AdFeedViewHolder(
    parent: ViewGroup,
    val adAdapter: StickerFeedAdapter
) : FeedViewHolder<LoadingCardBinding>(parent, LoadingCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)) {
    init {
        // Inflating with the parent and attachToRoot false gives the root layout params from the
        // RecyclerView. Only params of the StaggeredGridLayoutManager type are switched to full
        // span; other params are left as they are.
        if (itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            val params = itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            params.isFullSpan = true
        }
    }

    override fun bindItem(feedItem: FeedItem, position: Int?) {
        // Items of any other type leave the view untouched. For ad items the position must be
        // non-null, or the !! below throws.
        if (feedItem.matchesType(1)) {
            val adItem = feedItem.item as AdItem
            bindAd(adItem, position!!)
        }
    }

    /**
     * Picks one branch from the item's state. Each branch resets adView, because recycled holders
     * may still hold an earlier ad.
     */
    fun bindAd(item: AdItem, position: Int) {
        // The cast throws if data is not an AdInfo. A null pid only fails later, at pid!! when a
        // load is started.
        val pid = (item.data as AdInfo).pid
        if (item.finishAdLoading()) {
            val context = itemView.context
            val root = View.inflate(context, R.layout.layout_native_ad, null)
            (context as LifecycleOwner).lifecycleScope.launch {
                binding.adPlaceholder.visibility = View.GONE
                binding.adView.visibility = View.VISIBLE
                binding.adView.removeAllViews()
                AdRenderer.renderInto(
                    context,
                    binding.adView,
                    root,
                    item.adInstance,
                    pid
                )
                Logger2.log("SHOW_BINDING", "FeedAdItem $position -> ${item.adInstance}")
                binding.cardView.requestLayout()
            }
        } else {
            // A load is already in flight, so only the placeholder is shown and no second request
            // is made.
            if (item.isAdLoading()) {
                binding.adPlaceholder.visibility = View.VISIBLE
                binding.adView.visibility = View.GONE
                binding.adView.removeAllViews()
                binding.cardView.requestLayout()
            } else {
                // Marking the item as loading before the request makes rebinds during the load
                // fall into the branch above instead of requesting again.
                item.startAdLoading()
                binding.adPlaceholder.visibility = View.VISIBLE
                binding.adView.removeAllViews()
                val adInfo = item.data as AdInfo
                AdManager.getInstance().loadAdWithCallback(adInfo, object : AdListenerBase(pid!!) {
                    override fun onAdLoaded(adInfo: AdInfo?, ad: AdWrapper, preload: Boolean) {
                        // Results that have no AdInfo or belong to a different pid are ignored, so
                        // only this placement's ad is stored.
                        if (adInfo == null) return
                        if (adInfo.pid != pid) return
                        item.adInstance = ad
                        // Posting defers the notify to after the current pass. The position is the
                        // one captured at this bind.
                        binding.root.post {
                            adAdapter.notifyItemChanged(position)
                        }
                    }
                    override fun onAdLoadFailed(adInfo: AdInfo?, preload: Boolean, e: AdLoadException) {
                        if (adInfo == null) return
                        if (adInfo.pid != pid) return
                        // On failure the ad is requested again through loadAd with no callback,
                        // and the item is tagged with the "ad_retry" extra.
                        AdManager.getInstance().loadAd(adInfo)
                        item.putExtra("ad_retry", true)
                    }
                })
            }
        }
    }

    /**
     * Base for the load callback, built with the placement pid; subclasses supply the AdListener2
     * callbacks.
     */
    abstract class AdListenerBase(private var mPid: String) : AdListener2
}
