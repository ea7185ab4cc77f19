/*
 * Shows online stickers in a two-column staggered grid, with pull-to-refresh, an optional header
 * of child tags, a report menu per item and footer actions. Every load goes through postLoad onto
 * the UI thread. loadStickers then either fetches from OnlineStickerApi or, when cacheEnable is
 * false and items are already shown, only refilters the current list. Fetched stickers are wrapped
 * as OnlineStickerItem, stripped of reported and downloaded keys, and applied as a reset, an
 * append or a preview. onPause strips AdItem entries, onResume preloads ads and loads again, and a
 * MsgEvent subscription made in onCreate scrolls to the top while the tab is active.
 */
package app.sticker.online;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.internal.FlowLayout;
import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.moudle.stickers.TabTag;
import com.bratelio.sticker.moudle.tag.ui.sticker.TagStickerActivity;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.GridSpacingItemDecoration;
import com.bratelio.sticker.utils.ActivityUtils;
import com.bratelio.sticker.widgets.SafeStaggeredGridLayoutManager;

import app.ads2.AdConfig2;
import events.EventParamsBuilder;
import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;
import app.base.ContentOpener;
import app.config2.RemoteConfigLoader;
import core.AppContext;
import app.dialog2.MessageDialog;
import app.diversion.DiversionManager;
import app.event.EventBus;
import app.event.MsgEvent;
import app.event.NoOpSubscriber;
import app.listener.ItemListener;
import viewutils.RecyclerUtils;
import app.sticker.CustomTagStore;
import app.sticker.item.AdItem;
import app.sticker.item.BaseStickerItem;
import app.sticker.item.OnlineStickerItem;
import app.sticker.item.SelectableTab;
import app.sticker2.LocalStickerHelper;
import app.storage.PreferenceStore;
import ads.manager.AdManager;
import log.Logger2;
import sticker.list.StickerBaseAdapter;
import sticker.list.StickerListWrapperAdapter;
import tenor.OnlineStickerApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class OnlineStickerFragment extends SelectableTab {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private StickerBaseAdapter adapter;
    private int spanCount = 3;
    private boolean loaded = false;
    private View tagHeader;
    private TabTag tab;
    /**
     * Set by setActive through onFastScrollChanged; while false, MsgEvent scroll requests are
     * ignored.
     */
    private boolean scrolling = false;

    /**
     * Drops every BaseStickerItem whose key appears in the stored OnlineStickersDownloaded array;
     * ads and other entries stay. Matches are collected first and applied with removeAll, so the
     * list is not changed while it is being iterated. The list is changed in place.
     */
    private void removeDownloaded(List items) {
        List<String> list = new ArrayList<>(Arrays.asList(PreferenceStore.getInstance().getStringArray("OnlineStickersDownloaded")));

        List removes = new ArrayList();
        for (Object item : items) {
            if (!(item instanceof BaseStickerItem)) {
                continue;
            }

            BaseStickerItem bsItem = (BaseStickerItem) item;
            if (list.contains(bsItem.getKey())) {
                removes.add(item);
            }
        }

        items.removeAll(removes);
    }


    /**
     * Same pattern as removeDownloaded, keyed on the reported ids held by LocalStickerHelper.
     */
    private void removeReported(List items) {
        Set<String> list = LocalStickerHelper.getReportedStickerIds();

        List removes = new ArrayList();
        for (Object item : items) {
            if (!(item instanceof BaseStickerItem)) {
                continue;
            }

            BaseStickerItem bsItem = (BaseStickerItem) item;
            if (list.contains(bsItem.getKey())) {
                removes.add(item);
            }
        }

        items.removeAll(removes);
    }

    /**
     * Both filters mutate the given list in place, so callers pass either a fresh temp list or the
     * adapter's own items.
     */
    private void removeFiltered(List items) {
        removeReported(items);
        removeDownloaded(items);
    }

    /**
     * Returns null when there is no tab, the tab has no child tags, or inflation throws; the list
     * then has no header. Each tag becomes a clickable chip that opens TagStickerActivity for that
     * tag.
     */
    private View createTagHeader() {
        if (tab == null) return null;
        try {
            View view = getLayoutInflater().inflate(R.layout.view_sticker_headr, recyclerView, false);
            List<String> tags = tab.getChildTags();

            if (CollectionUtils.isEmptyCollection(tags)) {
                return null;
            }

            FlowLayout flowLayout = view.findViewById(R.id.flow_layout);
            for (String tag : tags) {
                View item = getLayoutInflater().inflate(R.layout.item_sticker_tag_item, (ViewGroup) view, false);
                item.setOnClickListener(v -> onTagClicked(tag, v));

                TextView textView = item.findViewById(R.id.item_name);
                textView.setText(tag);
                flowLayout.addView(item);
            }
            return view;
        } catch (Exception ignore) {

        }
        return null;
    }


    private void initViews(View view) {
        swipeRefresh = view.findViewById(R.id.refresh_layout);
        swipeRefresh.setOnRefreshListener(this::onPullRefresh);
        ActivityUtils.setRefreshColors(swipeRefresh);

        recyclerView = view.findViewById(R.id.recycler_view);

        // Two columns here and in GridSpacingItemDecoration, so the spacing matches the grid.
        StaggeredGridLayoutManager gridLayoutManager = new SafeStaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        int dividerPixelSize = ActivityUtils.getDimenPixelSize(R.dimen.px2);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(dividerPixelSize, 2));

        adapter = new StickerListWrapperAdapter(getLayoutInflater(), itemListener);
        adapter.setListener(new FeedViewHolder.FeedCallback() {
            @Override
            public void onRetry() {
                // With cacheEnable true, a fetch happens even when items are already shown.
                postLoad("OnMoreClick", false, true);
            }

            @Override
            public void onFooterAction(int actionType) {
                // Footer action 1 opens the remotely configured GP-Link diversion and logs the
                // click. Action 2 loads more with cacheEnable set and no spinner. Action 3 only
                // logs that the footer was shown. Any other code is ignored.
                switch (actionType) {
                    case 1:
                        DiversionManager.INSTANCE.fromRemoteConfig("GP-Link").open(getActivity());
                        Analytics.trackExtras("Footer_GP_Click", AnalyticsParams.of("portal", "StickerListOnline"));
                        return;
                    case 2:
                        postLoad("onMoreShow", false, true);
                        return;
                    case 3:
                        Analytics.trackExtras("Footer_GP_Show", AnalyticsParams.of("portal", "StickerListOnline"));
                        return;
                }
            }
        });

        // The header starts hidden. scrollToFirstItem makes it visible after the first result,
        // once the list has been scrolled to the first sticker.
        tagHeader = createTagHeader();
        if (tagHeader != null) {
            tagHeader.setVisibility(View.GONE);
            adapter.setHeaderView(tagHeader);
        }

        recyclerView.setAdapter(adapter);
    }

    private void onTagClicked(String tag, View v) {
        Analytics.track("StickerList_Online_Tag_Clicked");
        TagStickerActivity.start(getActivity(), tag, tag, "OnlineSticker");
    }

    private void onPullRefresh() {
        postLoad("onPull", true, true);
    }

    /**
     * Hops to the UI thread first, so callers on any thread can start a load. needScroll decides
     * whether the pull spinner shows and is passed on to the API; cacheEnable forces a fetch.
     */
    private void postLoad(String loadType, boolean needScroll, boolean cacheEnable) {
        ThreadUtils.runOnUiThread(() -> {
            loadStickersOnMain(loadType, needScroll, cacheEnable);
        });
    }

    private void loadStickersOnMain(String loadType, boolean needScroll, boolean cacheEnable) {
        loadStickers(loadType, needScroll, cacheEnable);
    }

    private void loadStickers(String loadType, boolean needScroll, boolean cacheEnable) {

        // A fetch starts when cacheEnable is set or nothing is shown. Otherwise current items are
        // refiltered for stickers reported or downloaded since, and ads are removed, without
        // reloading.
        if (cacheEnable || adapter.getItems().isEmpty()) {
            postLoadingState(loadType, needScroll);

            String tag = null;
            if (tab != null) {
                tag = tab.getTag();
            }
            // The request is keyed by this fragment's hashCode and uses the tab's tag when a tab
            // is set. Each callback hands its result to a post method, which applies it on the UI
            // thread.
            OnlineStickerApi.loadStickerList(String.valueOf(hashCode()), loadType, "/r/s/tabs/news", false, tag, null, 1, false, needScroll, cacheEnable, new ItemListener() {
                @Override
                public void onItemsChanged(boolean reset, boolean hasMore, List items) {
                    // Items are wrapped and filtered before posting, so a fetched result never
                    // brings reported or downloaded stickers into the adapter.
                    List<OnlineStickerItem> temp = new ArrayList<>();
                    for (OnlineSticker item : (List<OnlineSticker>) items) {
                        temp.add(new OnlineStickerItem(item));
                    }

                    removeFiltered(temp);
                    postResult(loadType, reset, hasMore, temp);
                }

                @Override
                public void onItemsFailed(List items, String error) {
                    // A failure that still carries items shows them, using needScroll as the reset
                    // flag and reporting no more pages. Only an empty failure goes to the error
                    // footer.
                    if (!CollectionUtils.isEmptyCollection(items)) {
                        List<OnlineStickerItem> temp = new ArrayList<>();
                        for (OnlineSticker item : (List<OnlineSticker>) items) {
                            temp.add(new OnlineStickerItem(item));
                        }
                        removeFiltered(temp);
                        postResult(loadType, needScroll, false, temp);
                        return;
                    }
                    postLoadError(loadType, error);
                }

                @Override
                public void onItemsSelected(List items) {
                    List<OnlineStickerItem> temp = new ArrayList<>();
                    for (OnlineSticker item : (List<OnlineSticker>) items) {
                        // In the audit channel each preview sticker is stamped with the current
                        // time as its update time before it is wrapped.
                        if (RemoteConfigLoader.getInstance().isAuditChannel()) {
                            item.setUpdateTime(new Date(System.currentTimeMillis()));
                        }
                        temp.add(new OnlineStickerItem(item));
                    }

                    postPreview(temp);
                }
            });
        } else {
            removeFiltered(adapter.getItems());
            clearPlaceholdersKeepAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    private void postLoadError(String loadType, String errorMessage) {
        ThreadUtils.runOnUiThread(() -> {
            onLoadFailed(loadType, errorMessage);
        });
    }

    /**
     * The spinner always stops. The footer status depends only on whether the adapter is empty: 0
     * when empty, 3 when items remain, and the shown items are kept.
     */
    private void onLoadFailed(String loadType, String errorMessage) {
        swipeRefresh.setRefreshing(false);
        if (adapter.isItemsEmpty()) {
            adapter.setFooterStatus(0);
        } else {
            adapter.setFooterStatus(3);
        }

    }

    private void postPreview(List<OnlineStickerItem> items) {
        ThreadUtils.runOnUiThread(() -> {
            onPreviewLoaded(items);
        });
    }

    private void onPreviewLoaded(List<OnlineStickerItem> items) {
        showPreview(items);
    }

    /**
     * A preview replaces the whole list and sets footer status 4, the same status a result with no
     * more pages uses.
     */
    private void showPreview(List<OnlineStickerItem> items) {
        Logger2.debug("Style.Sticker", "onDataLoadPreview: count=" + items.size());
        adapter.setFooterStatus(4);
        scrollToFirstIfNeeded();
        adapter.clearItems();
        adapter.appendAll(items);
        adapter.notifyDataSetChangedOnUi();
    }

    private void postLoadingState(String loadType, boolean needScroll) {
        ThreadUtils.runOnUiThread(() -> {
            setLoadingState(loadType, needScroll);
        });
    }

    /**
     * The spinner shows only when needScroll is set, as for pull, resume and scroll-to-top loads;
     * the footer is set to 2 while the request runs.
     */
    private void setLoadingState(String loadType, boolean needScroll) {
        swipeRefresh.setRefreshing(needScroll);
        adapter.setFooterStatus(2);
    }

    private void postResult(String loadType, boolean d, boolean f, List<OnlineStickerItem> items) {
        ThreadUtils.runOnUiThread(() -> {
            onResultReceived(loadType, d, f, items);
        });
    }

    /**
     * d is the reset flag and f the has-more flag; f picks footer 1 or 4. A reset with no items
     * keeps the current list and only refreshes. A reset with items clears and replaces the list.
     * Otherwise the items go through appendAll and addAll onto the current list.
     */
    private void onResultReceived(String loadType, boolean d, boolean f, List<OnlineStickerItem> items) {
        swipeRefresh.setRefreshing(false);
        adapter.setFooterStatus(f ? 1 : 4);

        if (d && items.isEmpty()) {
            adapter.notifyDataSetChangedOnUi();
            return;
        }

        // Called before the items change, but the scroll itself is posted, so it runs after the
        // new items are laid out.
        scrollToFirstIfNeeded();

        if (!d) {
            adapter.appendAll(items);
            adapter.addAll(items);
        } else {
            adapter.clearItems();
            adapter.appendAll(items);
            adapter.notifyDataSetChangedOnUi();
        }
    }

    @Override
    public void setActive(boolean active) {
        ThreadUtils.runOnUiThread(() -> {
            onFastScrollChanged(active);
        });
    }

    /**
     * The flag is stored even before the views exist; the list is shown or hidden only once
     * recyclerView is set.
     */
    private void onFastScrollChanged(boolean active) {
        scrolling = active;
        if (recyclerView == null) return;
        if (active) {
            RecyclerUtils.show(recyclerView, null);
        } else {
            RecyclerUtils.hide(recyclerView, null);
        }
    }

    private void postScrollToTop() {
        ThreadUtils.runOnUiThread(this::scrollToTop);
    }

    private void scrollToTop() {
        scrollToTopAndRefresh();
    }

    /**
     * Handles event 100: a smooth scroll to the top plus a forced fetch with the spinner. Event
     * 101 only scrolls.
     */
    private void scrollToTopAndRefresh() {
        recyclerView.smoothScrollToPosition(0);
        postLoad("refresh", true, true);
    }

    /**
     * Walks a copy backwards so that removing an index does not shift entries still to be visited,
     * then replaces the adapter contents with the ad-free list and notifies.
     */
    private void clearPlaceholders() {
        List<BaseStickerItem> items = new ArrayList<>(adapter.getItems());
        for (int i = items.size() - 1; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof AdItem) {
                items.remove(i);
            }
        }

        adapter.clearItems();
        adapter.appendAll(items);
        adapter.notifyDataSetChangedOnUi();
    }

    /**
     * Same as clearPlaceholders without the notify; loadStickers calls notifyDataSetChanged itself
     * right after.
     */
    private void clearPlaceholdersKeepAdapter() {
        List<BaseStickerItem> items = new ArrayList<>(adapter.getItems());
        for (int i = items.size() - 1; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof AdItem) {
                items.remove(i);
            }
        }

        adapter.clearItems();
        adapter.appendAll(items);
    }

    /**
     * Acts only when a header exists, and only once per view: recyclerView's tag is the done
     * marker, set by scrollToFirstItem. The scroll is posted so it runs after the current layout
     * pass.
     */
    private void scrollToFirstIfNeeded() {
        if (tagHeader == null) {
            return;
        }

        if (recyclerView.getTag() != null) {
            return;
        }

        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            recyclerView.post(() -> scrollToFirstItem());
        }
    }

    /**
     * Position 1 is the first sticker because the header sits at position 0. Scrolling there with
     * offset 0 leaves the header just above the visible area before it is made visible.
     */
    private void scrollToFirstItem() {
        recyclerView.scrollToPosition(1);
        StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        lm.scrollToPositionWithOffset(1, 0);

        tagHeader.setVisibility(View.VISIBLE);
        recyclerView.setTag(0);
    }

    private void postReportDialog(final BaseStickerItem item) {
        ThreadUtils.runOnUiThread(() -> showReportDialog(item));
    }

    private void showReportDialog(BaseStickerItem item) {
        showReport(item);
    }

    /**
     * The dialog cannot be dismissed by back or outside touch. The positive button only closes it
     * and logs a cancel; the negative button submits the report.
     */
    private void showReport(final BaseStickerItem item) {
        Analytics.track("StickerList_Online_Report_Show");

        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(getString(R.string.reports));
        dialog.setMessage(getString(R.string.report_clear));
        dialog.setCancelable(false);
        dialog.setPositiveClickListener(v -> {
                    dialog.dismiss();
                    Analytics.track("StickerList_Online_Report_Cancel");
                }
        );

        dialog.setNegativeClickListener(v -> {
            onReportSubmit(dialog, item, v);
        });

        dialog.show();
    }

    /**
     * The key is recorded as reported, so later fetches and refilters drop it through
     * removeReported. The adapter's addItemAndRefresh is then called with the item.
     */
    private void onReportSubmit(final MessageDialog dialog, final BaseStickerItem item, View v) {
        dialog.dismiss();
        LocalStickerHelper.reportStickers(item.getKey());

        adapter.addItemAndRefresh(item);
        Analytics.track("StickerList_Online_Report_Submit");
    }

    /**
     * Both actions cast the item to OnlineStickerItem, so the adapter must pass only that type to
     * them: the primary action opens the report menu and the secondary one opens the detail
     * screen.
     */
    private StickerBaseAdapter.ItemActionListener itemListener = new StickerBaseAdapter.ItemActionListener() {
        @Override
        public void onPrimaryAction(View view, BaseStickerItem item) {
            showMenu(view, (OnlineStickerItem) item);
        }

        @Override
        public void onSecondaryAction(View view, BaseStickerItem item) {
            openDetail(view, (OnlineStickerItem) item);
        }

        public void openDetail(View view, final OnlineStickerItem item) {
            ContentOpener.openStickerDetail(AppContext.getContext(), item.getData().getId(), null, null, false, "online", null, -1, -1, null, null);
            Analytics.track("StickerList_Online_Item_Click");
        }

        public void showMenu(View view, final OnlineStickerItem item) {
            // When createPopupMenu returns null, nothing is logged and no click listener is set.
            final PopupMenu popupMenu = ActivityUtils.createPopupMenu(view.getContext(), view, R.menu.menu_online_sticker_report);
            if (popupMenu != null) {
                Analytics.trackParams("StickerList_Online_Item_Menu_Click", EventParamsBuilder.create().put("lang", String.valueOf(RemoteConfigLoader.getInstance().getContentLangId())).build());
                popupMenu.setOnMenuItemClickListener(menuItem -> onMenuItemClick(item, menuItem));
            }
        }

        private boolean onMenuItemClick(OnlineStickerItem item, MenuItem menuItem) {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.menu_report) {
                postReportDialog(item);
            }
            // Returns true for every menu item, so any click counts as handled, not just the
            // report entry.
            return true;
        }
    };

    private io.reactivex.disposables.CompositeDisposable disposable;

    /**
     * Any earlier subscription is disposed first, so repeated calls leave a single subscriber.
     * Each Disposable is collected in onSubscribe so that disposeSubscription can end it.
     */
    private void registerEvents() {
        disposeSubscription();
        disposable = new io.reactivex.disposables.CompositeDisposable();

        EventBus bus = EventBus.getInstance();
        bus.observe(MsgEvent.class).subscribe(new NoOpSubscriber() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                disposable.add(d);
            }

            @Override
            public void onNext(Object o) {
                MsgEvent event = (MsgEvent) o;
                handleEvent(event);
            }

            public void handleEvent(MsgEvent event) {
                // Events are acted on only while the flag set by setActive is true; codes other
                // than 100 and 101 are ignored.
                if (!scrolling) {
                    return;
                }

                int eventCode = event.getCode();
                if (eventCode == 100) {
                    postScrollToTop();
                } else if (eventCode == 101) {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });
    }

    private void disposeSubscription() {
        if (disposable == null) {
            return;
        }

        // The container is cleared and disposed, then the field is nulled, so repeated calls do
        // nothing and a later registerEvents starts fresh.
        if (!disposable.isDisposed()) {
            disposable.clear();
            disposable.dispose();
        }

        disposable = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_online_sticker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The event subscription ends with the fragment, and the adapter is emptied and its footer
        // callback removed.
        disposeSubscription();

        if (adapter != null) {
            adapter.clearItems();
            adapter.notifyDataSetChangedOnUi();
            adapter.setListener(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.hideShownFlag();
        // Ads are stripped on pause. A resume with items shown only refilters them.
        clearPlaceholders();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads for the sdb1 slot are preloaded on every resume, after onPause has stripped the ad
        // items.
        AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("sdb1"));
        adapter.showShownFlag();

        boolean empty = adapter.isItemsEmpty();
        // cacheEnable is false here, so a resume fetches only when nothing is shown ("FirstIn").
        // Otherwise the shown items are refiltered.
        postLoad(empty ? "FirstIn" : "onResume", true, false);

        CustomTagStore.loadCustomTags();

        // StickerList_Show is logged only when a portal is set.
        if (getPortal() != null) {
            Analytics.trackParams("StickerList_Show", EventParamsBuilder.of("site", getPortal()));
        }
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }
}
