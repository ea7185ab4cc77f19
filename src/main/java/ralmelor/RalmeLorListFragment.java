/*
 * Shows online sticker packs as a vertical list inside a selectable tab, with a header,
 * swipe-to-refresh and a footer. Row callbacks go through packListener, which opens detail pages,
 * starts like and share through performPackAction, or opens a report dialog whose submit runs the
 * same method. Refresh requests from a pull, the footer, onResume and the event bus all pass
 * through refreshOnThread and then applyRefresh on the UI thread. The event-bus subscription is
 * made in onCreate, held in a CompositeDisposable and disposed in onDestroy, and events are acted
 * on only while the tab is active. Views and the adapter exist only after onViewCreated, so most
 * methods here rely on that having run.
 */
package ralmelor;

import app.listeners.StringCallback;

import app.base.ContentOpener;

import tenor.RalmeLorApi;

import app.config2.RemoteConfigLoader;

import app.sticker2.WhatsAppHelper;

import sharelink.PackLinkHelper;

import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;

import app.ads.PackAdAdapter;

import app.ads2.AdConfig2;

import ads.manager.AdManager;

import app.deeplink.DeepLinkApi;

import app.diversion.DiversionManager;

import app.dialog2.MessageDialog;
import app.dialog2.ProgressDialog2;

import app.event.EventBus;
import app.event.MsgEvent;
import app.event.NoOpSubscriber;

import app.lifecycle.StickerConstants;

import app.sticker.cloud.UgcPackHelper;

import app.sticker.item.AdItem;
import app.sticker.item.BaseStickerItem;
import app.sticker.item.OnlineStickerPackItem;
import app.sticker.item.SelectableTab;

import core.AppContext;

import viewutils.RecyclerUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import sticker.list.StickerBaseAdapter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.uikit.widget.loading.LoadingView;
import com.bratelio.sticker.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.moudle.search.SearchActivity;
import com.bratelio.sticker.moudle.user.UserDetailActivity;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.utils.DebugUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import java.util.ArrayList;
import java.util.List;

public class RalmeLorListFragment extends SelectableTab {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recycler;
    private RalmeLorAdapter adapter;
    private StickerBaseAdapter headerAdapter;
    private LoadingView loadingView;
    /**
     * Holds the event-bus subscription; it is null before subscribeEvents and after
     * disposeSubscription.
     */
    private CompositeDisposable disposable;

    private int pageSize = 3;
    private boolean loadingMore = false;
    /**
     * Written only by setActive; while it is false, event-bus messages are ignored.
     */
    private boolean active = false;

    /**
     * Maps row callbacks to pack actions; onAddClick is forwarded to onPackLongClick, which has an
     * empty body.
     */
    private final PackAdAdapter.PackAdCallback packListener = new PackAdAdapter.PackAdCallback() {
        @Override
        public void onItemClick(Object item) {
            onPackClick((OnlineStickerPackItem) item);
        }

        @Override
        public void onItemAction(int type, Object item) {
            handlePackAction(type, (OnlineStickerPackItem) item);
        }

        @Override
        public void onAddClick(Object item) {
            onPackLongClick((OnlineStickerPackItem) item);
        }

        public void onPackLongClick(OnlineStickerPackItem item) {
        }

        public void handlePackAction(int type, OnlineStickerPackItem item) {
            // The numeric codes match what the view holder sends: 4 from the share button and 1
            // from the download button. Any code not listed opens the detail page, like a
            // download.
            switch (type) {
                case 2: // like
                case 4: // share
                    performPackAction(type, item);
                    break;
                // A report does not act at once: it shows a confirmation dialog, and only that
                // dialog's submit path calls performPackAction with code 3.
                case 3: // report
                    RalmeLorListFragment.this.onItemAction(item);
                    break;
                case 5: // author profile
                    // Both the author info and the user built from it must be non-null; otherwise
                    // the tap does nothing and no event is logged.
                    if (item.getData().getAuthorInfo() != null && item.getData().getAuthorInfo().buildUser() != null) {
                        UserDetailActivity.start(getActivity(), item.getData().getAuthorInfo().buildUser(), "PackList", false);
                        Analytics.logEvent("Packs_Online_Item_User_Click");
                    }
                    break;
                case 1: // download
                default:
                    openPackPage(item.getData(), "download");
                    break;
            }
        }

        public void onPackClick(OnlineStickerPackItem item) {
            openPackPage(item.getData(), "item");
        }

        // Row taps and download taps both open the detail page with the fixed source "online_list"
        // and log the same click event.
        private void openPackPage(OnlineStickerPack pack, String portal) {
            ContentOpener.openPackDetail(getActivity(), pack, "online_list", null);
            Analytics.logEvent("Packs_Online_Item_Click");
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Wires up the refresh gesture, the adapter with its footer callback, the vertical layout and
     * the header. The swipe layout starts out invisible.
     */
    private void initViews(View fragmentView) {
        loadingView = fragmentView.findViewById(R.id.loading_view);
        swipeRefresh = fragmentView.findViewById(R.id.refresh);
        recycler = fragmentView.findViewById(R.id.online_list);

        swipeRefresh.setOnRefreshListener(this::onPullRefresh);
        ActivityUtils.setRefreshColors(swipeRefresh);

        adapter = new RalmeLorAdapter(getLayoutInflater(), packListener);
        adapter.setShowStatus(DebugUtils.isDebugPref());
        // Retry and "load more shown" both refresh with cooldown false. The swipe spinner is
        // therefore switched off while the footer is set to its loading status.
        adapter.setListener(new FeedViewHolder.FeedCallback() {
            @Override
            public void onRetry() {
                refreshOnThread("OnMoreClick", false, true);
            }

            @Override
            public void onFooterAction(int action) {
                // 1: open GP link, 2: load more shown, 3: GP footer shown
                if (action == 1) {
                    DiversionManager.INSTANCE.fromRemoteConfig("GP-Link").open(getActivity());
                    AnalyticsParams params = AnalyticsParams.create("portal", "PackListOnline");
                    Analytics.logEventWithParams("Footer_GP_Click", params);
                } else if (action == 3) {
                    AnalyticsParams params = AnalyticsParams.create("portal", "PackListOnline");
                    Analytics.logEventWithParams("Footer_GP_Show", params);
                } else if (action == 2) {
                    refreshOnThread("onMoreShow", false, true);
                }
            }
        });

        recycler.setAdapter(adapter);

        LinearLayoutManager lm = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recycler.setLayoutManager(lm);
        swipeRefresh.setVisibility(View.INVISIBLE);

        addHeaderView();
    }

    private void addHeaderView() {
        // The header is inflated without a parent, so its root layout params are not taken from a
        // container; the adapter receives it as its header view.
        View header = LayoutInflater.from(requireContext()).inflate(R.layout.header_online_pack_list, null);
        setupBanner(header);
        setupHeader(header);
        adapter.setHeaderView(header);
    }

    private void setupBanner(View header) {
        View search = header.findViewById(R.id.search_view);
        search.setOnClickListener(this::onSearchClick);
        // The search entry is shown only when remote config enables the search feature.
        search.setVisibility(RemoteConfigLoader.getInstance().isSearchFeatureEnabled() ? View.VISIBLE : View.GONE);
    }

    private void setupHeader(View view) {
        // When the default category is disabled, the featured section stays hidden and
        // headerAdapter stays null.
        if (!StickerConstants.defaultCategory.isEnabled()) {
            return;
        }

        View bg = view.findViewById(R.id.bg_image);
        View mask = view.findViewById(R.id.header_mask);
        mask.setVisibility(View.VISIBLE);
        bg.setVisibility(View.VISIBLE);

        TextView tip = view.findViewById(R.id.tip_header);
        // The tip's existing text is parsed as HTML. Every embedded image resolves to the same
        // store icon through loadHtmlImage, and the empty tag handler ignores unknown tags.
        String html = tip.getText().toString();
        Spanned spanned = Html.fromHtml(html, this::loadHtmlImage, (opening, tag, output, xmlReader) -> {
        });

        tip.setText(spanned);
        SimpleDraweeView image = view.findViewById(R.id.image_header);
        RecyclerView recyclerView = view.findViewById(R.id.header_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        // Only the secondary action opens the sticker detail; the primary action does nothing.
        headerAdapter = new StickerBaseAdapter(getLayoutInflater(), new StickerBaseAdapter.ItemActionListener() {
            @Override
            public void onPrimaryAction(View view, BaseStickerItem item) {
            }

            @Override
            public void onSecondaryAction(View view, BaseStickerItem item) {
                Analytics.logEvent("Main_Anim_Pack_Header_Item_Click");
                ContentOpener.openStickerDetail(view.getContext(), item.getKey(), null, null, false, "online", null, -1, -1, null, null);
            }
        });
        recyclerView.setAdapter(headerAdapter);

        // "See all" and the background image share one handler, which asks the parent fragment to
        // switch to the "animate" tab.
        View.OnClickListener bannerClick = v -> onHeaderBannerClick(v);

        view.findViewById(R.id.see_all_tv).setOnClickListener(bannerClick);
        bg.setOnClickListener(bannerClick);
    }

    private Drawable loadHtmlImage(String source) {
        Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_store_color);
        // Html image spans need drawable bounds to draw. Using the intrinsic size shows the icon
        // at its natural size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    private void onHeaderBannerClick(View view) {
        Analytics.logEvent("Main_Anim_Pack_Header_Banner_Click");
        Fragment parentFragment = getParentFragment();
        // If the parent does not implement StringCallback, only the analytics event is logged.
        if (parentFragment instanceof StringCallback) {
            ((StringCallback) parentFragment).onSelectTab("animate");
        }
    }

    private void onSearchClick(View v) {
        Analytics.logEvent("Main_Style_Pack_Search_Clicked");
        SearchActivity.launch(requireActivity(), "Main");
    }

    private void onPullRefresh() {
        refreshOnThread("onPull", true, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscribeEvents();
    }

    /**
     * Every refresh path ends here. cooldown becomes the swipe spinner state, and removeLoading
     * forces the refresh branch even when the list already has items. The work is posted to the UI
     * thread.
     */
    private void refreshOnThread(final String log, final boolean cooldown, final boolean removeLoading) {
        ThreadUtils.runOnUi(() -> doRefresh(log, cooldown, removeLoading));
    }

    private void doRefresh(final String log, final boolean cooldown, final boolean removeLoading) {
        applyRefresh(log, cooldown, removeLoading);
    }

    private void applyRefresh(final String log, final boolean cooldown, final boolean removeLoading) {
        // Example: onResume passes removeLoading false. With items present, it takes the else
        // branch, which strips AdItem entries and notifies the adapter. With an empty list, it
        // refreshes instead. A pull passes (true, true), so it always refreshes with the spinner
        // on.
        if (removeLoading || adapter.getItems().isEmpty()) {
            trackRefresh(log, cooldown, removeLoading);
            refreshAsync(cooldown);
        } else {
            removeLoadingItemsKeepAdapter();
            adapter.notifyDataSetChangedOnUi();
        }
    }

    private void refreshAsync(final boolean cooldown) {
        ThreadUtils.runOnUi(() -> setRefreshingState(cooldown));
    }

    private void setRefreshingState(boolean cooldown) {
        setRefreshing(cooldown);
    }

    /**
     * The footer is set to loading status 2 on every refresh, whatever the spinner state.
     */
    private void setRefreshing(boolean refreshing) {
        swipeRefresh.setRefreshing(refreshing);
        // footer status 2: loading
        adapter.setFooterStatus(2);
    }

    private void trackRefresh(String log, boolean cooldown, boolean removeLoading) {
        StickerConstants.defaultCategory.isEnabled();
    }

    /**
     * Works on a copy and walks backwards, so removing an entry never shifts indices not yet
     * visited. Example: [pack, ad, pack, ad] loses indices 3 and then 1, leaving [pack, pack]. The
     * adapter contents are then replaced and redrawn.
     */
    private void removeLoadingItems() {
        List<Object> items = new ArrayList<>(adapter.getItems());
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
     * Same filtering without the notify; applyRefresh calls notifyDataSetChangedOnUi right after.
     */
    private void removeLoadingItemsKeepAdapter() {
        List<Object> items = new ArrayList<>(adapter.getItems());
        for (int i = items.size() - 1; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof AdItem) {
                items.remove(i);
            }
        }

        adapter.clearItems();
        adapter.appendAll(items);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refreshes with cooldown true and removeLoading false, so a populated list
        // only has its AdItems stripped, while an empty one shows the spinner.
        refreshOnThread("FirstIn", true, false);
        adapter.markShown();
        AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("pdb1"));
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.markHidden();
        // Drops AdItem entries from the list whenever the tab is paused.
        removeLoadingItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with subscribeEvents in onCreate. The adapter check covers a fragment whose view
        // was never created.
        disposeSubscription();
        if (adapter != null) {
            adapter.clearItems();
            adapter.notifyDataSetChangedOnUi();
            // Clearing the listener stops footer callbacks from reaching this fragment after it is
            // destroyed.
            adapter.setListener(null);
        }
    }

    public void setLoadingMore(boolean loading) {
        loadingMore = loading;
    }

    public void setPageSize(int size) {
        pageSize = size;
    }

    /**
     * Like: the liked state is read before the toggle at the end. If the pack is not yet liked,
     * the server call is sent and the count rises, e.g. 10 to 11. If it is already liked, no call
     * is made and 10 becomes 9. Share bumps the count and starts sharing on a background thread.
     * Report sends the operation and removes the row.
     */
    private void performPackAction(int type, OnlineStickerPackItem item) {
        OnlineStickerPack pack = item.getData();

        switch (type) {
            case 2: // like
                Analytics.logEvent("Packs_Online_Like_Click");
                boolean liked = UgcPackHelper.isPackInTypeList(pack.getIdentifier(), type);
                if (!liked) {
                    RalmeLorApi.operatePack(pack.getIdentifier(), RalmeLorApi.PackOperation.fromCode(type));
                }
                long likeCount = pack.getlCount();
                pack.setlCount(liked ? likeCount - 1 : likeCount + 1);
                adapter.notifyItemChangedAsync(item);
                break;
            case 4: // share
                Analytics.logEvent("Packs_Online_Share_Click");
                adapter.notifyItemChangedAsync(item);
                pack.setsCount(pack.getsCount() + 1);
                notifyPackShared(pack);
                RalmeLorApi.operatePack(pack.getIdentifier(), RalmeLorApi.PackOperation.fromCode(type));
                break;
            case 3: // report
                RalmeLorApi.operatePack(pack.getIdentifier(), RalmeLorApi.PackOperation.fromCode(type));
                adapter.removeItemAsync(item);
                break;
        }
        // Runs after the switch for every type, including share and report, flipping the stored
        // per-pack state that the like branch reads.
        UgcPackHelper.togglePackType(pack.getIdentifier(), type);
    }

    private void notifyPackShared(OnlineStickerPack pack) {
        ThreadUtils.runInBackground(() -> shareLinkInternal(pack));
    }

    private void shareLinkInternal(OnlineStickerPack pack) {
        sharePack(pack);
    }

    /**
     * Runs on a background thread and posts the progress dialog to the UI. A link that is empty or
     * fails isNlPath is rebuilt; it is stored and sent to the server only when building succeeds.
     * The share then uses whatever link the pack holds, and the dialog dismissal is posted
     * afterwards.
     */
    private void sharePack(OnlineStickerPack pack) {
        showShareLater(500, AppContext.getContext().getResources().getString(R.string.share_pack_preparing));
        String shareLink = pack.getShareLink();
        if (TextUtils.isEmpty(shareLink) || !DeepLinkApi.instance.isNlPath(shareLink)) {
            Pair<Boolean, String> result = PackLinkHelper.buildShareLink(PackLinkHelper.ShareLinkType.PACK, pack.getIdentifier(), pack.getShortId());
            if (result.first) {
                pack.setShareLink(result.second);
                RalmeLorApi.updateRalmeLorShareLink(pack);
            }
        }
        WhatsAppHelper.shareWhatsAppLinkWithTracking(AppContext.getContext(), pack.getShareLink(), new Pair<>("pack", pack.getShortId()));
        postShareDone();
    }

    private void showShareDialog(final long delay, final String msg) {
        // The dialog cannot be cancelled by the user. It passes 5000 ms and onShareCancel as its
        // listener.
        ProgressDialog2.showWithListener(getActivity(), msg, false, 5000L, this::onShareCancel);
    }

    private void showShareToast(final long delay, final String msg) {
        showShareDialog(delay, msg);
    }

    private void showShareLater(final long delay, final String msg) {
        ThreadUtils.runOnUi(() -> showShareToast(delay, msg));
    }

    /**
     * The cancel path logs an event and schedules the same delayed dismissal as a finished share.
     * Any exception is swallowed.
     */
    private void onShareCancel() {
        try {
            Analytics.logEvent("Packs_Share_Cancel");
            postShareDone();
        } catch (Exception ignored) {
        }
    }

    /**
     * Dismissal is always posted to the UI thread and delayed by 500 ms.
     */
    private void postShareDone() {
        ThreadUtils.runOnUi(this::onShareCancelled);
    }

    private void onShareCancelled() {
        showDelayedHint();
    }

    private void showDelayedHint() {
        ProgressDialog2.dismissDelayed(getActivity(), 500L);
    }

    /**
     * Public entry for the report action; builds and shows the dialog on the UI thread.
     */
    public void onItemAction(final OnlineStickerPackItem item) {
        ThreadUtils.runOnUi(() -> showReportDialog(item));
    }

    private void showReportDialog(OnlineStickerPackItem item) {
        openReportDialog(item);
    }

    private void openReportDialog(final OnlineStickerPackItem item) {
        Analytics.logEvent("Packs_Online_Report_Show");
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(getString(R.string.pack_report));
        dialog.setMessage(getString(R.string.pack_report_message));
        dialog.setCancelable(false);
        // The positive button only cancels. The negative button is the one that submits the
        // report.
        dialog.setPositiveClickListener(v -> {
            dialog.dismiss();
            Analytics.logEvent("Packs_Online_Report_Cancel");
        });
        dialog.setNegativeClickListener(v -> submitReport(dialog, item, v));
        dialog.show();
    }

    private void submitReport(MessageDialog dialog, OnlineStickerPackItem item, View v) {
        dialog.dismiss();
        // Code 3 sends the report, removes the row, and then toggles the stored pack type.
        performPackAction(3, item);
        AnalyticsParams params = AnalyticsParams.create("resourceId", item.getData().getIdentifier());
        Analytics.logEventWithParams("Packs_Online_Report_Submit", params);
    }

    private void subscribeEvents() {
        // Disposing first means a repeated call never leaves two live subscribers. disposable must
        // be assigned before subscribe, because onSubscribe adds to it.
        disposeSubscription();
        disposable = new CompositeDisposable();
        EventBus.getInstance().observe(MsgEvent.class).subscribe(new NoOpSubscriber() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable.add(d);
            }

            @Override
            public void onNext(Object o) {
                MsgEvent event = (MsgEvent) o;
                handleEvent(event);
            }

            public void handleEvent(MsgEvent event) {
                // Code 100 scrolls to the top and refreshes with the spinner. Code 101 only
                // scrolls. Both are dropped while the tab is inactive.
                if (active) {
                    // 100: refresh list, 101: scroll to top
                    switch (event.getCode()) {
                        case 100:
                            refreshOnUi();
                            break;
                        case 101:
                            recycler.smoothScrollToPosition(0);
                            break;
                    }
                }
            }
        });
    }

    private void refreshOnUi() {
        ThreadUtils.runOnUi(this::refreshFromUi);
    }

    private void refreshFromUi() {
        scrollToTopAndRefresh();
    }

    private void scrollToTopAndRefresh() {
        recycler.smoothScrollToPosition(0);
        refreshOnThread("refresh", true, true);
    }

    private void disposeSubscription() {
        if (disposable == null) {
            return;
        }

        if (!disposable.isDisposed()) {
            disposable.clear();
            // clear drops the held subscriptions, and dispose stops the container from accepting
            // new ones. Nulling it afterwards lets the next subscribeEvents start fresh.
            disposable.dispose();
        }

        disposable = null;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        // May run before the views exist; the flag is still stored, so event handling follows it.
        if (recycler == null) {
            return;
        }

        if (active) {
            RecyclerUtils.show(recycler, null);
        } else {
            RecyclerUtils.hide(recycler, null);
        }
    }
}
