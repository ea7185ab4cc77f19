/*
 * Feeds a RecyclerView for a sticker pack detail screen, showing a full-span header, online pack
 * cards with native ad slots mixed in, and local pack cards. setOnlinePacks and setLocalPacks each
 * replace only their own kind of item, and hidePlaceholderView binds every row: pack cards get
 * their text, thumbnail and click callback, while ad rows start an asynchronous load. Each load
 * registers an AdLoadListener with AdManager and keeps it in adCallbacks. Its results are applied
 * only while the adapter is marked visible, and they refresh the row on the main thread.
 * clearItems unregisters those listeners and destroys loaded ads before emptying the list.
 */
package com.bratelio.sticker.moudle.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ads.manager.AdManager
import ads.model.AdInfo
import ads.model.AdWrapper
import ads.util.AdHelper
import ads2.AdLoadException
import app.ads.placement.AdPlacements
import app.analytics2.Analytics
import app.binding.CardItemBinding8
import app.dialogs2.FeedAdHelper
import app.extensions.isDisplayed
import app.extensions.isGone
import app.sticker.item.AdItem
import app.sticker4.PackDetailConfig
import sticker.list.StickerAdViewHolder
import com.calrolin.common.utils.ThreadUtils
import com.bratelio.sticker.R
import com.bratelio.sticker.feed.FeedViewHolder
import com.bratelio.sticker.feed.HeaderFooterAdapter
import com.bratelio.sticker.feed.LoadMoreAdapter
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.StringUtils
import feed.items.FeedItem
import feed.items.PickerState
import wapack.LocalSticker
import wapack.WaPack
import ads.listener.AdCallbackHandle
import ads.listener.AdListener2
import log.Logger2
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean

class PackDetailAdapter(layoutInflater: LayoutInflater) : LoadMoreAdapter(layoutInflater) {
    var onRalmeLorClick: ((OnlineStickerPack)->Unit)? = null
    var onLocalPackClick: ((WaPack)->Unit)? = null
    private var headerView: View? = null
    /**
     * Holds every listener registered by startLoadAd so that releaseAdCallbacks can unregister
     * them all later.
     */
    private val adCallbacks = HashSet<Any>()
    /**
     * Ad pids already counted for the load analytics event; it is cleared in clearItems, so a new
     * list logs each pid again.
     */
    private val loadedAdKeys = ArrayList<String>()
    /**
     * Read from the AdLoadListener callbacks, whose results are ignored unless markVisible was
     * called more recently than markHidden.
     */
    private val visible = AtomicBoolean(false)
    /**
     * The config value is read once, on first bind, so later changes to it do not affect this
     * adapter.
     */
    private val layoutModeLazy = lazy {
        computeLayoutMode()
    }

    private fun destroyAds() {
        // Failures are logged and swallowed, so clearItems still goes on to clear the list.
        try {
            items.forEach {
                if (it is AdItem) {
                    AdHelper.destroyAd(it.adInstance)
                }
            }
        } catch (e: Exception) {
            Logger2.e("PackDetail2Adapter", "destroyAds: ", e)
        }
    }

    private fun startLoadAd(adItem: AdItem) {
        // A rebind while a load is in flight would otherwise register a second listener for the
        // same item.
        if(adItem.isAdLoading) return
        adItem.startAdLoading()

        // Ad items are expected to carry an AdInfo as their data; any other type throws here.
        val adInfo = adItem.data as AdInfo
        Logger2.d("PackDetail2Adapter", "doStartLoadAd: " + adInfo.pid)
        val listener: AdListener2 = AdLoadListener(adItem, this, adInfo.pid)
        adCallbacks.add(listener)

        AdManager.getInstance().registerLoadListener(adInfo, listener)
    }

    private fun getLayoutMode() : Int  = layoutModeLazy.value

    private fun indexAmongPacks(item: FeedItem?): Int {
        // Ads and other rows are excluded, so the result counts pack cards only. For example, in
        // [online, ad, online, online, online] the last pack gets 3, and it returns -1 when the
        // item is absent.
        val packItems = items.filter { it is LocalPackItem || it is RalmeLorItem}
        return packItems.indexOf(item)
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder?, item: Any?) {
        hidePlaceholderView(holder, item as FeedItem?)
    }

    override fun createHeaderViewHolder(inflater: LayoutInflater?, group: ViewGroup?): RecyclerView.ViewHolder {
        // setHeaderView must have run before the header row is created, or this throws.
        return FeedViewHolder(headerView!!).apply {
            setFullSpan(this)
        }
    }

    override fun createItemViewHolder(inflater: LayoutInflater?, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both pack kinds share one layout and PackViewHolder and span the full width. Their TYPE
        // constants are checked before ad placement hashes, so they must not collide with one.
        if(RalmeLorItem.isType(viewType)) {
            val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.card_item8, parent, false)
            return PackViewHolder(itemView).apply {
                setFullSpan(this)
            }
        } else if(LocalPackItem.isType(viewType)) {
            val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.card_item8, parent, false)
            return PackViewHolder(itemView).apply {
                setFullSpan(this)
            }
        } else if(AdPlacements.isKnownPlacementHash(viewType)) {
            val itemView = inflater!!.inflate(R.layout.item_native_vertical_pack_banner, parent, false)
            return StickerAdViewHolder(itemView).apply {
                setFullSpan(this)
            }
        }
        return super.createItemViewHolder(inflater, parent, viewType)
    }

    override fun hidePlaceholderView(holder: RecyclerView.ViewHolder?, item: FeedItem?) {
        if(holder is PackViewHolder && item is RalmeLorItem) {
            val pack = item.pack
            val binding = holder.binding
            // The fire flag shows only on the first three pack cards, as counted by
            // indexAmongPacks.
            binding.fireFlag.isGone = indexAmongPacks(item) !in 0..2
            binding.tertiaryText.text = pack.name
            binding.titleText.text = pack.authorInfo.name
            binding.primaryText.text = pack.stickers.size.toString() + " stickers"
            // In layout mode 1 the thumbnail is the first sticker's thumb and is skipped when the
            // pack has no stickers. In any other mode it is the tray image.
            if(getLayoutMode() == 1) {
                if(pack.stickers.size > 0) {
                    Logger2.d("PackDetail2Adapter", "onlineA: " + pack.stickers[0].thumb)
                    ImageLoadUtils.loadDraweeUrl(binding.thumbnailImage, pack.stickers[0].thumb)
                }
            } else {
                ImageLoadUtils.loadDraweeUrl(binding.thumbnailImage, pack.trayImageFile)
            }
            // Clicks are forwarded only when the view's isDisplayed extension reports false.
            holder.itemView.setOnClickListener { if(!it.isDisplayed) onRalmeLorClick?.invoke(pack) }
        } else if(holder is PackViewHolder && item is LocalPackItem) {
            val pack = item.pack
            holder.itemView.setOnClickListener { if(!it.isDisplayed) onLocalPackClick?.invoke(pack) }
            val binding = holder.binding
            binding.fireFlag.isGone = indexAmongPacks(item) !in 0..2
            binding.tertiaryText.text = pack.name
            binding.titleText.text = pack.publisher
            binding.primaryText.text = pack.stickers.size.toString() + " stickers"
            if(!pack.stickers.isNullOrEmpty() && pack.stickers.first() != null) {
                val file: String = (pack.stickers.first() as LocalSticker).path
                ImageLoadUtils.loadDraweeUrl(binding.thumbnailImage, "file://$file")
            }
        } else if(item is AdItem) {
            if(item.getBooleanExtra("ad_failed", false) && !item.isAdLoading) {
            }
            // 第一次加载；加载广告；在广告的回调中控制显示
            if(!item.finishAdLoading()) {
                val adInfo = item.data as AdInfo
                val adKey = adInfo.pid
                // Several ad rows with the same pid log the event only once until clearItems.
                if (!loadedAdKeys.contains(adKey)) {
                    loadedAdKeys.add(adKey)
                    Analytics.logEvent("PackRelated_Feed_Ad_Load")
                }
                // Safe to reach on every bind, since startLoadAd returns early while this item is
                // already loading.
                startLoadAd(item)
            }

            if(holder is StickerAdViewHolder) {
                // Runs on every bind. After a successful load, the listener's
                // notifyItemChangedAsync causes a rebind that reaches this line with the new ad
                // instance.
                holder.renderAd(item.adInstance)
            }

        } else {
            super.hidePlaceholderView(holder, item)
        }
    }

    fun setHeaderView(view: View) {
        this.headerView = view
        // A marker item with the header view type makes the base adapter call
        // createHeaderViewHolder.
        header = PickerState(HeaderFooterAdapter.headerViewType)
    }

    fun markHidden() {
        visible.set(false)
    }

    override fun clearItems() {
        // Listeners are unregistered before ads are destroyed and items removed, so a late
        // callback cannot attach an ad to a row being dropped.
        loadedAdKeys.clear()
        releaseAdCallbacks()
        destroyAds()
        super.clearItems()
    }

    fun markVisible() {
        visible.set(true)
    }

    fun releaseAdCallbacks() {
        adCallbacks.forEach {
            // Each stored listener is cast to AdCallbackHandle for unregistering.
            AdManager.getInstance().unregisterLoadListener(it as AdCallbackHandle)
        }
        adCallbacks.clear()
    }

    fun setLocalPacks(localPacks: List<WaPack>) {
        // Old local pack items are removed and the new ones appended, so local packs follow the
        // online packs and ads. The footer status changes only when at least one pack arrives.
        val localPackItems = items.filterIsInstance<LocalPackItem>()
        items.removeAll(localPackItems)
        appendAll(localPacks.map { LocalPackItem(it) })
        if(localPacks.isNotEmpty()) {
            setFooterStatusAndRefresh(4, false)
        }
        notifyDataSetChanged()
    }

    fun setOnlinePacks(onlinePacks: List<OnlineStickerPack>) {
        // Only online pack items are removed here; local packs stay in place.
        val ralmeLorItems = items.filterIsInstance<RalmeLorItem>()
        removeItems(ralmeLorItems)
        val newItems =
            onlinePacks.map {
                RalmeLorItem(it)
            }.toList()
        // FeedAdHelper adds ad items into newItems, and the mixed list then goes at position 0,
        // ahead of any local packs.
        FeedAdHelper.insertFeedAd("pack_related", listOf(), newItems, 1)
        insertAll(0, newItems)
        if(onlinePacks.isNotEmpty()) {
            setFooterStatusAndRefresh(4, false)
        }
        notifyDataSetChanged()
    }

    class RalmeLorItem(val pack: OnlineStickerPack) : FeedItem(pack) {
        override fun getViewType(): Int = TYPE

        companion object {
            private const val TYPE = 2103874663

            fun isType(viewType: Int): Boolean = TYPE == viewType
        }
    }

    class LocalPackItem(val pack: WaPack) : FeedItem(pack) {
        override fun getViewType(): Int = TYPE

        companion object {
            private const val TYPE = -1627348488

            fun isType(viewType: Int): Boolean = TYPE == viewType
        }
    }

    class PackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The binding is built once per holder and reused on every rebind.
         */
        val binding = CardItemBinding8.bind(itemView)
    }

    companion object {
        private fun computeLayoutMode(): Int = PackDetailConfig.configIntValue

    }

    /**
     * One listener is created per ad load. It holds the item and the adapter, so it can update the
     * row when a result arrives.
     */
    private class AdLoadListener(private val adItem: AdItem, private val adapter: PackDetailAdapter, private val adKey: String) :
        AdListener2 {
        // Only handles results while the adapter is visible and the ad is the one this listener was registered for
        private fun isCurrentAd(adInfo: AdInfo): Boolean {
            Logger2.d("PackDetail2Adapter", "checkIsCurrent: " + adKey + " <##> " + adInfo.pid)
            return adapter.visible.get() && StringUtils.equalsText(
                adKey, adInfo.pid
            )
        }

        override fun onAdShown(adWrapper: AdWrapper) {
            Logger2.d("PackDetail2Adapter", "onAdImpression: " + adWrapper.pid)

        }

        /**
         * 当广告加载成功；设置广告；刷新该条目
         */
        override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, fromCache: Boolean) {
            if (!isCurrentAd(adInfo)) return
            val key = adInfo.pid
            val ad = adWrapper.getAd()
            Logger2.d("PackDetail2Adapter", "onAdLoadSucc: " + key + " <---> " + adWrapper + "; " + ad)

            // Clears any earlier failure mark so later binds treat the ad as loaded.
            adItem.removeExtra("ad_failed")
            // The ad instance is set and the row refreshed on the main thread, because
            // RecyclerView updates belong there.
            ThreadUtils.runOnMainThread(Runnable {
                adItem.setAdInstance(adWrapper)
                adapter.notifyItemChangedAsync(adItem)
            })
        }

        override fun onAdLoadFailed(adInfo: AdInfo, fromCache: Boolean, e: AdLoadException) {
            if (!isCurrentAd(adInfo)) return

            // Only one retry per item: the first failure sets ad_failed, reloads and sets
            // ad_retry, and a second failure stops here with ad_failed still true.
            if (adItem.getBooleanExtra("ad_retry", false)) return
            adItem.putExtra("ad_failed", true)
            Logger2.d("PackDetail2Adapter", "onAdLoadFailed: retry =>" + adInfo.pid)
            AdManager.getInstance().loadAd(adInfo)
            adItem.putExtra("ad_retry", true)
            // Refreshes the row so the next bind sees the updated flags.
            ThreadUtils.runOnMainThread(Runnable {
                adapter.notifyItemChangedAsync(adItem)
            })
        }

    }
}
