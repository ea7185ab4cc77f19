/*
 * Shows a pull-to-refresh, paged vertical list of online sticker packs, loaded through
 * RalmeLorApi.loadRalmeLorList. Loader callbacks drop reported and downloaded packs, then hop to
 * the UI thread through ThreadUtils, where success, preview and failure handlers rewrite the
 * adapter's items, insert placeholder and ad items, and set the footer status. Adapter clicks go
 * through itemClickListener to handleItemAction, which updates counters, calls the pack operation
 * API and toggles local state in UgcPackHelper. A guide spotlight on the first pack is gated by a
 * stored counter, a remote limit and the fragment being resumed, and is deferred to onResume
 * otherwise. Event bus subscriptions live in busDisposable from onCreate to onDestroy; sticky
 * guide subscriptions live in eventDisposable, which is cleared on every pause.
 */
package app.pack.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ai.tagsearch.TagUtils;
import ads.manager.AdManager;
import app.ads.PackAdAdapter;
import app.ads2.AdConfig2;
import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;
import app.base.ContentOpener;
import app.config2.RemoteConfigLoader;
import app.deeplink.DeepLinkApi;
import app.dialog2.MessageDialog;
import app.dialog2.ProgressDialog2;
import app.dialogs2.FeedAdHelper;
import app.diversion.DiversionManager;
import app.event.EventBus;
import app.event.MsgEvent;
import app.event.NoOpSubscriber;
import app.sylatia.GuideManager;
import app.sylatia.ItemState;
import app.sylatia.PlGuideEvent;
import app.listener.ItemListener;
import app.sticker.cloud.UgcPackHelper;
import app.sticker.item.AdItem;
import app.sticker.item.OnlineStickerPackItem;
import app.sticker.item.SelectableTab;
import app.sticker.item.LanroNoItem;
import app.sticker.ui3.DividerItemDecoration;
import app.storage.PreferenceStore;
import app.sticker2.WhatsAppHelper;
import app.ui.packitems.PackItemUtils;
import app.lanrono.LanroNoFeedHelper;

import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.moudle.tag.data.TagConfig;
import com.bratelio.sticker.moudle.user.UserDetailActivity;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.DebugUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import core.AppContext;
import sharelink.PackLinkHelper;
import events.EventParams;
import events.EventParamsBuilder;
import feed.items.FeedItem;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import log.Logger2;
import ui.spotlight.SpotlightListener;
import tag.TagListView;
import flags.FeatureFlags;
import tenor.RalmeLorApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Displays online sticker packs.
 */
public class RalmeLorListFragment extends SelectableTab {

    /**
     * Built only when a TagConfig exists. When non-null, showPlGuide treats it as taking the first
     * position and inspects index 1 instead of 0.
     */
    private TagListView headerView = null;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PackListAdapter adapter;
    private TextView reloadButton;
    /**
     * Written only by setActive; handleMsgEvent drops every bus message while this is false.
     */
    private boolean userVisible = false;

    /**
     * Collects the sticky PlGuideEvent subscription made on each resume; onPause clears it. Once
     * the guide shows it is disposed and set to null, and later subscriptions are then disposed as
     * soon as they arrive.
     */
    protected CompositeDisposable eventDisposable;
    /**
     * Holds the MsgEvent subscription from subscribeEvents until onDestroy.
     */
    private CompositeDisposable busDisposable;

    /**
     * Set by a sticky PlGuideEvent and reset to false once the guide is actually shown.
     */
    protected boolean pendingGuide = false;
    /**
     * Set by showPlGuide when it runs before the fragment is resumed, so that onResume retries the
     * guide once and clears the flag.
     */
    private boolean guideOnResume = false;

    static final Integer[] actionCodes = new Integer[]{
            2, 107,
            4, 8,
            7, 109, 108,
            9, 6, 1,
            0, 3, 110};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                             @Nullable Bundle savedInstanceState) {
        // Inflates by numeric resource id without attaching; the fragment manager adds the
        // returned view to parent itself.
        return inflater.inflate(2131558652, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews looks children up by id, so it can only run once the inflated view exists.
        initViews(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscribed in onCreate rather than per view, so the bus subscription survives view
        // recreation and ends only in onDestroy.
        subscribeEvents();
        eventDisposable = new CompositeDisposable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both containers are disposed and nulled, which makes any later subscription through them
        // dispose itself immediately.
        disposeBusSubscription();
        disposeEventDisposable();
        if (adapter != null) {
            // Empties the adapter and detaches the footer callback, whose anonymous class holds
            // this fragment.
            adapter.clearItems();
            adapter.notifyDataSetChangedOnUi();
            adapter.setListener(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with markShown in onResume.
        adapter.markHidden();
        if (eventDisposable != null) {
            // clear() rather than dispose(), so the same container can accept the subscription
            // made on the next resume.
            eventDisposable.clear();
        }

        GuideManager.INSTANCE.dismissPackLegacySpotlight();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Replays a guide that showPlGuide deferred because the fragment was not yet resumed.
        if (guideOnResume) {
            Logger2.debug("Main.Pack.Online", "isLastUnSuccShow = " + guideOnResume);
            showPlGuide();
            guideOnResume = false;
        }

        // Subscribes on every resume; a sticky event posted earlier is still delivered. The
        // subscription joins eventDisposable, or is disposed at once after the guide has already
        // shown.
        EventBus.getInstance().observeSticky(PlGuideEvent.class).subscribe(new NoOpSubscriber<PlGuideEvent>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (eventDisposable != null) {
                    eventDisposable.add(d);
                } else {
                    d.dispose();
                }
            }

            @Override
            public void onNext(PlGuideEvent event) {
                Logger2.debug("Main.Pack.Online", "onNext: showPlGuide + class code  " + RalmeLorListFragment.this.hashCode());
                Logger2.debug("Main.Pack.Online", "onNext: showPlGuide + class code  " + RalmeLorListFragment.this.hashCode() + " is Resumed" + RalmeLorListFragment.this.isResumed());
                // Only records that a guide was requested; the guide itself is shown from the load
                // and resume paths.
                if (!pendingGuide) {
                    pendingGuide = true;
                }
                // Removing the sticky event stops it replaying to the next subscriber or the next
                // resume.
                EventBus.getInstance().removeSticky(PlGuideEvent.class);
            }
        });

        // Not forced, so loadData reaches the network only when the adapter is empty; otherwise it
        // re-filters the cached items.
        requestData("FirstIn", true, false);
        adapter.markShown();
        if (getPortal() != null) {
            Analytics.logEventParams("PackList_Show", new EventParams().withPortal(getPortal()));
        }
        if (headerView != null) {
            headerView.trackTabShow("Pack");
        }
        // Warms the ad slot used by the feed ads inserted into this list.
        AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("pdb1"));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Strips ads and hidden group items when the fragment stops, so a return starts from a
        // filtered cache.
        removeHiddenItems();
    }

    private void initTagHeader() {
        // The header is created only when a tag config exists for the "pack" list and the current
        // portal; with no config, no header is set and guide offsets stay at 0.
        TagConfig config = TagUtils.INSTANCE.getTagConfig("pack", getPortal());
        Logger2.debug("Main.Pack.Online", "pack init header tagConfig = " + config + " key = " + getPortal());
        if (config != null) {
            headerView = new TagListView(requireContext());
            headerView.setTagConfig(config);
            headerView.setPortal("Pack");
            headerView.initView();
            // Must follow adapter creation, which is why initViews calls this last.
            adapter.setHeaderView(headerView);
        }
    }

    private void initViews(@NonNull View view) {
        refreshLayout = view.findViewById(R.id.sl_pack_refresh);
        recyclerView = view.findViewById(R.id.rv_pack_list);

        refreshLayout.setOnRefreshListener(this::onPullRefresh);
        ActivityUtils.setRefreshColors(refreshLayout);

        adapter = new PackListAdapter(getLayoutInflater(), itemClickListener);
        adapter.setListKey(getTabKey());
        adapter.setDebugMode(DebugUtils.isDebugPref());
        adapter.setTabConfig(pageConfig());
        adapter.setLayoutType(getLayoutType());
        // Footer action codes: 2 loads the next page without a spinner, 1 opens the
        // remote-configured diversion link and logs it, 3 only logs that the footer was shown.
        adapter.setListener(new FeedViewHolder.FeedCallback() {

            @Override
            public void onRetry() {
                // Retry forces a network load without the pull spinner.
                requestData("OnMoreClick", false, true);
            }

            @Override
            public void onFooterAction(int code) {
                switch(code) {
                    case 2:
                        requestData("onMoreShow", false, true);
                        break;
                    case 1:
                        DiversionManager.INSTANCE.fromRemoteConfig("GP-Link").open(getActivity());
                        Analytics.logEventExtras("Footer_GP_Click", AnalyticsParams.of("portal", "PackListOnline"));
                        break;
                    case 3:
                        Analytics.logEventExtras("Footer_GP_Show", AnalyticsParams.of("portal", "PackListOnline"));
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // Special layout types get unclipped containers and their own decoration; every other type
        // gets a grey divider inset 15dp on each side.
        if (PackItemUtils.isSpecialViewType(getLayoutType())) {
            PackItemUtils.disableClipping(recyclerView);
            PackItemUtils.disableClipping(refreshLayout);
            recyclerView.addItemDecoration(PackItemUtils.createItemDecoration());
        } else {
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FFE2E2E2"));
            DividerItemDecoration decoration = new DividerItemDecoration(colorDrawable, DisplayUtils.dp2px(15.0F), DisplayUtils.dp2px(15.0F));
            recyclerView.addItemDecoration(decoration);
        }

        reloadButton = view.findViewById(R.id.tv_pack_reload);
        reloadButton.setOnClickListener(this::onReloadClick);

        // Kept invisible until applyLoadSuccess or applyPreviewData makes it visible.
        recyclerView.setVisibility(View.INVISIBLE);
        initTagHeader();
    }

    /**
     * Takes the UI style from pageConfig, or 0 when there is no page config.
     */
    private int getLayoutType() {
        if (pageConfig() != null) {
            return pageConfig().getUiStyle();
        } else {
            return 0;
        }
    }

    /**
     * Hides the reload button, shows the loading state, runs the onBeforeLoad hook, then starts
     * the load. Each listener callback hands its result to the UI thread through a dispatch
     * method. pageConfig() is dereferenced here without a null check.
     */
    protected void requestPacks(String reason, boolean showLoading, boolean forceNetwork) {
        reloadButton.setVisibility(View.GONE);
        setRefreshingAsync(showLoading);

        onBeforeLoad(reason, showLoading, forceNetwork);
        ItemListener listener = new ItemListener() {
            @Override
            public void onItemsChanged(boolean refresh, boolean hasMore, List packs) {
                // After the filterItems hook, packs whose id is reported or already downloaded are
                // dropped. For example, with "a" reported and "b" downloaded, a page [a, b, c]
                // yields a single item for c.
                List<OnlineStickerPack> filtered = filterItems(refresh, packs);
                List<OnlineStickerPackItem> items = new ArrayList<>();
                List<String> list = UgcPackHelper.getDownloadedPacks();
                List<String> reportPackIds = Arrays.asList(PreferenceStore.getInstance().getStringArray("report_pack_ids"));
                for (OnlineStickerPack pack : filtered) {
                    if (!reportPackIds.contains(pack.getIdentifier())
                            && !list.contains(pack.getIdentifier())) {
                        // When the remote flag is on, every kept pack's update time is overwritten
                        // with the current time.
                        if (RemoteConfigLoader.getInstance().isResetUpdateTime()) {
                            pack.setUpdateTime(new Date(System.currentTimeMillis()));
                        }
                        items.add(new OnlineStickerPackItem(pack));
                    }
                }
                dispatchLoadSuccess(reason, refresh, hasMore, items);
            }

            @Override
            public void onItemsFailed(List packs, String error) {
                // A failure that still carries packs is rendered as a success with no more pages.
                // These packs skip the reported and downloaded filter, and the request's
                // showLoading is passed as the refresh flag.
                if (!CollectionUtils.isEmptyCollection(packs)) {
                    List<OnlineStickerPackItem> items = new ArrayList<>();
                    for (OnlineStickerPack pack : (List<OnlineStickerPack>) packs) {
                        items.add(new OnlineStickerPackItem(pack));
                    }
                    dispatchLoadSuccess(reason, showLoading, false, items);
                } else {
                    dispatchLoadFailure(reason, error);
                }
            }

            // Preview packs are shown through applyPreviewData, which replaces the whole list and
            // skips the reported and downloaded filter.
            @Override
            public void onItemsSelected(List packs) {
                List<OnlineStickerPackItem> items = new ArrayList<>();
                for (OnlineStickerPack pack : (List<OnlineStickerPack>) packs) {
                    if (RemoteConfigLoader.getInstance().isResetUpdateTime()) {
                        pack.setUpdateTime(new Date(System.currentTimeMillis()));
                    }
                    items.add(new OnlineStickerPackItem(pack));
                }
                dispatchPreviewData(items);
            }
        };
        // The fragment's hashCode is sent as the first argument, and the URL and animation flag
        // come from pageConfig.
        RalmeLorApi.loadRalmeLorList(String.valueOf(hashCode()), reason, showLoading, forceNetwork,
                pageConfig().getUrl(), null, null, 0L, pageConfig().isAnim(), listener);
    }

    /**
     * Identity hook; subclasses can narrow a page before the id filtering in requestPacks.
     */
    protected List<OnlineStickerPack> filterItems(boolean refresh, List<OnlineStickerPack> fromList) {
        return fromList;
    }

    /**
     * Empty hook, called before each network load with the same arguments as requestPacks.
     */
    protected void onBeforeLoad(String reason, boolean showLoading, boolean forceNetwork) {
    }

    private void setRefreshingAsync(final boolean showLoading) {
        ThreadUtils.runOnUiThread(() -> dispatchRefreshing(showLoading));
    }

    private void scrollToTopAndRefresh() {
        ThreadUtils.runOnUiThread(this::scrollToTopAndRefreshNow);
    }

    private void onPullRefresh() {
        requestData("onPull", true, true);
    }

    /**
     * Every entry point goes through here, so loadData always runs on the UI thread whatever
     * thread called it.
     */
    private void requestData(final String reason, final boolean showLoading, final boolean forceNetwork) {
        ThreadUtils.runOnUiThread(() -> loadData(reason, showLoading, forceNetwork));
    }

    private void onReloadClick(View v) {
        requestData("Reload", true, true);
    }

    /**
     * Loads from the network when forced or when nothing is cached. For example, the "FirstIn"
     * request from onResume with 20 cached items takes the else branch and only re-filters those
     * items and re-places ads.
     */
    private void loadData(String reason, boolean showLoading, boolean forceNetwork) {
        if (forceNetwork || adapter.getItems().isEmpty()) {
            requestPacks(reason, showLoading, forceNetwork);
        } else {
            // Acts on the list returned by adapter.getItems(), before updateCache copies it.
            removeReportedPacks(adapter.getItems());
            updateCache();

            adapter.notifyDataSetChangedOnUi();
        }
    }

    /**
     * Rebuilds the cached list: it removes ad items, re-inserts placeholders and feed ads as if on
     * a fresh load, then replaces the adapter contents.
     */
    private void updateCache() {
        List<FeedItem> items = new ArrayList<>(adapter.getItems());

        // drop ad items, they are inserted again below
        for (int i = items.size() - 1; i >= 0; i --) {
            // Walking from the end keeps the indexes of unvisited elements valid after remove(i).
            Object o = items.get(i);
            if (o instanceof AdItem) {
                items.remove(i);
            }
        }

        // Uses the same arguments and empty prior list as the refresh branch of applyLoadSuccess,
        // so the cached list gets the same placements as a fresh first page.
        LanroNoFeedHelper.insertPlaceholder(getTabKey(), Collections.emptyList(), items, 8, 1);
        if (FeatureFlags.isAdsEnabled()) {
            FeedAdHelper.insertFeedAd("pack_online", Collections.emptyList(), items, 1);
        }
        adapter.clearItems();
        adapter.appendAll(items);
    }

    /**
     * Removes pack items whose id is reported or downloaded; items with no pack data and non-pack
     * items stay.
     */
    private void removeReportedPacks(List<FeedItem> items) {
        String[] packs = PreferenceStore.getInstance().getStringArray("report_pack_ids");
        List removeList = new ArrayList();
        List<String> downloadedPacks = UgcPackHelper.getDownloadedPacks();
        for (FeedItem item : items) {
            if (item instanceof OnlineStickerPackItem) {
                OnlineStickerPack pack = (OnlineStickerPack) item.getData();
                if (pack != null) {
                    String id = pack.getIdentifier();
                    // One fixed identifier is exempt and is never removed by this filter.
                    if (!StringUtils.equalsText(id, "ads_09a6440c-4023-476f-86fc-144826eb5cff")
                            && (Arrays.asList(packs).contains(id)
                            || downloadedPacks.contains(id))) {
                        removeList.add(item);
                    }
                }
            }
        }
        items.removeAll(removeList);
    }

    /**
     * Scrolls to the top and forces a network reload with the spinner.
     */
    private void scrollToTopAndRefreshNow() {
        recyclerView.smoothScrollToPosition(0);
        requestData("refresh", true, true);
    }

    private void dismissLoadingAsync() {
        ThreadUtils.runOnUiThread(this::dismissLoadingOnMain);
    }

    private void dismissLoadingOnMain() {
        dismissLoading();
    }

    private void showMessageAsync(long delay, String message) {
        ThreadUtils.runOnUiThread(() -> showMessageOnMain(delay, message));
    }

    private void showMessageOnMain(long delay, String message) {
        // The delay argument is not passed on; the dialog is shown with onShareCancel as its
        // listener.
        this.showMessageWithRetry(delay, message);
    }

    private void dismissLoading() {
        // Closes the progress dialog after a 500 ms delay.
        ProgressDialog2.dismissDelayed(getActivity(), 500L);
    }

    /**
     * Logs the cancel and closes the progress dialog; any exception from either step is swallowed.
     */
    private void onShareCancel() {
        try {
            Analytics.logEvent("Packs_Share_Cancel");
            dismissLoadingAsync();
        } catch (Exception ignored) {
        }
    }

    private void showMessageWithRetry(long delay, String message) {
        ProgressDialog2.showWithListener(getActivity(), message,
                false, 5000L, this::onShareCancel);
    }

    private void postSharePack(final OnlineStickerPack pack) {
        // sharePack runs on a background thread, which is why its UI steps go through the Async
        // helpers that post to the UI thread.
        ThreadUtils.runInBackground(() -> sharePackOnMain(pack));
    }

    private void sharePackOnMain(OnlineStickerPack pack) {
        sharePack(pack);
    }

    /**
     * Shows a progress message, then shares the pack's link and dismisses the message on both exit
     * paths. An existing link that DeepLinkApi accepts is shared directly.
     */
    private void sharePack(OnlineStickerPack pack) {
        Context context = AppContext.getContext();
        showMessageAsync(500L, context.getResources().getString(2131887119));

        String packUrl = pack.getShareLink();
        if (!TextUtils.isEmpty(packUrl) && DeepLinkApi.instance.isNlPath(packUrl)) {
            WhatsAppHelper.shareWhatsAppLinkWithTracking(context, pack.getShareLink(),
                    new Pair<>("pack", pack.getShortId()));
            dismissLoadingAsync();
            return;
        }

        // Otherwise a new link is built; only when creation succeeds is it stored on the pack and
        // sent to the server. On failure the old share link is shared unchanged.
        Pair<Boolean, String> out = PackLinkHelper.createShareLink(PackLinkHelper.ShareLinkType.PACK,
                pack.getIdentifier(), pack.getShortId());
        if (out.first) {
            pack.setShareLink(out.second);
            RalmeLorApi.updateRalmeLorShareLink(pack);
        }
        WhatsAppHelper.shareWhatsAppLinkWithTracking(context, pack.getShareLink(),
                new Pair<>("pack", pack.getShortId()));
        dismissLoadingAsync();
    }

    /**
     * Routes adapter callbacks to the fragment. Each one casts its data to OnlineStickerPackItem,
     * so the adapter must pass pack items here.
     */
    private final PackAdAdapter.PackAdCallback itemClickListener = new PackAdAdapter.PackAdCallback() {

        @Override
        public void onItemClick(Object data) {
            openItem((OnlineStickerPackItem) data);
        }

        @Override
        public void onItemAction(int action, Object data) {
            handleAction(action, (OnlineStickerPackItem) data);
        }

        @Override
        public void onAddClick(Object data) {
            onItemTapped((OnlineStickerPackItem) data);
        }

        // Opens the pack detail for the current portal and logs which control was used, "item" or
        // "download", along with the author type.
        private void openPackItem(OnlineStickerPack pack, String click) {
            ContentOpener.openPackDetail(getActivity(), pack, getPortal(), null);
            Analytics.logEventParams("Packs_Online_Item_Click", EventParamsBuilder.create()
                    .put("click", click)
                    .put("portal", getPortal())
                    .put("author", pack.getAuthorTypeName())
                    .build());
        }

        // Add taps are accepted and ignored.
        public void onItemTapped(OnlineStickerPackItem unused) {
        }

        public void openItem(OnlineStickerPackItem item) {
            openPackItem(item.getData(), "item");
        }

        // Codes 2 and 4 (like, share) go to handleItemAction; 5 opens the author page only when
        // buildUser returns a user; 3 asks for report confirmation first. Any other code opens the
        // detail page tagged "download".
        public void handleAction(int action, OnlineStickerPackItem item) {
            switch (action) {
                case 2:
                case 4:
                    handleItemAction(action, item);
                    break;
                case 5:
                    if (item.getData().getAuthorInfo() != null &&
                            item.getData().getAuthorInfo().buildUser() != null) {
                        UserDetailActivity.start(getActivity(), item.getData().getAuthorInfo().buildUser(), "PackList", false);
                        Analytics.logEvent("Packs_Online_Item_User_Click");
                    }
                    break;
                case 3:
                    onReportClick(item);
                    break;
                default:
                    openPackItem(item.getData(), "download");
                    break;
            }
        }
    };

    public void onReportClick(OnlineStickerPackItem item) {
        // Posted to the UI thread because it shows a dialog.
        ThreadUtils.runOnUiThread(() -> onReport(item));
    }

    private void onReport(OnlineStickerPackItem item) {
        showReportDialog(item);
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so one button must be chosen. The
     * positive button cancels, and the negative button submits the report.
     */
    private void showReportDialog(final OnlineStickerPackItem item) {
        Analytics.logEvent("Packs_Online_Report_Show");
        final MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(getString(2131888078));
        dialog.setMessage(getString(2131887493));
        dialog.setCancelable(false);
        dialog.setPositiveClickListener(v -> {
            dialog.dismiss();

            Analytics.logEvent("Packs_Online_Report_Cancel");
        });
        dialog.setNegativeClickListener(v -> {
            submitReport(dialog, item, v);
        });
        dialog.show();
    }

    private void submitReport(MessageDialog dialog, OnlineStickerPackItem item, View v) {
        // Closes the dialog, applies action 3 (operation call and item removal), then logs the
        // reported id.
        dialog.dismiss();
        handleItemAction(3, item);
        Analytics.logEventExtras("Packs_Online_Report_Submit", AnalyticsParams.of("resourceId", item.getData().getIdentifier()));
    }

    /**
     * Applies an action to one pack. After the switch, togglePackType flips the local record for
     * this action code, including codes the switch ignores.
     */
    private void handleItemAction(int action, OnlineStickerPackItem item) {
        OnlineStickerPack pack = item.getData();
        switch (action) {
            case 2:
                Analytics.logEvent("Packs_Online_Like_Click");
                // A pack already in the local list for this action counts as liked, so the tap is
                // an unlike. For example, with lCount 10 and not liked, the API is called, the
                // count becomes 11 and the toggle records the like; a second tap gives 10 with no
                // API call and clears the record.
                boolean unlike = UgcPackHelper.isPackInTypeList(pack.getIdentifier(), action);
                if (!unlike) {
                    RalmeLorApi.operatePack(pack.getIdentifier(), RalmeLorApi.PackOperation.fromCode(action));
                }
                long lCount = pack.getlCount();
                pack.setlCount(unlike ? lCount - 1 : lCount + 1);
                adapter.notifyItemChangedAsync(item);
                break;
            case 4:
                Analytics.logEvent("Packs_Online_Share_Click");
                // The row refresh is posted before the counter changes, and the share itself runs
                // in the background.
                adapter.notifyItemChangedAsync(item);
                pack.setsCount(pack.getsCount() + 1);

                postSharePack(pack);
                RalmeLorApi.operatePack(pack.getIdentifier(), RalmeLorApi.PackOperation.fromCode(action));
                break;
            case 3:
                RalmeLorApi.operatePack(pack.getIdentifier(), RalmeLorApi.PackOperation.fromCode(action));
                // A report removes the row from the adapter at once.
                adapter.removeItemAsync(item);
                break;
            default:
                break;
        }
        UgcPackHelper.togglePackType(pack.getIdentifier(), action);
    }

    private void onLoadSuccessOnMain(String reason, boolean refresh, boolean more,
                                     List<OnlineStickerPackItem> data) {
        applyLoadSuccess(reason, refresh, more, data);
    }

    /**
     * Footer status becomes 1 when more pages exist and 4 otherwise. A refresh with no data only
     * notifies the adapter and tries the guide.
     */
    private void applyLoadSuccess(String reason, boolean refresh, boolean more,
                                  List<OnlineStickerPackItem> data) {
        Logger2.debug("Main.Pack.Online", "onDataLoadSucc: count=" + data.size() + "; hadMore=" + more);
        Analytics.logEventParams("Packs_Online_S" + getTabKey() + "_Succ",
                EventParamsBuilder.create().put("action", reason).build());

        refreshLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setFooterStatus(more ? 1 : 4);

        refreshLayout.setRefreshing(false);
        if (refresh && data.isEmpty()) {
            adapter.notifyDataSetChanged();
            // show guide
            recyclerView.post(this::showPlGuide);
        } else {
            int guideTimes = PreferenceStore.getInstance().getInt("showPlGuideTimes", 0);
            int times = RemoteConfigLoader.getInstance().getPlGuideTimes();
            // hasShownGuide and the stored counter against the remote limit decide whether this
            // page may carry the guide marker.
            boolean canShowGuide = !hasShownGuide && guideTimes < times;
            if (refresh && canShowGuide) {
                ItemState.markGuideItem(data);
            }
            if (!refresh) {
                // Load more
                LanroNoFeedHelper.insertPlaceholder(getTabKey(), adapter.getItems(), data, 8, 1);
                if (FeatureFlags.isAdsEnabled()) {
                    FeedAdHelper.insertFeedAd("pack_online", adapter.getItems(), (List) data, 1);
                }
                adapter.appendAll(data);
                adapter.addAll(data);
                recyclerView.post(this::showPlGuide);
            } else {
                // Refresh data
                LanroNoFeedHelper.insertPlaceholder(getTabKey(), Collections.emptyList(), data, 8, 1);
                if (FeatureFlags.isAdsEnabled()) {
                    FeedAdHelper.insertFeedAd("pack_online", Collections.emptyList(), (List) data, 1);
                }
                adapter.clearItems();
                adapter.appendAll(data);
                adapter.notifyDataSetChanged();
                // Posting the guide waits for the next layout pass, so recyclerView children exist
                // when showPlGuide reads them.
                recyclerView.post(this::showPlGuide);
            }
        }
    }

    private void onPreviewDataOnMain(List<OnlineStickerPackItem> data) {
        applyPreviewData(data);
    }

    /**
     * Preview data replaces the list and sets footer status 4, with no placeholders or ads added.
     */
    private void applyPreviewData(List<OnlineStickerPackItem> data) {
        Logger2.debug("Main.Pack.Online", "onDataLoadPreview: count=" + data.size());
        Analytics.logEventParams("Packs_Online_S" + getTabKey() + "_Succ",
                EventParamsBuilder.create().put("action", "preview").build());

        recyclerView.setVisibility(View.VISIBLE);
        adapter.setFooterStatus(4);
        adapter.clearItems();
        adapter.appendAll(data);
        adapter.notifyDataSetChanged();
    }

    private void dispatchRefreshing(boolean showLoading) {
        applyRefreshing(showLoading);
    }

    /**
     * Footer status 2 is set for the whole request, whether or not the spinner is shown.
     */
    private void applyRefreshing(boolean showLoading) {
        refreshLayout.setRefreshing(showLoading);
        adapter.setFooterStatus(2);
    }

    private void dispatchLoadSuccess(String reason, boolean showLoading, boolean moreData,
                                     List<OnlineStickerPackItem> data) {
        ThreadUtils.runOnUiThread(() -> onLoadSuccessOnMain(reason, showLoading, moreData, data));
    }

    private void onLoadFailureOnMain(String reason, String error) {
        applyLoadFailure(reason, error);
    }

    /**
     * An empty list shows the reload button and footer status 0. A non-empty list keeps its rows
     * and sets footer status 3, the footer whose retry calls requestData again.
     */
    private void applyLoadFailure(String reason, String error) {
        Analytics.logEventParams("Packs_Online_S" + getTabKey() + "_Failed",
                EventParamsBuilder.create().put("action", reason).put("error", error).build());

        if (adapter.isItemsEmpty()) {
            reloadButton.setVisibility(View.VISIBLE);
            adapter.setFooterStatus(0);
        } else {
            reloadButton.setVisibility(View.INVISIBLE);
            adapter.setFooterStatus(3);
        }
        refreshLayout.setRefreshing(false);
    }

    private void dispatchPreviewData(List<OnlineStickerPackItem> convertList) {
        ThreadUtils.runOnUiThread(() -> onPreviewDataOnMain(convertList));
    }

    private void dispatchLoadFailure(String reason, String error) {
        ThreadUtils.runOnUiThread(() -> onLoadFailureOnMain(reason, error));
    }

    /**
     * Per instance: at most one guide per fragment object, on top of the stored counter limit.
     */
    boolean hasShownGuide = false;

    /**
     * Shows the spotlight on the first pack row. It needs the fragment resumed, a pack item at the
     * offset, no earlier guide on this instance, and a stored count below the remote limit. Any
     * failure is caught and printed.
     */
    void showPlGuide() {
        try {
            int offset = headerView != null ? 1 : 0;
            Logger2.debug("Main.Pack.Online", "showPlGuide: Fragment " + isResumed());
            if (!isResumed()) {
                guideOnResume = true;
                Logger2.debug("Main.Pack.Online", "!isResumed return");
                return;
            }

            // With fewer than offset + 1 items this throws IndexOutOfBoundsException, which the
            // outer catch swallows, so no guide appears.
            boolean isFirstItemNotNull = adapter.getItems().get(offset) != null;
            boolean isFirstItemIsOnline = adapter.getItems().get(offset) instanceof OnlineStickerPackItem;
            int guideTimes = PreferenceStore.getInstance().getInt("showPlGuideTimes", 0);
            int times = RemoteConfigLoader.getInstance().getPlGuideTimes();
            boolean showTimesLimit = guideTimes < times;
            boolean allowShow = isFirstItemNotNull && isFirstItemIsOnline && !hasShownGuide && showTimesLimit;

            // When a pl tag is configured, the guide is also refused unless the first pack carries
            // the is_tag_libs_item extra.
            if (!RemoteConfigLoader.getInstance().getPlTag().isEmpty() && isFirstItemIsOnline) {
                OnlineStickerPackItem item = (OnlineStickerPackItem) adapter.getItems().get(offset);
                OnlineStickerPack pack = item.getData();
                if (pack == null || !pack.getExtras().getBooleanExtra("is_tag_libs_item", false)) {
                    Logger2.debug("Main.Pack.Online", "showPlGuide: pl_tag configured but first item is not taglibs, return");
                    return;
                }
            }

            // getChildAt counts attached child views, not adapter positions; here the view is only
            // logged.
            View view = recyclerView.getChildAt(offset);

            Logger2.debug("Main.Pack.Online", "show guide condition " +
                    " firstItemNotNull = " + isFirstItemNotNull +
                    " firstIsOnlineItem = " + isFirstItemIsOnline +
                    " hasShownGuide = " + hasShownGuide +
                    " showTimesLimit = " + showTimesLimit +
                    " allConditionMatch = " + allowShow);
            if (allowShow) {
                // Disposing and nulling the container stops this instance from taking further
                // sticky guide events.
                disposeEventDisposable();
                // The stored count is incremented before showing. For example, with a remote limit
                // of 3, the fourth qualifying list shows nothing.
                PreferenceStore.getInstance().increment("showPlGuideTimes");

                EventParamsBuilder.reportEvent(getContext(), "Guide",
                        EventParamsBuilder.pairOf("portal", "PackList"), "List", "Show");
                Logger2.debug("Main.Pack.Online", "showPlGuide: view " + androidx.core.view.ViewCompat.isLaidOut(view));
                hasShownGuide = true;
                GuideManager.INSTANCE.showPackLegacyGuide(getActivity(), recyclerView.getChildAt(offset), new SpotlightListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onEnd() {

                    }

                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the spotlight opens the item at adapter index 0, ignoring the
                        // header offset.
                        itemClickListener.onItemClick((OnlineStickerPackItem) adapter.getItems().get(0));
                    }
                });
                pendingGuide = false;
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    public void resetTab() {
        // Marks the page config as seen, which makes isTabSelected return false afterwards.
        if (pageConfig() != null) {
            pageConfig().markSeen();
        }
    }

    @Override
    public void setActive(boolean active) {
        this.userVisible = active;
    }

    public boolean isTabSelected() {
        // Returns true only while the page config exists and is still unseen.
        return pageConfig() != null && pageConfig().isUnseen();
    }

    private void subscribeEvents() {
        // Drops any earlier subscription first, so calling this twice never leaves two active
        // MsgEvent handlers.
        disposeBusSubscription();
        busDisposable = new CompositeDisposable();
        EventBus.getInstance().observe(MsgEvent.class).subscribe(new NoOpSubscriber<MsgEvent>() {
            @Override
            public void onSubscribe(Disposable d) {
                busDisposable.add(d);
            }

            @Override
            public void onNext(MsgEvent event) {
                handleMsgEvent(event);
            }
        });
    }

    /**
     * Only acts while the tab is active: code 100 scrolls to the top and forces a reload, code 101
     * only scrolls; other codes are ignored.
     */
    private void handleMsgEvent(MsgEvent event) {
        if (!userVisible) {
            return;
        }

        switch (event.getCode()) {
            case 100:
                scrollToTopAndRefresh();
                break;
            case 101:
                recyclerView.smoothScrollToPosition(0);
                break;
            default:
                break;
        }
    }

    /**
     * Clears and disposes at most once, then nulls the field, which later null checks treat as a
     * signal to dispose new subscriptions at once.
     */
    private void disposeEventDisposable() {
        if (eventDisposable != null) {
            if (!eventDisposable.isDisposed()) {
                eventDisposable.clear();
                eventDisposable.dispose();
            }
            eventDisposable = null;
        }
    }

    private void disposeBusSubscription() {
        if (busDisposable == null) {
            return;
        }
        if (!busDisposable.isDisposed()) {
            busDisposable.clear();
            busDisposable.dispose();
        }
        busDisposable = null;
    }

    /**
     * Removes every ad item, and removes group items when the join-group row should not be shown.
     * The list is then rebuilt and the adapter notified on the UI thread.
     */
    private void removeHiddenItems() {
        List<FeedItem> items = new ArrayList<>(adapter.getItems());
        Iterator it = items.iterator();
        while (it.hasNext()) {
            FeedItem item = (FeedItem) it.next();
            if (item instanceof AdItem) {
                it.remove();
            } else if (item instanceof LanroNoItem) {
                if (!LanroNoFeedHelper.shouldShowJoinGroup()) {
                    it.remove();
                }
            }
        }

        adapter.clearItems();
        adapter.appendAll(items);
        adapter.notifyDataSetChangedOnUi();
    }

}
