/*
 * Shows a paged, staggered grid of online stickers for one tab, tag page or "group see all" view.
 * Loads start in requestLoad and doLoad, which call OnlineStickerApi. Its callbacks turn stickers
 * into items, filter them, and post them to onDataLoadPreview, onDataLoaded or onLoadFailed on the
 * UI thread. Every step carries a request id compared with loadId, so a newer forced refresh makes
 * older results drop silently. Group see-all state (groupIds, groupPortal, groupType,
 * restoreGroup, groupLoading) is shared by setActive, onResume and the load path. A one-time
 * spotlight guide is shown on the first sticker once the fragment is resumed.
 */
package app.sticker.ui;

import core.AppContext;

import tenor.OnlineStickerApi;

import app.listener.ItemListener;

import ai.tagsearch.TagUtils;

import app.sylatia.GuideManager;
import app.sylatia.ItemState;
import app.sylatia.SlGuideEvent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.internal.FlowLayout;
import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.serverAnalysis.Item;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.moudle.main.config.Tab;
import com.bratelio.sticker.moudle.stickers.TabTag;
import com.bratelio.sticker.moudle.tag.data.TagConfig;
import com.bratelio.sticker.moudle.tag.ui.sticker.TagStickerActivity;
import com.bratelio.sticker.opener.OpenStickerDetailParams;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.FeedListUtils;
import com.bratelio.sticker.utils.GridSpacingItemDecoration;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import com.bratelio.sticker.widgets.SafeStaggeredGridLayoutManager;

import ads.manager.AdManager;

import ads.manager.AdPlacement;

import app.lanrono.LanroNoFeedHelper;

import app.analytics2.Analytics;
import events.EventParams;

import app.event.EventBus;
import app.event.MsgEvent;
import app.event.NoOpSubscriber;

import app.config2.RemoteConfigLoader;

import app.base.ContentOpener;

import app.dialog2.MessageDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import events.EventParamsBuilder;

import app.ads.SearchAdListener;

import feed.items.FeedItem;

import sticker.list.StickerAdPositionHelper;
import sticker.list.StickerListWrapperAdapter;
import sticker.list.StickerBaseAdapter;

import app.state2.PendingSeeAllStore;
import app.state2.StickerGroupSeeAllPayload;

import app.report.ItemClickReporter;

import app.diversion.DiversionManager;

import log.Logger;

import app.storage.PreferenceStore;

import app.dialogs2.FeedAdHelper;
import flags.FeatureFlags;

import app.sticker2.LocalStickerHelper;

import app.sticker.item.AdItem;
import app.sticker.item.LanroNoItem;
import app.sticker.item.SelectableTab;
import app.sticker.item.OnlineStickerItem;
import app.sticker.item.BaseStickerItem;
import app.action.MoreMenuBottomSheetDialog;
import app.action.PackAction;

import tag.TagListView;

import ui.spotlight.SpotlightListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Fragment for one sticker feed page; each instance keeps its own adapter, load generation counter
 * and guide state, so the guide is shown at most once per instance.
 */
public class OnlineStickerListFragment extends SelectableTab {
    private CompositeDisposable busDisposables;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private StickerListWrapperAdapter adapter;
    private View headerView;
    private StaggeredGridLayoutManager layoutManager;
    private String groupPortal;
    private String groupType;
    protected CompositeDisposable guideDisposables;
    private boolean flagged;
    /** The tag this page lists, when it is a tag page of the sticker tab. */
    private TabTag tabTag;
    /** The portal of the host page this tag page sits in. */
    private String parentPortal;
    /**
     * Run once at the end of the next onResume, after the list state is restored, and then
     * cleared.
     */
    private Runnable pendingAction;
    /**
     * Set only when the tag-config header is installed; onResume then logs a tag tab show event.
     */
    private boolean hasTagHeader = false;
    /**
     * Updated by setActive; bus events for refresh and scroll-to-top are ignored while this is
     * false.
     */
    private boolean tabVisible = false;
    /**
     * Keys of stickers to leave out while in group see-all mode; an empty set means no group
     * filtering.
     */
    private Set groupIds = Collections.EMPTY_SET;
    /**
     * Set when the page is hidden during group mode, so the next show clears the list and reloads
     * the group.
     */
    private boolean restoreGroup = false;
    // id of the latest load request; results of older requests are dropped
    private final AtomicInteger loadId = new AtomicInteger();
    /**
     * True while a group see-all load is running; volatile because it is also set from paths that
     * run off the UI thread.
     */
    private volatile boolean groupLoading = false;
    protected boolean guideEventReceived = false;
    /**
     * Set when showSlGuide runs before the fragment is resumed; onResume replays the guide and
     * clears it.
     */
    private boolean pendingGuide = false;
    boolean guideShown = false;
    /**
     * Receives taps from the adapter: the primary action opens the item menu and the secondary
     * action opens the sticker detail.
     */
    private StickerBaseAdapter.ItemActionListener itemClickListener = new StickerBaseAdapter.ItemActionListener() {
        // Logs an extra per-portal click event only on the page named "for_you" with a non-empty
        // portal.
        private void logForYouClick(String stickerId) {
            if ("for_you".equals(getPageName()) && !StringUtils.isEmpty(getPortal())) {
                Analytics.logEventParams("StickerList_" + getPortal() + "_Online_Item_Click", EventParams.of("item_id", stickerId));
            }
        }

        @Override
        public void onPrimaryAction(View view, BaseStickerItem item) {
            // The cast assumes the adapter reports only OnlineStickerItem instances to this
            // listener.
            showStickerMenu(view, (OnlineStickerItem) item);
        }

        @Override
        public void onSecondaryAction(View view, BaseStickerItem item) {
            openSticker(view, (OnlineStickerItem) item);
        }

        public void openSticker(View view, OnlineStickerItem stickerItem) {
            // Picks the portal in priority order: the group portal in group mode, "tag" on a tag
            // page, otherwise the page portal.
            String portal;
            if (isGroupMode()) {
                portal = groupPortal;
            } else if (tabTag != null) {
                portal = "tag";
            } else {
                portal = getPortal();
            }
            // A server analysis Item may ride in the sticker extras; when present it is registered
            // with the click reporter and passed on in the detail params.
            Item item = null;
            String type;
            if (isGroupMode()) {
                type = groupType;
            } else {
                type = null;
            }
            String strategy = stickerItem.getData().getStrategy();
            OnlineSticker sticker = stickerItem.getData();
            Object objectExtra = stickerItem.getData().getExtras()
                    .getObjectExtra("ONLINE_STICKER_EXTRA_VIEW_ITEM_KEY");
            if (objectExtra instanceof Item) {
                item = (Item) objectExtra;
            }
            if (item != null) {
                ItemClickReporter.INSTANCE.addItem(item);
            }
            // Opens the detail screen with the HD and animation flags and the strategy taken from
            // the sticker, and with the group type only in group mode.
            ContentOpener.openStickerDetailWithSource(AppContext.getContext(), stickerItem.getData().getId(), null, null, false, portal, null,
                    stickerItem.getData().getIsHD(), stickerItem.getData().getAnim(), null,
                    new OpenStickerDetailParams(null, null, -1, strategy, item), type);
            HashMap map = new HashMap<>();
            map.put("portal", portal);
            map.put("author", sticker.getAuthorTypeName());
            // The logged index is the sticker's position among adapter items as computed by
            // StickerAdPositionHelper, so inserted ads and placeholders affect how it is counted.
            map.put("index", "" + StickerAdPositionHelper.indexOfSticker(adapter.getItems(), sticker));
            // The type key is added only in group mode, because type stays null otherwise.
            if (!StringUtils.isEmpty(type)) {
                map.put("type", type);
            }
            Analytics.logEventMap("StickerList_Online_Item_Click", map);
            logForYouClick(sticker.getId());
        }

        public void showStickerMenu(View view, OnlineStickerItem stickerItem) {
            Analytics.logEventMap("StickerList_Online_Item_Menu_Click", EventParamsBuilder.create().put("lang", String.valueOf(RemoteConfigLoader.getInstance().getLang())).build());
            MoreMenuBottomSheetDialog menuDialog = new MoreMenuBottomSheetDialog();
            // LinkedHashMap keeps insertion order, so entries appear in the menu in the order they
            // are put; the only entry is REPORT.
            LinkedHashMap<PackAction, Function0<Unit>> menu = new LinkedHashMap<>();
            // The menu action returns Unit because the dialog takes Kotlin Function0 callbacks.
            menu.put(PackAction.REPORT, () -> {
                postReport(stickerItem);
                return Unit.INSTANCE;
            });
            menuDialog.setConfig(menu);
            menuDialog.show(getChildFragmentManager(), "sticker_menu");
        }
    };

    /**
     * Replaces the whole list with a preview batch from onItemsSelected, after removing group
     * items; results for an older request id are dropped.
     */
    private void onDataLoadPreview(List list, int requestId) {
        if (requestId != loadId.get()) {
            return;
        }
        removeGroupItems(list);
        Logger.debug("Main.Sticker.Online", "onDataLoadPreview: count=" + list.size());
        // Uses footer status 4, the same value onDataLoaded sets when hasMore is false.
        adapter.setFooterStatus(4);
        // The header starts hidden when it comes from createTagHeader and is shown once any data
        // arrives.
        View header = this.headerView;
        if (header != null) {
            header.setVisibility(View.VISIBLE);
        }
        adapter.clearItems();
        adapter.appendAll(list);
        adapter.notifyDataSetChangedOnUi();
    }

    /**
     * Loader callbacks may arrive off the UI thread, so refreshing, loaded, failed and preview
     * updates are all posted through ThreadUtils.
     */
    private void postRefreshing(String portal, boolean refreshing, int requestId) {
        ThreadUtils.runOnUiThread(() -> showRefreshing(portal, refreshing, requestId));
    }

    private void showRefreshing(String portal, boolean refreshing, int requestId) {
        if (requestId != loadId.get()) {
            return;
        }
        // The refreshing flag comes from the load's refresh argument, so the spinner shows only
        // for refresh loads.
        refreshLayout.setRefreshing(refreshing);
        adapter.setFooterStatus(2);
    }

    private void postLoaded(String portal, boolean refresh, boolean hasMore, List list, int requestId) {
        ThreadUtils.runOnUiThread(() -> onDataLoaded(portal, refresh, hasMore, list, requestId));
    }

    /**
     * Applies one page of results: it strips group items, sets the footer, decorates the list with
     * placeholders and ads, then replaces or extends the adapter and may chain the next group
     * page.
     */
    private void onDataLoaded(String portal, boolean refresh, boolean hasMore, List list, int requestId) {
        if (requestId != loadId.get()) {
            return;
        }
        boolean needMore;
        // needMore is true only when group filtering left no sticker and the server has more. For
        // example, a 20-item page whose keys are all in groupIds, with hasMore true, becomes
        // empty, so the next page is requested.
        if (removeGroupItems(list) && hasMore) {
            needMore = true;
        } else {
            needMore = false;
        }
        refreshLayout.setRefreshing(false);
        adapter.setFooterStatus(hasMore ? 1 : 4);
        // An empty page that still needs more is not shown; the next page is fetched under the
        // same request id.
        if (list.isEmpty() && needMore) {
            adapter.notifyDataSetChangedOnUi();
            continueGroupLoad(portal, true, requestId);
            return;
        }
        // An empty refresh still clears nothing here; it only redraws, tries the guide, and lets
        // continueGroupLoad settle groupLoading.
        if (refresh && list.isEmpty()) {
            adapter.notifyDataSetChangedOnUi();
            this.recyclerView.post(this::showSlGuide);
            continueGroupLoad(portal, needMore, requestId);
            return;
        }
        View header = this.headerView;
        if (header != null) {
            header.setVisibility(View.VISIBLE);
        }
        // The guide limit is a persisted show counter compared with a remote maximum; showSlGuide
        // checks the same limit again.
        boolean underTimesLimit = PreferenceStore.getInstance().getInt("showSlGuideTimes", 0) < RemoteConfigLoader.getInstance().getSlGuideMaxTimes();
        boolean willShowGuide = !this.guideShown && underTimesLimit;
        // The guide item is marked only on refresh pages, where the first sticker will be at the
        // top.
        if (refresh && willShowGuide) {
            ItemState.markGuideItem(list);
        }
        // Both insertion helpers get the current adapter items, or an empty list on refresh
        // because those items are about to be replaced, together with the new page they modify in
        // place.
        LanroNoFeedHelper.insertPlaceholder(getTabKey(), refresh ? Collections.EMPTY_LIST : adapter.getItems(), list, 8, getSpanCount());
        if (FeatureFlags.isAdsEnabled()) {
            FeedAdHelper.insertFeedAd("sticker_online", refresh ? Collections.EMPTY_LIST : adapter.getItems(), list, getSpanCount());
        }
        // Paging appends to the existing items; refresh clears first. Both paths post showSlGuide
        // so it runs after the RecyclerView lays out the new items.
        if (!refresh) {
            adapter.appendAll(list);
            adapter.addAll(list);
            this.recyclerView.post(this::showSlGuide);
        } else {
            adapter.clearItems();
            adapter.appendAll(list);
            adapter.notifyDataSetChangedOnUi();
            this.recyclerView.post(this::showSlGuide);
        }
        // Runs last so the next group page starts only after this page has been applied.
        continueGroupLoad(portal, needMore, requestId);
    }

    /**
     * Brings the group see-all state up to date when the page is shown or resumed. Returns true
     * when a group load was started or is already running, which tells onResume to skip its own
     * default load.
     */
    private boolean restoreGroupSeeAll() {
        // A pending see-all payload stored for this portal replaces the current group ids, portal
        // and type.
        StickerGroupSeeAllPayload state = PendingSeeAllStore.takeGroup(getPortal());
        if (state != null) {
            groupIds = state.getExcludedStickerIds();
            groupPortal = state.getPortal();
            groupType = state.getType();
        }
        // The adapter is null until initViews has run, so nothing can be restored before the view
        // exists.
        StickerBaseAdapter feedAdapter = this.adapter;
        if (feedAdapter == null) {
            return false;
        }
        // Restore case after the page was hidden in group mode: the list is cleared at once so
        // stale items are not shown.
        boolean restore = this.restoreGroup;
        String groupSeeAll = "groupSeeAll";
        if (restore) {
            feedAdapter.clearItems();
            this.adapter.notifyDataSetChangedOnUi();
            // restoreGroup stays true while the fragment is not resumed, so a later call retries
            // the reload.
            if (!isResumed()) {
                return false;
            }
            this.restoreGroup = false;
            // Both portal names start with "groupSeeAll", so isGroupSeeAll treats either load as a
            // group load when it finishes or fails.
            return loadGroupSeeAll(groupIds.isEmpty() ? "groupSeeAllRestore" : groupSeeAll);
        }
        // Returning true here keeps onResume from starting a second load over a running group
        // load.
        if (groupLoading) {
            return true;
        }
        if (groupIds.isEmpty()) {
            return false;
        }
        // No sticker items at all, only ads or placeholders: clear and load the group from
        // scratch, but only when resumed.
        if (!hasStickers(this.adapter.getItems())) {
            this.adapter.clearItems();
            this.adapter.notifyDataSetChangedOnUi();
            return isResumed() && loadGroupSeeAll("groupSeeAll");
        }
        // Stickers exist: drop the excluded keys in place. If any sticker survives, only the ads
        // and placeholders are rebuilt around it.
        removeGroupItems(this.adapter.getItems());
        if (hasStickers(this.adapter.getItems())) {
            reinsertAds();
        } else {
            this.adapter.clearItems();
            if (isResumed()) {
                this.adapter.notifyDataSetChangedOnUi();
                return loadGroupSeeAll("groupSeeAll");
            }
        }
        // Notifies for the in-place changes above; reinsertAds itself does not notify.
        this.adapter.notifyDataSetChangedOnUi();
        return false;
    }

    private void postRefresh() {
        ThreadUtils.runOnUiThread(() -> refresh());
    }

    /**
     * Clears group mode, scrolls to the top and starts a forced refresh, which raises loadId so
     * any running load is dropped.
     */
    private void refresh() {
        resetGroup();
        recyclerView.smoothScrollToPosition(0);
        load("refresh", true, true);
    }

    /**
     * Called on stop: rebuilds the list without ad items and, unless the join-group card should
     * still be shown, without LanroNoItem placeholders. A copy is edited so the adapter list is
     * replaced in one step; any exception leaves the list as it was.
     */
    private void removeAdItems() {
        try {
            List list = new ArrayList<>(adapter.getItems());
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                FeedItem item = (FeedItem) iterator.next();
                if (item instanceof AdItem) {
                    iterator.remove();
                    continue;
                }
                if (item instanceof LanroNoItem && !LanroNoFeedHelper.shouldShowJoinGroup()) {
                    iterator.remove();
                }
            }
            adapter.clearItems();
            adapter.appendAll(list);
            adapter.notifyDataSetChangedOnUi();
        } catch (Exception e) {}
    }

    /**
     * Strips ad items and inserts placeholders and ads again over the whole list, as if it were a
     * fresh page. The caller must notify the adapter afterwards.
     */
    private void reinsertAds() {
        List list = new ArrayList<>(adapter.getItems());
        // Walks backwards so that removing by index does not shift the elements still to be
        // visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) instanceof AdItem) {
                list.remove(i);
            }
        }
        String tabKey = getTabKey();
        List emptyList = Collections.EMPTY_LIST;
        LanroNoFeedHelper.insertPlaceholder(tabKey, emptyList, list, 8, getSpanCount());
        if (FeatureFlags.isAdsEnabled()) {
            FeedAdHelper.insertFeedAd("sticker_online", emptyList, list, getSpanCount());
        }
        adapter.clearItems();
        adapter.appendAll(list);
    }

    /**
     * Posts to the UI thread because the menu callback may run outside it, and the dialog needs
     * the activity.
     */
    private void postReport(BaseStickerItem item) {
        ThreadUtils.runOnUiThread(() -> showReportDialog(item));
    }

    private void showReportDialog(BaseStickerItem item) {
        Analytics.logEvent("StickerList_Online_Report_Show");
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(getString(2131888078));
        dialog.setMessage(getString(2131887493));
        // The dialog can't be cancelled, so only the two buttons close it.
        dialog.setCancelable(false);
        // The positive button only cancels the report.
        dialog.setPositiveClickListener(view -> {
            dialog.dismiss();
            Analytics.logEvent("StickerList_Online_Report_Cancel");
        });
        // The negative button submits the report: it stores the sticker key as reported, which
        // makes removeReported filter it from later loads, and removes the item from the current
        // list.
        dialog.setNegativeClickListener(view -> {
            dialog.dismiss();
            LocalStickerHelper.reportStickers(item.getKey());
            FeedListUtils.removeFeedItem(adapter, item);
            Analytics.logEvent("StickerList_Online_Report_Submit");
        });
        dialog.show();
    }

    /**
     * Starts a forced refresh for the group unless one is running. It returns true in both cases,
     * so callers treat the load as in progress.
     */
    private boolean loadGroupSeeAll(String portal) {
        if (groupLoading) {
            return true;
        }
        groupLoading = true;
        load(portal, true, true);
        return true;
    }

    /**
     * Subscribes to the app event bus; any earlier subscription is disposed first, so repeated
     * calls keep only one subscription.
     */
    private void subscribeEvents() {
        disposeEvents();
        busDisposables = new CompositeDisposable();
        EventBus.getInstance().observe(MsgEvent.class).subscribe(new NoOpSubscriber() {
            @Override
            public void onSubscribe(Disposable handle) {
                // The subscription handle is collected here so disposeEvents can end it in
                // onDestroy.
                busDisposables.add(handle);
            }

            @Override
            public void onNext(Object event) {
                onTabEvent((MsgEvent) event);
            }

            public void onTabEvent(MsgEvent event) {
                // Code 200 triggers a full refresh and code 201 scrolls to the top; other codes
                // are ignored.
                if (tabVisible) {
                    int code = event.getCode();
                    if (code == 200) {
                        postRefresh();
                        return;
                    }
                    if (code == 201) {
                        recyclerView.smoothScrollToPosition(0);
                        return;
                    }
                }
            }
        });
    }

    private void disposeEvents() {
        CompositeDisposable disposables = busDisposables;
        if (disposables == null) {
            return;
        }
        if (!disposables.isDisposed()) {
            busDisposables.clear();
            busDisposables.dispose();
        }
        // Setting the field to null lets subscribeEvents start over with a new container.
        busDisposables = null;
    }

    /**
     * Ends the sticky guide subscription; onResume creates a new container when this has left the
     * field null.
     */
    private void disposeGuideEvents() {
        CompositeDisposable disposables = this.guideDisposables;
        if (disposables != null) {
            if (!disposables.isDisposed()) {
                this.guideDisposables.clear();
                this.guideDisposables.dispose();
            }
            this.guideDisposables = null;
        }
    }

    // returns true when no sticker is left after removing the group's items
    private boolean removeGroupItems(List list) {
        // The removal happens in place on the given list, so callers see the filtered list
        // afterwards.
        if (!groupIds.isEmpty() && list != null && !list.isEmpty()) {
            list.removeIf((Predicate<FeedItem>) item -> item instanceof BaseStickerItem && groupIds.contains(((BaseStickerItem) item).getKey()));
            return !hasStickers(list);
        }
        return false;
    }

    /**
     * Leaves group mode completely, including the restore flag and the pending payload stored for
     * this portal, so a later show won't bring the group back.
     */
    private void resetGroup() {
        groupIds = Collections.EMPTY_SET;
        groupPortal = null;
        groupType = null;
        restoreGroup = false;
        groupLoading = false;
        PendingSeeAllStore.removeGroup(getPortal());
    }

    /**
     * Removes stickers whose key is in the persisted "OnlineStickersDownloaded" list.
     */
    private void removeDownloaded(List list) {
        List downloaded = new ArrayList<>(Arrays.asList(PreferenceStore.getInstance().getStringArray("OnlineStickersDownloaded")));
        List toRemove = new ArrayList<>();
        // Matches are collected first and removed after the loop, because removing during a
        // for-each would throw ConcurrentModificationException.
        for (FeedItem item : (List<FeedItem>) list) {
            if (!(item instanceof BaseStickerItem) || !downloaded.contains(((BaseStickerItem) item).getKey())) {
                continue;
            }
            toRemove.add(item);
        }
        list.removeAll(toRemove);
    }

    /**
     * Removes stickers whose key is in the reported set, so stickers reported through the dialog
     * disappear from later pages.
     */
    private void removeReported(List list) {
        Set reportedIds = LocalStickerHelper.getReportedStickerIds();
        List toRemove = new ArrayList<>();
        for (FeedItem item : (List<FeedItem>) list) {
            if (!(item instanceof BaseStickerItem) || !reportedIds.contains(((BaseStickerItem) item).getKey())) {
                continue;
            }
            toRemove.add(item);
        }
        list.removeAll(toRemove);
    }

    /**
     * Applied to every fresh or cached batch before display, and to the current items on
     * non-forced loads.
     */
    private void filterItems(List list) {
        removeReported(list);
        removeDownloaded(list);
    }

    /**
     * Chains the next group page when the current one was filtered empty. Otherwise it ends the
     * group load flag, but only for group portals, including "groupSeeAllMore".
     */
    private void continueGroupLoad(String portal, boolean needMore, int requestId) {
        if (needMore) {
            groupLoading = true;
            // Passes the current request id so the follow-up is dropped if a newer forced refresh
            // has started meanwhile.
            requestLoad("groupSeeAllMore", false, true, requestId);
            return;
        }
        if (isGroupSeeAll(portal)) {
            groupLoading = false;
        }
    }

    /**
     * Called when the page is hidden. It drops the group filter, and if a group was active or
     * loading it sets restoreGroup so the next show reloads the list instead of showing partly
     * filtered items.
     */
    private void clearGroupOnHide() {
        boolean hadGroup;
        if (groupIds.isEmpty() && !groupLoading) {
            hadGroup = false;
        } else {
            hadGroup = true;
        }
        // Group mode can remain with no ids, when portal and type are set; it is still cleared,
        // but without scheduling a restore.
        if (!hadGroup && !isGroupMode()) {
            return;
        }
        groupIds = Collections.EMPTY_SET;
        groupPortal = null;
        groupType = null;
        // Example: the page is hidden while groupLoading is true with no ids. hadGroup is true, so
        // restoreGroupSeeAll clears and reloads on the next show.
        restoreGroup = hadGroup;
        groupLoading = false;
        PendingSeeAllStore.removeGroup(getPortal());
    }

    /**
     * Builds a header of child tags for tag pages. It returns null when there is no tag, no child
     * tags, or inflation fails.
     */
    private View createTagHeader() {
        if (tabTag == null) {
            return null;
        }
        try {
            View view = getLayoutInflater().inflate(2131559061, recyclerView, false);
            List<String> childTags = tabTag.getChildTags();
            if (CollectionUtils.isEmptyCollection(childTags)) {
                return null;
            }
            ViewGroup group = (FlowLayout) view.findViewById(2131363835);
            for (String childTag : childTags) {
                View tagView = getLayoutInflater().inflate(2131559062, (ViewGroup) view, false);
                // Each chip opens the tag sticker screen for its own tag; the loop variable is
                // captured for each chip.
                tagView.setOnClickListener(clickedView -> {
                    Analytics.logEvent("StickerList_Online_Tag_Clicked");
                    TagStickerActivity.start(getActivity(), childTag, childTag, "OnlineSticker");
                });
                ((TextView) tagView.findViewById(2131363858)).setText("#" + childTag);
                group.addView(tagView);
            }
            return view;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns 0 when the page has no config.
     */
    private int getTabStyle() {
        Tab currentTab = pageConfig();
        if (currentTab != null) {
            return currentTab.getUiStyle();
        }
        return 0;
    }

    /**
     * Group mode needs both the group portal and the group type to be non-empty.
     */
    private boolean isGroupMode() {
        return !StringUtils.isEmpty(groupPortal) && !StringUtils.isEmpty(groupType);
    }

    /**
     * A null list counts as having no stickers; ads and placeholders don't count.
     */
    private boolean hasStickers(List list) {
        if (list == null) {
            return false;
        }
        for (FeedItem item : (List<FeedItem>) list) {
            if (item instanceof BaseStickerItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wires the refresh layout, grid, adapter and header. layoutManager must already exist, which
     * onViewCreated ensures by creating it first.
     */
    private void initViews(View view) {
        (refreshLayout = (SwipeRefreshLayout) view.findViewById(2131363815)).setOnRefreshListener(() -> {
            // A pull always leaves group mode and forces a fresh load.
            resetGroup();
            load("onPull", true, true);
        });
        ActivityUtils.setupRefreshLayout(refreshLayout);
        (recyclerView = (RecyclerView) view.findViewById(2131363737)).setLayoutManager(layoutManager);
        int spanCount = getSpanCount();
        // Item animations are turned off for grids with more than two columns.
        if (spanCount > 2) {
            recyclerView.setItemAnimator(null);
        }
        // Tab styles 203 and 205 use a different spacing dimension from all other styles.
        int spacing = ActivityUtils.getDimensionPixelSize(getTabStyle() != 203 && getTabStyle() != 205 ? 2131165362 : 2131165329);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing, spanCount));
        (adapter = new StickerListWrapperAdapter(getLayoutInflater(), itemClickListener)).setTab(pageConfig());
        adapter.setFirstSpanType(getTabStyle());
        adapter.setSecondSpanType(spanCount);
        Tab currentTab = pageConfig();
        String tabKey = currentTab == null ? "" : currentTab.getKey();
        // A page without config uses an empty tab key for the sticker source.
        adapter.setStickerSource(new SearchAdListener(this), tabKey);
        adapter.setListener(new FeedViewHolder.FeedCallback() {
            @Override
            public void onRetry() {
                load("OnMoreClick", false, true);
            }

            @Override
            public void onFooterAction(int state) {
                // Footer state 1 opens a remotely configured link, state 2 loads the next page,
                // and state 3 only logs a show event.
                if (state == 1) {
                    DiversionManager.INSTANCE.fromRemoteConfig("GP-Link").open(getActivity());
                    Analytics.logEventParams("Footer_GP_Click", EventParams.of("portal", "StickerListOnline"));
                } else if (state == 2) {
                    load("onMoreShow", false, true);
                } else if (state == 3) {
                    Analytics.logEventParams("Footer_GP_Show", EventParams.of("portal", "StickerListOnline"));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // A tag config for this portal takes priority. Its header is shown at once and the
        // child-tag header is skipped.
        TagConfig config = TagUtils.INSTANCE.getTagConfig("sticker", getPortal());
        if (config != null) {
            TagListView.setUp(headerView = LayoutInflater.from(getContext()).inflate(2131558713, recyclerView, false), "Sticker", config);
            adapter.setHeaderView(headerView);
            hasTagHeader = true;
            return;
        }
        // The child-tag header starts hidden; onDataLoaded and onDataLoadPreview make it visible
        // once data arrives.
        View tagHeader = createTagHeader();
        headerView = tagHeader;
        if (tagHeader != null) {
            tagHeader.setVisibility(View.GONE);
            adapter.setHeaderView(headerView);
        }
    }

    /**
     * Matches "groupSeeAll", "groupSeeAllRestore" and "groupSeeAllMore", and is false for null.
     */
    private boolean isGroupSeeAll(String portal) {
        return portal != null && portal.startsWith("groupSeeAll");
    }

    private void postLoadFailed(String portal, String error, int requestId) {
        ThreadUtils.runOnUiThread(() -> onLoadFailed(portal, error, requestId));
    }

    /**
     * Ends group loading for group portals and stops the spinner. Footer status 0 is used when
     * nothing is listed and 3 when items are already shown.
     */
    private void onLoadFailed(String portal, String error, int requestId) {
        if (requestId != loadId.get()) {
            return;
        }
        if (isGroupSeeAll(portal)) {
            groupLoading = false;
        }
        refreshLayout.setRefreshing(false);
        if (adapter.isItemsEmpty()) {
            adapter.setFooterStatus(0);
            return;
        }
        adapter.setFooterStatus(3);
    }

    private void postPreview(List list, int requestId) {
        ThreadUtils.runOnUiThread(() -> onDataLoadPreview(list, requestId));
    }

    /**
     * Starts a new load generation for forced refreshes; other loads reuse the current id.
     */
    private void load(String portal, boolean refresh, boolean force) {
        requestLoad(portal, refresh, force, null);
    }

    /**
     * Resolves the request id and runs doLoad on the UI thread. For example, with loadId at 4, a
     * forced refresh takes 5, and any callbacks or continuations still carrying 4 are then
     * ignored.
     */
    private void requestLoad(String portal, boolean refresh, boolean force, Integer requestId) {
        int id;
        // A supplied id belongs to a continuation, which aborts if its generation is no longer
        // current.
        if (requestId != null) {
            if (requestId.intValue() != loadId.get()) {
                return;
            }
            id = requestId;
        } else {
            // Non-forced or paging loads keep the current id, so they don't cancel a running
            // refresh.
            id = refresh && force ? loadId.incrementAndGet() : loadId.get();
        }
        // Checked again on the UI thread, because a newer refresh may have started before this
        // runnable runs.
        ThreadUtils.runOnUiThread(() -> {
            if (id != loadId.get()) {
                return;
            }
            doLoad(portal, refresh, force, id);
        });
    }

    /**
     * Either reuses the current items or calls OnlineStickerApi, whose callbacks feed the post
     * methods.
     */
    private void doLoad(String portal, boolean refresh, boolean force, int requestId) {
        // A non-forced load with items already shown makes no network call. It filters again for
        // reported and downloaded stickers and group items, rebuilds the ads and redraws.
        if (!force && !adapter.getItems().isEmpty()) {
            filterItems(adapter.getItems());
            removeGroupItems(adapter.getItems());
            reinsertAds();
            adapter.notifyDataSetChanged();
            recyclerView.post(this::showSlGuide);
            return;
        }
        // The spinner update is posted so it goes through the same request id check as the
        // results.
        postRefreshing(portal, refresh, requestId);
        TabTag currentTag = tabTag;
        String tagName = currentTag != null ? currentTag.getTag() : "";
        String source = pageConfig().getUrl();
        // The loader request key joins this fragment's hash code and the request id, so each
        // generation is keyed separately. Page number 1 and the tag name, empty when there is no
        // tag, are passed on each call.
        OnlineStickerApi.loadStickerList(hashCode() + "_" + requestId, portal, source, false, tagName, null, 1, pageConfig().isAnim(), refresh, force, new ItemListener() {
            @Override
            public void onItemsChanged(boolean isRefresh, boolean hasMore, List list) {
                // Stale generations are dropped before any conversion work is done.
                if (requestId != loadId.get()) {
                    return;
                }
                List items = new ArrayList<>();
                for (OnlineSticker sticker : (List<OnlineSticker>) list) {
                    // When the remote flag is set, each sticker's update time is replaced with the
                    // current time.
                    if (RemoteConfigLoader.getInstance().isResetUpdateTime()) {
                        sticker.setUpdateTime(new Date(System.currentTimeMillis()));
                    }
                    items.add(new OnlineStickerItem(sticker));
                }
                filterItems(items);
                postLoaded(portal, isRefresh, hasMore, items, requestId);
            }

            @Override
            public void onItemsFailed(List cached, String error) {
                if (requestId != loadId.get()) {
                    return;
                }
                if (!CollectionUtils.isEmptyCollection(cached)) {
                    List items = new ArrayList<>();
                    for (OnlineSticker sticker : (List<OnlineSticker>) cached) {
                        items.add(new OnlineStickerItem(sticker));
                    }
                    filterItems(items);
                    // Uses this load's own refresh flag, because the failure callback carries
                    // none.
                    postLoaded(portal, refresh, false, items, requestId);
                    return;
                }
                postLoadFailed(portal, error, requestId);
            }

            @Override
            public void onItemsSelected(List list) {
                if (requestId != loadId.get()) {
                    return;
                }
                List items = new ArrayList<>();
                for (OnlineSticker sticker : (List<OnlineSticker>) list) {
                    if (RemoteConfigLoader.getInstance().isResetUpdateTime()) {
                        sticker.setUpdateTime(new Date(System.currentTimeMillis()));
                    }
                    items.add(new OnlineStickerItem(sticker));
                }
                filterItems(items);
                postPreview(items, requestId);
            }
        });
    }

    public void setTabTag(TabTag tabTag) {
        this.tabTag = tabTag;
    }

    public boolean isTagPage() {
        return tabTag != null;
    }

    public void setParentPortal(String portal) {
        this.parentPortal = portal;
    }

    public void setFlagged() {
        flagged = true;
    }

    /**
     * Shows the spotlight guide on the first list item. It is skipped before the fragment is
     * resumed, after the guide was shown once, over the persisted show limit, or when the first
     * item is not an online sticker.
     */
    void showSlGuide() {
        try {
            int index;
            // The checked position moves to 1 when a header view exists.
            if (headerView == null) {
                index = 0;
            } else {
                index = 1;
            }
            Logger.debug("Main.Sticker.Online", "showSlGuide: Fragment " + isResumed());
            // Not resumed yet: the guide is deferred to onResume through pendingGuide.
            if (!isResumed()) {
                pendingGuide = true;
                Logger.debug("Main.Sticker.Online", "!isResumed return");
                return;
            }
            boolean firstItemNotNull;
            // A list too short for the index makes get throw; the catch below logs it and the
            // guide is not shown.
            if (adapter.getItems().get(index) != null) {
                firstItemNotNull = true;
            } else {
                firstItemNotNull = false;
            }
            boolean firstIsOnlineItem = adapter.getItems().get(index) instanceof OnlineStickerItem;
            boolean underTimesLimit;
            if (PreferenceStore.getInstance().getInt("showSlGuideTimes", 0) < RemoteConfigLoader.getInstance().getSlGuideMaxTimes()) {
                underTimesLimit = true;
            } else {
                underTimesLimit = false;
            }
            boolean allConditionMatch;
            if (firstItemNotNull && firstIsOnlineItem && !this.guideShown && underTimesLimit) {
                allConditionMatch = true;
            } else {
                allConditionMatch = false;
            }
            // When remote guide tags are configured, the first sticker must also carry the
            // is_tag_libs_item extra, or the guide is skipped.
            if (!RemoteConfigLoader.getInstance().getSlTags().isEmpty() && firstIsOnlineItem) {
                FeedItem firstItem = (OnlineStickerItem) adapter.getItems().get(index);
                if (firstItem.getData() == null || !((OnlineSticker) firstItem.getData()).getExtras().getBooleanExtra("is_tag_libs_item", false)) {
                    Logger.debug("Main.Sticker.Online",
                            "showSlGuide: sl_tag configured but first item is not taglibs, return");
                    return;
                }
            }
            this.recyclerView.getChildAt(index);
            Logger.debug("Main.Sticker.Online",
                    "show guide condition  firstItemNotNull = " + firstItemNotNull + " firstIsOnlineItem = " + firstIsOnlineItem + " hasShownGuide = "
                    + this.guideShown + " showTimesLimit = " + underTimesLimit + " allConditionMatch = " + allConditionMatch);
            if (allConditionMatch) {
                disposeGuideEvents();
                // The persisted counter is raised before showing, so the guide counts against the
                // limit even if the spotlight is dismissed early.
                PreferenceStore.getInstance().increment("showSlGuideTimes");
                EventParamsBuilder.reportEvent(getContext(), "Guide", EventParamsBuilder.pairOf("portal", "StickerList"), "List", "Show");
                Logger.debug("Main.Sticker.Online", "showSlGuide: view " + androidx.core.view.ViewCompat.isLaidOut(this.recyclerView.getChildAt(index)));
                // Set before the spotlight appears, so repeated posts of showSlGuide from later
                // pages can't show it again.
                this.guideShown = true;
                GuideManager.INSTANCE.showSLGuide(getActivity(), this.recyclerView.getChildAt(index), new SpotlightListener() {
                    @Override
                    public void onStart() {}

                    @Override
                    public void onEnd() {}
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the spotlight opens the sticker detail through the same path as
                        // a normal item tap.
                        itemClickListener.onSecondaryAction(view, (OnlineStickerItem) adapter.getItems().get(0));
                    }
                });
                guideEventReceived = false;
                return;
            }
        } catch (Throwable e) {
            Logger.e("Main.Sticker.Online", "err:", e);
        }
    }

    /**
     * Returns the configured column count clamped to 2 to 3. For example, 5 gives 3 and 1 gives 2;
     * a missing value or any exception gives 2.
     */
    public int getSpanCount() {
        int spanCount = 2;
        try {
            Integer columns = pageConfig().getSpan();
            if (columns == null) {
                return 2;
            }
            spanCount = Math.min(3, Math.max(2, columns.intValue()));
        } catch (Throwable e) {}
        return spanCount;
    }

    public boolean isFlagged() {
        return flagged;
    }

    @Override
    public void setActive(boolean visible) {
        tabVisible = visible;
        // Showing the page restores or reloads group state, and hiding it clears that state
        // through clearGroupOnHide.
        if (visible) {
            restoreGroupSeeAll();
            return;
        }
        clearGroupOnHide();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The bus subscription lives from onCreate to onDestroy, while the guide subscription is
        // renewed on each resume.
        subscribeEvents();
        guideDisposables = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(2131558682, group, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeEvents();
        disposeGuideEvents();
        StickerBaseAdapter feedAdapter = this.adapter;
        if (feedAdapter != null) {
            // The list is emptied and the footer listener detached when the fragment is destroyed.
            feedAdapter.clearItems();
            this.adapter.notifyDataSetChangedOnUi();
            this.adapter.setListener(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing keeps guideDisposables usable for the next resume; dispose would make it reject
        // new handles.
        adapter.hideShownFlag();
        GuideManager.INSTANCE.dismissSLSpotlight();
        if (guideDisposables != null) {
            guideDisposables.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AdManager.getInstance().preloadAds(AdPlacement.of("sdb1"));
        // A guide deferred while the fragment was not resumed is retried first.
        if (pendingGuide) {
            Logger.debug("Main.Sticker.Online", "isLastUnSuccShow = " + pendingGuide);
            showSlGuide();
            pendingGuide = false;
        }
        // The handle is kept in guideDisposables, which is created again here after
        // disposeGuideEvents has run, and cleared on pause.
        if (guideDisposables == null) {
            guideDisposables = new CompositeDisposable();
        }
        // Subscribes to the sticky guide event. The handler marks it received and then removes the
        // sticky copy, so it is not replayed to later subscribers.
        EventBus.getInstance().observeSticky(SlGuideEvent.class).subscribe(new NoOpSubscriber() {
            @Override
            public void onSubscribe(Disposable handle) {
                CompositeDisposable disposables = OnlineStickerListFragment.this.guideDisposables;
                if (disposables != null) {
                    disposables.add(handle);
                }
            }

            @Override
            public void onNext(Object event) {
                onShowGuideEvent((SlGuideEvent) event);
            }

            public void onShowGuideEvent(SlGuideEvent event) {
                Logger.debug("Main.Sticker.Online", "onNext: showSlGuide + class code  " + OnlineStickerListFragment.this.hashCode());
                Logger.debug("Main.Sticker.Online",
                        "onNext: showSlGuide + class code  " + OnlineStickerListFragment.this.hashCode() + " is Resumed"
                        + OnlineStickerListFragment.this.isResumed());
                OnlineStickerListFragment fragment = OnlineStickerListFragment.this;
                if (!fragment.guideEventReceived) {
                    fragment.guideEventReceived = true;
                }
                EventBus.getInstance().removeSticky(SlGuideEvent.class);
            }
        });
        adapter.showShownFlag();
        // The result decides whether the default load below is needed.
        boolean loadStarted = restoreGroupSeeAll();
        if (getPortal() != null) {
            // Group mode logs the group portal and type in place of the page portal.
            EventParams params = new EventParams().withPortal(isGroupMode() ? groupPortal : getPortal());
            if (isGroupMode()) {
                params.put("type", groupType);
            }
            Analytics.logEventMap("StickerList_Show", params);
        }
        Runnable action = this.pendingAction;
        if (action != null) {
            action.run();
            this.pendingAction = null;
        }
        if (!loadStarted) {
            // Not forced, so a filled list is only filtered and redecorated, and an empty list
            // loads from the network under the "FirstIn" portal.
            load(adapter.isItemsEmpty() ? "FirstIn" : "onResume", true, false);
        }
        if (hasTagHeader) {
            Analytics.logEventParams("Tag_Tab_Show", EventParams.ofPortal("Sticker"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ads and, when the join-group card is not needed, placeholders are stripped on stop;
        // doLoad or restoreGroupSeeAll insert them again later.
        removeAdItems();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // In StaggeredGridLayoutManager, orientation 1 is VERTICAL. With more than two columns,
        // gap strategy 0 (GAP_HANDLING_NONE) stops items from being moved between spans.
        layoutManager = new SafeStaggeredGridLayoutManager(getSpanCount(), 1);
        if (getSpanCount() > 2) {
            layoutManager.setGapStrategy(0);
        }
        initViews(view);
    }

    /**
     * True only when the page has a config that reports isUnseen.
     */
    public boolean isTabFeatured() {
        Tab currentTab = pageConfig();
        return currentTab != null && currentTab.isUnseen();
    }
}
