/*
 * Feed adapter that mixes ad rows and full-width LanroNo rows into the base load-more list. When a
 * placeholder for an AdItem is hidden and its ad has not finished loading, loadAd asks AdManager
 * for an ad with a listener that accepts results only while markShown is in effect and the
 * result's pid matches the requested one. Accepted ads are stored on the item on the UI thread and
 * the row is refreshed. Listeners stay in adLoaders until releaseAdLoaders unregisters them, and
 * clearItems tears down listeners and ads before the base list is emptied.
 */
package app.ads;

import ads.manager.AdManager;
import ads.model.AdInfo;
import ads.model.AdWrapper;
import ads.util.AdHelper;
import ads2.AdLoadException;
import app.ads.placement.AdPlacements;
import app.ads2.AdConfig2;
import app.analytics2.Analytics;
import app.pack.viewholder.AdPackViewHolder;
import app.sticker.item.AdItem;
import app.sticker.item.LanroNoItem;
import app.lanrono.LanroNoViewHolder;
import feed.items.FeedItem;
import feed.items.PickerState;
import ads.listener.AdCallbackHandle;
import ads.listener.AdListener2;
import log.Logger2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.feed.HeaderFooterAdapter;
import com.bratelio.sticker.feed.LoadMoreAdapter;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PackAdAdapter extends LoadMoreAdapter {

    public interface PackAdCallback<T> {
        void onItemClick(T item);
        void onAddClick(T item);
        void onItemAction(int action, T item);
    }

    private View headerView;

    /**
     * Every listener created by loadAd, held until releaseAdLoaders unregisters them all and
     * empties the set.
     */
    private Set<AdCallbackHandle> adLoaders = new HashSet<>();
    /**
     * Pids whose first load has already been reported to analytics, so each pid logs
     * PackList_Feed_Ad_Load once until clearItems resets the list.
     */
    private final List<String> loggedPids = new ArrayList<>();
    /**
     * Set by markShown and markHidden; while false every isCurrent check fails, so load results,
     * impressions and failures are all ignored.
     */
    private final AtomicBoolean visible = new AtomicBoolean(false);

    public PackAdAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    /**
     * Uses the view given to setHeaderView, which must therefore be called before the header row
     * is created.
     */
    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        FeedViewHolder viewHolder = new FeedViewHolder(headerView);
        setFullSpan(viewHolder);
        return viewHolder;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Ad placement view types are checked first, then LanroNo types; anything else is built by
        // the base adapter.
        if (AdPlacements.isKnownPlacementHash(viewType)) {
            return new AdPackViewHolder(inflater.inflate(R.layout.list_item_pack_ad, parent,false));
        } else if (LanroNoItem.isLanroNoItem(viewType)) {
            LanroNoViewHolder viewHolder = LanroNoViewHolder.create(inflater, parent);
            setFullSpan(viewHolder);
            return viewHolder;
        } else {
            return super.createItemViewHolder(inflater, parent, viewType);
        }
    }

    /**
     * Any exception is logged and swallowed so clearItems still reaches super.clearItems.
     */
    private void destroyAds() {
        try {
            List<FeedItem> items = getItems();
            for (FeedItem item : items) {
                if (item instanceof AdItem) {
                    AdHelper.destroyAd(((AdItem) item).getAdInstance());
                }
            }
        } catch (Exception e) {
            Logger2.error("PackBaseAdapter", "destroyAds: ", e);
        }
    }

    /**
     * Holds the pid the load was requested for, so callbacks can compare it with the pid of the ad
     * that arrives.
     */
    private static abstract class PidAdListener implements AdListener2 {
        String pid;

        PidAdListener(String pid) {
            this.pid = pid;
        }
    }

    private void loadAd(AdItem item) {
        // Rebinding a row whose ad is already loading starts no second request.
        if (item.isAdLoading()) {
            return;
        }

        item.startAdLoading();
        Logger2.d("PackBaseAdapter", "doStartLoadAd: " + item.getData().getPid());

        String pid = item.getData().getPid();
        PidAdListener adListener = new PidAdListener(pid) {

            // With chain preload enabled, a result for "x#2" counts for a request of "x#1" when
            // "x" is a pack feed placement; otherwise the pids must be equal.
            private boolean isCurrent(AdInfo adInfo) {
                Logger2.d("PackBaseAdapter", "checkIsCurrent: " + pid + " <##> " + adInfo.getPid());
                Logger2.d("PackBaseAdapter", "Adapter: " + PackAdAdapter.this + ", isShown: " + visible.get());
                return visible.get() && AdPlacementUtils.isSamePid(AdConfig2.isPackFeedChainPreloadEnabled(), pid, adInfo.getPid());
            }

            private void onPreloadSucc(AdInfo adInfo, AdItem item, AdWrapper adWrapper) {
                // A preloaded ad only fills an empty item; an item that already shows an ad keeps
                // it.
                if (isCurrent(adInfo) && item.getAdInstance() == null) {
                    Logger2.d("PackBaseAdapter", "onAdLoadPreloadSucc: " + adInfo.getPid() + " <---> " + adWrapper.toString() + "; " + adWrapper.getAd().toString());
                    item.setAdInstance(adWrapper);
                    notifyItemChangedAsync(item);
                } else {
                    Logger2.d("PackBaseAdapter", "onAdLoadPreloadSucc: ignore, pid="+ pid + " <##> " + adInfo.getPid() + ", hasAd=" + (item.getAdInstance() != null));
                }
            }

            private void onLoadSucc(AdInfo adInfo, AdWrapper adWrapper, AdItem item) {
                // Checked again on the UI thread because visibility can change between the
                // callback and this posted run; unlike preloads, a normal load replaces any
                // existing ad.
                if (!isCurrent(adInfo)) {
                    Logger2.d("PackBaseAdapter", "onAdLoadSucc: ignore, pid=" + pid + " <##> " + adInfo.getPid());
                    return;
                }

                Logger2.d("PackBaseAdapter", "onAdLoadSucc: " + adInfo.getPid() + " <---> " + adWrapper.toString() + "; " + adWrapper.getAd().toString());
                item.setAdInstance(adWrapper);
                notifyItemChangedAsync(item);
            }

            @Override
            public void onAdShown(AdWrapper adWrapper) {
                Logger2.d("PackBaseAdapter", "onAdImpression: " + adWrapper.getPid());
                if (!isCurrent(adWrapper.getAdInfo())) {
                    Logger2.d("PackBaseAdapter", "onAdImpression: ignore, pid=" + pid + " <##> " + adWrapper.getPid());
                    return;
                }

                // After a matching impression, the base placement (text from '#' on removed) is
                // preloaded for the next ad, only when chain preloading is on, the base pid is a
                // pack feed placement and its AdInfo is valid.
                String validPid = AdPlacementUtils.getValidPid(AdConfig2.isPackFeedChainPreloadEnabled(), adWrapper.getPid());
                if (validPid != null) {
                    AdInfo adInfo = AdConfig2.getAdInfo(validPid);
                    if (adInfo != null && adInfo.isValid()) {
                        AdManager.getInstance().preloadAds(adInfo);
                    }
                }
            }

            @Override
            public void onAdLoaded(AdInfo adInfo, AdWrapper adWrapper, boolean preload) {
                // Preload results are routed to onAdLoadPreloadSucc and never reach onLoadSucc.
                if (preload) { onAdLoadPreloadSucc(adInfo, adWrapper, preload); return; }
                if (!isCurrent(adInfo)) {
                    return;
                }

                // item here is the AdItem passed to loadAd, captured by this listener.
                ThreadUtils.runOnUiAsync(() -> onLoadSucc(adInfo, adWrapper, item));
            }

            public void onAdLoadPreloadSucc(AdInfo adInfo, AdWrapper adWrapper, boolean preload) {
                // Without chain preloading every preload result is dropped.
                if (!AdConfig2.isPackFeedChainPreloadEnabled()) {
                    return;
                }

                if (!isCurrent(adInfo)) {
                    return;
                }

                ThreadUtils.runOnUiAsync(() -> onPreloadSucc(adInfo, item, adWrapper));
            }

            @Override
            public void onAdLoadFailed(AdInfo adInfo, boolean preload, AdLoadException e) {
                if (!isCurrent(adInfo)) {
                    return;
                }

                // One retry per item: the first failure reissues AdManager.loadAd for the same
                // AdInfo and sets ad_retry, and any later failure for this item stops here.
                if (item.getBooleanExtra("ad_retry", false)) {
                    return;
                }

                Logger2.d("PackBaseAdapter", "onAdLoadFailed: retry =>" + adInfo.getPid());
                AdManager.getInstance().loadAd(adInfo);
                item.putExtra("ad_retry", true);
            }
        };

        adLoaders.add(adListener);
        AdManager.getInstance().loadAdWithCallback(item.getData(), adListener);
    }

    @Override
    protected void hidePlaceholderView(RecyclerView.ViewHolder viewHolder, FeedItem item) {
        if (item instanceof AdItem) {
            AdItem adItem = (AdItem) item;
            // Not finished: log the first load per pid and start loading; finished: render the
            // stored ad when the holder is an ad holder.
            if (!adItem.finishAdLoading()) {
                String pid = adItem.getData().getPid();
                if (!loggedPids.contains(pid)) {
                    loggedPids.add(pid);
                    Analytics.logEvent("PackList_Feed_Ad_Load");
                }

                loadAd(adItem);
            } else if (viewHolder instanceof AdPackViewHolder) {
                ((AdPackViewHolder) viewHolder).renderAd(adItem.getAdInstance());
            }
        } else if (viewHolder instanceof LanroNoViewHolder && item instanceof LanroNoItem) {
            ((LanroNoViewHolder) viewHolder).bind((LanroNoItem) item, () -> Unit.INSTANCE, () -> Unit.INSTANCE);
        }
    }

    /**
     * Also sets the header state to the header view type; call before the adapter creates its
     * header row.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        this.header = new PickerState(HeaderFooterAdapter.headerViewType);
    }

    public void markHidden() {
        visible.set(false);
    }

    public void markShown() {
        visible.set(true);
    }

    /**
     * Callbacks of earlier loads stop reaching these listeners; loads started later are tracked
     * again.
     */
    public void releaseAdLoaders() {
        for (AdCallbackHandle loader : adLoaders) {
            AdManager.getInstance().unregisterLoadListener(loader);
        }
        adLoaders.clear();
    }

    /**
     * Listeners are released before the ads are destroyed so no late callback attaches an ad
     * during teardown, and destroyAds runs before super.clearItems because it reads getItems.
     */
    @Override
    public void clearItems() {
        loggedPids.clear();
        releaseAdLoaders();
        destroyAds();
        super.clearItems();
    }
}
