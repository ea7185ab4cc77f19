/*
 * Recycler adapter for the sticker feed: it maps view types to holders, binds each item, and
 * drives feed ad loading. Binding an AdItem whose loading has not finished calls startLoadAd,
 * which registers a listener with AdManager. Results are accepted only while shownFlag is true and
 * the callback pid matches per AdIdMatcher; they are then stored on the item and the row is
 * refreshed. Listeners are kept in loadedAdHolders for unregistering. clearItems resets reported
 * pids, unregisters listeners and destroys ads before dropping rows.
 */
package sticker.list;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.placement.AdPlacements;
import app.ads2.AdConfig2;
import app.analytics2.Analytics;
import app.sticker.item.AdItem;
import app.sticker.item.BaseStickerItem;
import app.sticker.item.OnlineStickerBase;
import app.sticker.item.OnlineStickerGroup;
import app.sticker.item.OnlineStickerItem;
import app.sticker.item.ShareItem;
import app.sticker.item.StickerPackTypeOne;
import app.sticker.item.StickerPackTypeTwo;
import app.sticker.item.LanroNoItem;
import app.sticker.shower.ItemShowerObserver;
import app.sticker.shower.ViewedStateSource;
import app.lanrono.LanroNoViewHolder;

import ads.listener.AdCallbackHandle;
import ads.listener.AdListener2;
import ads.manager.AdManager;
import ads.model.AdInfo;
import ads.model.AdWrapper;
import ads.util.AdHelper;
import ads2.AdLoadException;

import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.feed.HeaderFooterAdapter;
import com.bratelio.sticker.feed.LoadMoreAdapter;
import com.bratelio.sticker.pojo.OnlineSticker;

import feed.items.FeedItem;
import feed.items.PickerState;

import log.Logger2;

import sticker.holder.BannerViewHolder;
import sticker.holder.PackTwoViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

/**
 * Choose layout for sticker by viewType.
 */
public class StickerBaseAdapter extends LoadMoreAdapter {
    /**
     * View wrapped by the header holder; setHeaderView must run before a header row is created.
     */
    private View headerView;
    /**
     * Passed to share item holders on bind; it stays null if never set.
     */
    private MediaListener mediaListener;
    protected ItemActionListener itemListener;
    /**
     * Impression tracking of online stickers runs only when both this and recyclerView are
     * non-null.
     */
    protected ViewedStateSource stickerDelegate;
    protected RecyclerView recyclerView;
    protected String placement;
    private static final String TAG = "StickerBaseAdapter";

    /**
     * Column values are passed to each StickerItemViewHolder when it is created, so the setters
     * only affect holders made afterwards.
     */
    private int startColumn = 0;
    private int endColumn = 2;
    /**
     * Every listener registered in startLoadAd, kept so destroyAdHolders can unregister them.
     */
    private Set loadedAdHolders = new HashSet<>();
    /**
     * Pids already reported with StickerList_Feed_Ad_Load, so the event is logged once per pid
     * until clearItems.
     */
    private final List reportedPids = new ArrayList<>();
    /**
     * Gates every listener callback. It starts false, so results that arrive before showShownFlag
     * are dropped.
     */
    private final AtomicBoolean shownFlag = new AtomicBoolean(false);

    public StickerBaseAdapter(LayoutInflater inflater, ItemActionListener listener) {
        super(inflater);
        itemListener = listener;

    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, Object o) {
        // Every bind goes through hidePlaceholderView, which dispatches on the item and holder
        // types.
        hidePlaceholderView(holder, (FeedItem) o);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        FeedViewHolder fvh = new FeedViewHolder(headerView);
        // The header takes the full row width.
        setFullSpan(fvh);
        return fvh;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Checks run in order and the first match wins, so a view type that passes several checks
        // gets the earliest holder. Ad rows are recognized last, by known placement hash, and
        // anything else falls back to the base adapter.
        if (StickerPackTypeOne.isTypeOne(viewType)) {
            return new StickerInfoViewHolder(inflater.inflate(R.layout.dash_item_pack_1, parent, false));
        } else if (ShareItem.Companion.isShareItemType(viewType)) {
            return new ShareItemViewHolder(inflater.inflate(R.layout.dash_item_sticker, parent, false));
        } else if (BaseStickerItem.isStickerItemType(viewType)) {
            return new StickerItemViewHolder(inflater.inflate(R.layout.dash_item_sticker, parent, false), startColumn, endColumn);
        } else if (OnlineStickerGroup.isOnlineStickerGroup(viewType)) {
            return new StickerImageViewHolder(inflater.inflate(R.layout.dash_item_op_banner, parent, false));
        } else if (OnlineStickerBase.isOnlineStickerBase(viewType)) {
            return new BannerViewHolder(inflater.inflate(R.layout.dash_item_banner, parent, false));
        } else if (StickerPackTypeTwo.isTypeTwo(viewType)) {
            return new PackTwoViewHolder(inflater.inflate(R.layout.dash_item_pack_2, parent, false));
        } else if (LanroNoItem.isLanroNoItem(viewType)) {
            LanroNoViewHolder holder = LanroNoViewHolder.create(inflater, parent);
            setFullSpan(holder);
            return holder;
        } else if (AdPlacements.isKnownPlacementHash(viewType)) {
            // Ad rows span the full width, like the LanroNo and header rows.
            StickerAdViewHolder adHolder = new StickerAdViewHolder(inflater.inflate(R.layout.ad_ext_item_layout, parent, false));
            setFullSpan(adHolder);
            return adHolder;
        }
        return super.createItemViewHolder(inflater, parent, viewType);
    }

    protected void hidePlaceholderView(RecyclerView.ViewHolder holder, FeedItem item) {
        if (item instanceof AdItem) {
            AdItem ai = (AdItem) item;
            // An unfinished ad is reported and load is requested on every bind. startLoadAd
            // returns early while a load is running, so repeated binds do not register extra
            // listeners.
            if (!ai.finishAdLoading()) {
                // The pid comes from getPid(), the same value used to match callbacks.
                String pid = ai.getData().getPid();
                if (!reportedPids.contains(pid)) {
                    reportedPids.add(pid);
                    Analytics.logEvent("StickerList_Feed_Ad_Load");
                }
                startLoadAd(ai);
            }
            // Renders whatever wrapper the item holds now; a null wrapper makes renderAd log and
            // return.
            if (holder instanceof StickerAdViewHolder) {
                ((StickerAdViewHolder) holder).renderAd(ai.getAdInstance());
            }
        } else if (holder instanceof ShareItemViewHolder && item instanceof ShareItem) {
            ((ShareItemViewHolder) holder).bind(((ShareItem) item).getMedia(), mediaListener);
        } else if (holder instanceof StickerItemViewHolder && item instanceof BaseStickerItem) {
            ((StickerItemViewHolder) holder).bind((BaseStickerItem) item, itemListener);
            // The image view is the preferred impression target, with the whole item view as a
            // fallback. The position passed counts online sticker items only.
            if ((item instanceof OnlineStickerItem) && recyclerView != null && stickerDelegate != null) {
                OnlineSticker osp = ((OnlineStickerItem) item).getData();
                ImageView stickerImage = (ImageView) holder.itemView.findViewById(R.id.image);
                ItemShowerObserver.observeView(recyclerView, stickerImage != null ? stickerImage : holder.itemView, osp, placement, StickerAdPositionHelper.indexOfSticker(getItems(), osp), stickerDelegate);
            }
        } else if (holder instanceof StickerInfoViewHolder) {
            // Matched by holder type alone, with the item cast to StickerPackTypeOne.
            StickerInfoViewHolder sitem = (StickerInfoViewHolder) holder;
            sitem.bindData((StickerPackTypeOne) item, itemListener);
        } else if (holder instanceof LanroNoViewHolder && item instanceof LanroNoItem) {
            LanroNoItem ew = (LanroNoItem) item;
            LanroNoViewHolder eh = (LanroNoViewHolder) holder;
            // Both callbacks are no-ops that return Unit.INSTANCE, as the Kotlin function types
            // need a value.
            eh.bind(ew, () -> Unit.INSTANCE, () -> Unit.INSTANCE);
        } else {
            super.hidePlaceholderView(holder, item);
        }
    }

    public void setHeaderView(View header) {
        this.headerView = header;
        // The base adapter's header field is given a PickerState with the header view type,
        // pairing it with the header view just stored.
        this.header = new PickerState(HeaderFooterAdapter.headerViewType);
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void setStickerSource(ViewedStateSource stickerDelegate, String placement) {
        this.stickerDelegate = stickerDelegate;
        this.placement = placement;
    }

    public int indexOfItem(BaseStickerItem pos) {
        // The index counts all rows, ads included, unlike StickerAdPositionHelper; it is -1 if
        // absent.
        return getItems().indexOf(pos);
    }

    private void destroyAds() {
        // Any exception is logged and ends the loop.
        try {
            for (FeedItem item : (List<FeedItem>) getItems()) {
                if (item instanceof AdItem) {
                    AdWrapper wrapper = ((AdItem) item).getAdInstance();
                    AdHelper.destroyAd(wrapper);
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "destroyAds: ", e);
        }
    }

    private void startLoadAd(final AdItem item) {
        // Marking the item as loading before registering is what stops a second bind from starting
        // another load.
        if (item.isAdLoading()) {
            return;
        }
        item.startAdLoading();
        Logger2.debug(TAG, "doStartLoadAd: " + item.getData().getPid());
        final String pid = item.getData().getPid();
        PreloadAdListener adListener = new PreloadAdListener(pid) {
            // Example: with chain preloading on, a callback for "x#2" counts for an item requested
            // as "x#1" if "x" is a valid feed placement, but only while the adapter is shown.
            private boolean checkIsCurrent(AdInfo adInfo) {
                Logger2.debug(TAG, "checkIsCurrent: " + pid + " <##> " + adInfo.getPid());
                Logger2.debug(TAG, "Adapter: " + StickerBaseAdapter.this + ", isShown: " + shownFlag.get());
                return shownFlag.get() && AdIdMatcher.isSameAd(AdConfig2.isStickerFeedChainPreloadEnabled(), pid, adInfo.getPid());
            }

            // Fills the item only when it has no ad yet, so a cached ad never replaces one already
            // set.
            private void onPreloadSuccess(AdInfo adInfo, AdItem item, AdWrapper wrapper) {
                if (checkIsCurrent(adInfo) && item.getAdInstance() == null) {
                    Logger2.debug(TAG, "onAdLoadPreloadSucc: " + adInfo.getPid() + " <---> " + wrapper.toString() + "; " + wrapper.getAd().toString());
                    item.setAdInstance(wrapper);
                    notifyItemChangedAsync(item);
                } else {
                    Logger2.debug(TAG, "onAdLoadPreloadSucc: ignore, pid=" + pid + " <##> " + adInfo.getPid() + ", hasAd=" + (item.getAdInstance() != null));
                }
            }

            // The check is repeated because the shown state may change between the callback and
            // this queued task. Unlike the preload path, this replaces any existing ad.
            private void onLoadSuccess(AdInfo adInfo, AdWrapper wrapper, AdItem item) {
                if (!checkIsCurrent(adInfo)) {
                    Logger2.debug(TAG, "onAdLoadSucc: ignore, pid=" + pid + " <##> " + adInfo.getPid());
                    return;
                }
                Logger2.debug(TAG, "onAdLoadSucc: " + adInfo.getPid() + " <---> " + wrapper.toString() + "; " + wrapper.getAd().toString());
                item.setAdInstance(wrapper);
                // notify view about AD update.
                notifyItemChangedAsync(item);
            }

            @Override
            public void onAdShown(AdWrapper wrapper) {
                Logger2.debug(TAG, "onAdImpression: " + wrapper.getPid());
                if (!checkIsCurrent(wrapper.getAdInfo())) {
                    Logger2.debug(TAG, "onAdImpression: ignore, pid=" + pid + " <##> " + wrapper.getPid());
                    return;
                }
                String nextPid = AdIdMatcher.extractPid(AdConfig2.isStickerFeedChainPreloadEnabled(), wrapper.getPid());
                if (nextPid != null) {
                    AdInfo adInfo = AdConfig2.getAdInfo(nextPid);
                    if (adInfo != null && adInfo.isValid()) {
                        AdManager.getInstance().preloadAds(adInfo);
                    }
                }
            }

            @Override
            public void onAdLoaded(AdInfo adInfo, AdWrapper wrapper, boolean isFromCache) {
                // Cached results go to onAdPreloaded, which acts only with chain preloading on;
                // with it off, this listener ignores them.
                if (isFromCache) { onAdPreloaded(adInfo, wrapper, isFromCache); return; }
                if (!checkIsCurrent(adInfo)) {
                    return;
                }
                ThreadUtils.run(() -> onLoadSuccess(adInfo, wrapper, item));
            }

            // The flag and match are checked here before posting, and onPreloadSuccess checks the
            // match again on the posted task.
            public void onAdPreloaded(AdInfo adInfo, AdWrapper wrapper, boolean isFromCache) {
                Logger2.debug(TAG, "onAdLoadPreloadSucc ???");
                if (AdConfig2.isStickerFeedChainPreloadEnabled() && checkIsCurrent(adInfo)) {
                    ThreadUtils.run(() -> {
                        onPreloadSuccess(adInfo, item, wrapper);
                    });
                }


            }

            @Override
            public void onAdLoadFailed(AdInfo adInfo, boolean isFromCache, AdLoadException e) {
                // A matching failure retries once per item. The "ad_retry" extra is set after the
                // reload request, and later failures return early.
                if (checkIsCurrent(adInfo)) {
                    // retry only once per item
                    if (item.getBooleanExtra("ad_retry", false)) {
                        return;
                    }
                    Logger2.debug(TAG, "onAdLoadFailed: retry =>" + adInfo.getPid());
                    AdManager.getInstance().loadAd(adInfo);
                    item.putExtra("ad_retry", true);
                }
            }
        };
        AdInfo adInfo = item.getData();
        AdManager.getInstance().loadAdWithCallback(adInfo, adListener);
        // Stored after registration so destroyAdHolders can unregister it later.
        loadedAdHolders.add(adListener);
    }

    /**
     * While false, every pending or later callback is discarded.
     */
    public void hideShownFlag() {
        shownFlag.set(false);
    }

    public void showShownFlag() {
        shownFlag.set(true);
    }

    public void addItemAndRefresh(FeedItem item) {
        // Hands the item to the base removeItemAsync, then schedules a full
        // notifyDataSetChangedOnUi 500 ms later.
        super.removeItemAsync(item);
        ThreadUtils.runDelayed(this::notifyDataSetChangedOnUi, 500L);
    }

    @Override
    public void clearItems() {
        // Listeners are unregistered and ads destroyed while the items are still listed, because
        // destroyAds reads getItems; only then does the base clear them.
        reportedPids.clear();
        destroyAdHolders();
        destroyAds();
        super.clearItems();
    }

    public void setSecondSpanType(int end) {
        endColumn = end;
    }

    public void setFirstSpanType(int start) {
        startColumn = start;
    }

    public void destroyAdHolders() {
        for (Object o : loadedAdHolders) {
            // Each listener is unregistered, then the set is emptied so a second call does
            // nothing.
            AdManager.getInstance().unregisterLoadListener((AdCallbackHandle) o);
        }
        loadedAdHolders.clear();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Cleared on detach, which turns off impression tracking in later binds.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * Holds the requested pid; the callback methods come from the anonymous subclass in
     * startLoadAd.
     */
    private static abstract class PreloadAdListener implements AdListener2 {

        String pid;
        PreloadAdListener(String pid) {
            this.pid = pid;
        }
    }


    /**
     * Passed to sticker item and pack info holders on bind.
     */
    public interface ItemActionListener {
        void onPrimaryAction(View view, BaseStickerItem item);

        void onSecondaryAction(View view, BaseStickerItem item);
    }

    /**
     * Passed to share item holders on bind.
     */
    public interface MediaListener {
        void onMediaRemoved(Uri uri);

        void onMediaSelected(Uri uri);
    }

}
