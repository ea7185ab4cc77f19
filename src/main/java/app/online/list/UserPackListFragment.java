/*
 * Shows one user's sticker packs, either uploaded or downloaded depending on the "key" argument,
 * in a vertical list with pull-to-refresh and a load-more footer. requestPacks runs on a
 * background thread and uses loadingFlag so that only one request is in flight at a time. Results
 * arrive on an ItemListener, where they are filtered, marked with their whitelist state and
 * wrapped, then posted to the UI thread. There applyPackListOnUi either replaces the adapter items
 * or adds to them. Like, share and report actions from item callbacks go through handlePackAction,
 * which changes the counters locally and sends the operation to the server.
 */
package app.online.list;

import app.ads.PackAdAdapter;

import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;

import app.base.ContentOpener;

import app.deeplink.DeepLinkApi;

import app.dialog2.MessageDialog;
import app.dialog2.ProgressDialog2;

import app.listener.ItemListener;

import app.pack.list.StickerListAdapter;

import app.sticker.cloud.UgcPackHelper;

import app.sticker.item.OnlineStickerPackItem;

import app.sticker2.PackHelper;
import app.sticker2.PackInstallChecker;
import app.sticker2.WhatsAppHelper;

import feed.items.FeedItem;

import tenor.RalmeLorApi;

import base.BaseFragment;

import sharelink.PackLinkHelper;

import events.EventParamsBuilder;

import core.AppContext;

import app.diversion.DiversionManager;

import log.Logger2;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.utils.DebugUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UserPackListFragment extends BaseFragment {
    /**
     * Read from the "user_id" argument; while it is null or empty requestPacks returns at once, so
     * the list stays empty.
     */
    private String userId;
    /**
     * "upload" or, by default, "download"; it picks the request type, forms part of the request
     * key, and goes into the source label used when a pack detail is opened.
     */
    private String mode;

    private RecyclerView packList;
    private StickerListAdapter packAdapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Allows at most one pack request at a time. requestPacks claims it, and applyPackListOnUi or
     * a failed request releases it.
     */
    private AtomicBoolean loadingFlag;

    /**
     * Captured in onCreateView and used as the host when an item click opens a pack detail.
     */
    private Activity activity;

    public UserPackListFragment() {
        loadingFlag = new AtomicBoolean(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_online_user_packs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        readArguments();
        setupViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // setupViews creates packAdapter during onViewCreated, before any resume. The first visit
        // loads with refresh true; a later resume with items present only re-runs the whitelist
        // check on the packs already shown.
        if (packAdapter.getItems().isEmpty()) {
            loadPacksAsync("FirstIn", true, false);
        } else {
            previewPacksAsync();
        }
    }

    private void dismissLoading() {
        // The 500 ms delay is passed to ProgressDialog2, so the dialog closes after a short pause
        // rather than at once.
        ProgressDialog2.dismissDelayed(getActivity(), 500);
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        userId = arguments.getString("user_id", null);
        // Without a "key" value the fragment shows downloads, and any value other than "upload"
        // also requests type 1.
        mode = arguments.getString("key", "download");
    }

    private void setupViews(View view) {
        refreshLayout = view.findViewById(R.id.sticker_refresh);
        packList = view.findViewById(R.id.pack_list);

        refreshLayout.setOnRefreshListener(this::onPullRefresh);
        ActivityUtils.setRefreshColors(refreshLayout);

        packAdapter = new StickerListAdapter(getLayoutInflater(), itemListener);

        // A retry and footer type 2 both ask for the next page (refresh false, hasMore true);
        // footer types 1 and 3 only open the remote-config link or log an event.
        packAdapter.setListener(new FeedViewHolder.FeedCallback() {
            @Override
            public void onRetry() {
                forwardPackRequest("OnMoreClick", false, true);
            }

            @Override
            public void onFooterAction(int type) {
                switch (type) {
                    case 2:
                        forwardPackRequest("onMoreShow", false, true);
                        break;
                    case 1:
                        DiversionManager.INSTANCE.fromRemoteConfig("GP-Link").open(getActivity());
                        Analytics.logEventWithParams("Footer_GP_Click", EventParamsBuilder.create().put("portal", "UserPack").build());
                        break;
                    case 3:
                        Analytics.logEventWithParams("Footer_GP_Show", EventParamsBuilder.create().put("portal", "UserPack").build());
                        break;
                    default:
                        break;
                }
            }
        });

        packList.setAdapter(packAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        packList.setLayoutManager(layoutManager);
    }

    private void dismissLoadingDialog() {
        dismissLoading();
    }

    private void onPullRefresh() {
        loadPacksAsync("onPull", true, true);
    }

    private void updateRefreshStateAsync() {
        ThreadUtils.runOnUiThread(this::updateRefreshStateOnUi);
    }

    private void updateRefreshStateOnUi() {
        // The spinner is shown only while nothing is listed yet; when paging past existing items,
        // footer status 2 is set instead.
        refreshLayout.setRefreshing(packAdapter.getItems().isEmpty());
        packAdapter.setFooterStatus(2);
    }

    private void applyPackListAsync(final List<OnlineStickerPackItem> items, final boolean refresh, final boolean hasMore) {
        ThreadUtils.runOnUiThread(() -> applyPackListOnUi(items, refresh, hasMore));
    }

    private void applyPackListOnUi(List<OnlineStickerPackItem> items, boolean refresh, boolean hasMore) {
        // The spinner is cleared, the footer gets status 1 when more pages are expected and 4
        // otherwise, and loadingFlag is released before the items change so that the next request
        // can start.
        refreshLayout.setRefreshing(false);
        packAdapter.setFooterStatus(hasMore ? 1 : 4);
        loadingFlag.set(false);
        
        // A refresh that comes back empty clears the list and stops here.
        if (refresh && items.isEmpty()) {
            packAdapter.clearItems();
            packAdapter.notifyDataSetChanged();
            return;
        }

        // A result that is not a refresh extends the current list; a refresh drops all items and
        // redraws the whole list.
        if (!refresh) {
            Logger2.debug("User.Pack.ListFragment", "appended");
            packAdapter.appendAll(items);
            packAdapter.addAll(items);
        } else {
            packAdapter.clearItems();
            packAdapter.appendAll(items);
            packAdapter.notifyDataSetChanged();
        }
    }

    private void loadPacksAsync(final String loc, final boolean refresh, final boolean hasMore) {
        // Although its name says UI, loadPacksOnUi runs on a background thread here; requestPacks
        // posts its own UI work through ThreadUtils.
        ThreadUtils.runInBackground(() -> loadPacksOnUi(loc, refresh, hasMore));
    }

    private void loadPacksOnUi(String loc, boolean refresh, boolean hasMore) {
        requestPacks(loc, refresh, hasMore);
    }

    private void requestPacks(final String loc, boolean refresh, final boolean hasMore) {
        // compareAndSet claims the flag in one atomic step. For example, if onResume and a pull
        // refresh fire together, the second caller sees true and returns, so only one request
        // starts. A missing user id also skips the request without claiming the flag.
        if (StringUtils.isEmpty(userId) || !loadingFlag.compareAndSet(false, true)) {
            return;
        }

        // Posted to the UI thread because this method runs on a background thread.
        updateRefreshStateAsync();

        // 0 requests the user's uploaded packs, 1 the downloaded ones
        int type = mode.equals("upload") ?  0 : 1;
        // The request key joins this instance's hashCode with mode.
        RalmeLorApi.loadUserPacks(hashCode()+ mode, loc, userId, refresh, hasMore, type, false, new ItemListener() {
            @Override
            public void onItemsChanged(boolean refresh, boolean hasMore, List packs) {
                List<OnlineStickerPackItem> items = new ArrayList<>();
                for (OnlineStickerPack pack : (List<OnlineStickerPack>) packs) {
                    if (pack == null) {
                        continue;
                    }
                    // packs marked with type 3 are hidden unless the debug preference is on
                    if (!DebugUtils.isDebugPref() && UgcPackHelper.isPackInTypeList(pack.getIdentifier(), 3)) {
                        continue;
                    }
                    pack.setWhitelisted(PackInstallChecker.isWhitelisted(AppContext.getContext(), pack.getIdentifier()));
                    items.add(new OnlineStickerPackItem(pack));
                }

                // Passed on to the UI thread, where applyPackListOnUi releases loadingFlag.
                forwardPackList(items, refresh, hasMore);
            }

            @Override
            public void onItemsSelected(List items) {
                List<OnlineStickerPackItem> packItems = new ArrayList<>();

                for (OnlineStickerPack pack : (List<OnlineStickerPack>) items) {
                    if (pack == null) {
                        continue;
                    }
                    if (!DebugUtils.isDebugPref() && UgcPackHelper.isPackInTypeList(pack.getIdentifier(), 3)) {
                        continue;
                    }
                    pack.setWhitelisted(PackInstallChecker.isWhitelisted(AppContext.getContext(), pack.getIdentifier()));
                    packItems.add(new OnlineStickerPackItem(pack));
                }

                forwardPackPreview(packItems);
            }

            @Override
            public void onItemsFailed(List items, String errorMessage) {
                Logger2.debug("User.Pack.ListFragment", errorMessage);
                // Released here because applyPackListOnUi never runs after a failure; without this
                // line every later request would return at the compareAndSet check.
                loadingFlag.set(false);
                ThreadUtils.runOnUiThread(() -> {
                    refreshLayout.setRefreshing(false);
                    // The footer gets status 0 when nothing is listed and 3 when earlier items
                    // remain on screen.
                    packAdapter.setFooterStatus(packAdapter.isItemsEmpty() ? 0 : 3);
                });
            }
        });
    }

    private void notifyAdapterAsync() {
        ThreadUtils.runOnUiThread(this::notifyAdapterChanged);
    }

    private void notifyAdapterChanged() {
        notifyAdapterNow();
    }

    private void notifyAdapterNow() {
        // Covers calls that arrive before setupViews has created the adapter.
        if (packAdapter == null) {
            return;
        }

        packAdapter.notifyDataSetChanged();
    }

    private void dismissLoadingAsync() {
        ThreadUtils.runOnUiThread(this::dismissLoadingDialog);
    }

    private void showPreviewAsync(final List<OnlineStickerPackItem> items) {
        ThreadUtils.runOnUiThread(() -> showPreviewPacksOnUi(items));
    }

    private void showPreviewPacksOnUi(List<OnlineStickerPackItem> items) {
        showPreviewPacks(items);
    }

    private void showPreviewPacks(List<OnlineStickerPackItem> items) {
        Logger2.debug("User.Pack.ListFragment", "onDataLoadPreview: count=" + items.size());

        // Footer status 4 is also what a final page with hasMore false sets in applyPackListOnUi.
        packAdapter.setFooterStatus(4);

        packAdapter.clearItems();
        packAdapter.appendAll(items);
        packAdapter.notifyDataSetChanged();
    }

    /**
     * The dialog is built on the UI thread; item action 3 reaches this method.
     */
    public void reportPackAsync(final OnlineStickerPackItem item) {
        ThreadUtils.runOnUiThread(() -> showReportDialogOnUi(item));
    }

    private void showReportDialogOnUi(final OnlineStickerPackItem item) {
        showReportDialog(item);
    }

    private void handlePackAction(int action, OnlineStickerPackItem item) {
        OnlineStickerPack pack = item.getData();

        // The action codes match the item callbacks: 2 is like, 3 is report and 4 is share. After
        // the switch, the same code goes to togglePackType, including codes the switch ignores.
        switch (action) {
            case 2:
                Analytics.logEvent("User_Packs_Online_Like_Click");
                // A pack already in type list 2 counts as liked: no server call is made and the
                // local count drops by one. Otherwise the operation is sent and the count rises,
                // so 10 becomes 11. togglePackType below then updates the stored list.
                boolean liked = UgcPackHelper.isPackInTypeList(pack.getIdentifier(), action);
                if (!liked) {
                    RalmeLorApi.operatePack(pack.getIdentifier(), RalmeLorApi.PackOperation.fromCode(action));
                }
                long likeCount = pack.getlCount();
                pack.setlCount(liked ? (likeCount - 1) : (likeCount + 1));
                packAdapter.notifyItemChangedAsync(item);
                break;
            case 3:
                // A report sends the operation and removes the row from the list.
                RalmeLorApi.operatePack(pack.getIdentifier(), RalmeLorApi.PackOperation.fromCode(action));
                packAdapter.removeItemAsync(item);
                break;
            case 4:
                Analytics.logEvent("User_Packs_Online_Share_Click");
                packAdapter.notifyItemChangedAsync(item);
                pack.setsCount(pack.getsCount() + 1);
                // Building the link and handing it to WhatsApp run on a background thread through
                // sharePack.
                updatePackAsync(pack);

                RalmeLorApi.operatePack(pack.getIdentifier(), RalmeLorApi.PackOperation.fromCode(action));
                break;
            default:
                break;
        }

        UgcPackHelper.togglePackType(pack.getIdentifier(), action);
    }

    private void updatePackAsync(OnlineStickerPack pack) {
        // sharePack runs on this background thread and posts its own dialog show and dismiss to
        // the UI thread.
        ThreadUtils.runInBackground(() -> sharePackOnUi(pack));
    }

    private void sharePackOnUi(OnlineStickerPack pack) {
        sharePack(pack);
    }

    private void showLoadingDelayed(final long delayMillis, final String message) {
        ThreadUtils.runOnUiThread(() -> showLoadingMessage(delayMillis, message));
    }

    private void showLoadingMessage(long delayMillis, String message) {
        showLoadingDialog(delayMillis, message);
    }

    private void sharePack(final OnlineStickerPack pack) {
        showLoadingDelayed(500, AppContext.getContext().getResources().getString(R.string.share_pack_checking));

        String shareLink = pack.getShareLink();
        // A stored share link that DeepLinkApi accepts as an Nl path is shared directly; otherwise
        // a new pack link is created first.
        if (!TextUtils.isEmpty(shareLink) && DeepLinkApi.instance.isNlPath(shareLink)) {
            WhatsAppHelper.shareWhatsAppLinkWithTracking(AppContext.getContext(), pack.getShareLink(), new Pair<>("pack", pack.getShortId()));
            dismissLoadingAsync();
            return;
        }

        Pair<Boolean, String> pair = PackLinkHelper.createShareLink(PackLinkHelper.ShareLinkType.PACK, pack.getIdentifier(), pack.getShortId());
        // The new link is saved on the pack and sent to the server only when creation succeeds;
        // otherwise the pack's previous link is shared as it is.
        if (pair.first) {
            pack.setShareLink(pair.second);
            RalmeLorApi.updateRalmeLorShareLink(pack);
        }

        WhatsAppHelper.shareWhatsAppLinkWithTracking(AppContext.getContext(), pack.getShareLink(), new Pair<>("pack", pack.getShortId()));
        dismissLoadingAsync();
    }

    private void showLoadingDialog(long delayMillis, String message) {
        // The dialog is not cancelable, uses a 5000 value, and calls onShareCancelled from its
        // listener.
        ProgressDialog2.showWithListener(getActivity(), message, false, 5000, () -> onShareCancelled());
    }

    private void onShareCancelled() {
        try {
            Analytics.logEvent("User_Packs_Share_Cancel");
            dismissLoadingAsync();
        } catch (Exception e) {
        }
    }

    private void previewPacksAsync() {
        ThreadUtils.runInBackground(this::previewPacks);
    }

    private void previewPacks() {
        collectPackPreviews();
    }

    private void collectPackPreviews() {
        // Runs on a background thread and does nothing when the list is empty.
        if (packAdapter.getItems().isEmpty()) {
            return;
        }

        // Only pack items are collected; any other feed item in the adapter is skipped.
        List<OnlineStickerPack> packList = new ArrayList<>();
        for (FeedItem item : (List<FeedItem>) packAdapter.getItems()) {
            if (item instanceof OnlineStickerPackItem) {
                packList.add((OnlineStickerPack) item.getData());
            }
        }

        OnlineStickerPack[] tmpPakcs = new OnlineStickerPack[packList.size()];
        packList.toArray(tmpPakcs);
        // whitelistOnlinePacks calls onPreviewReady with its result.
        PackHelper.whitelistOnlinePacks(this::onPreviewReady, tmpPakcs);
    }

    /**
     * The result list is not read; the whole adapter is redrawn on the UI thread so rows pick up
     * the state of the pack objects they hold.
     */
    private void onPreviewReady(List<OnlineStickerPack> result) {
        notifyAdapterAsync();
    }

    private void showReportDialog(final OnlineStickerPackItem item) {
        Analytics.logEvent("User_Packs_Online_Report_Show");

        MessageDialog messageDialog = new MessageDialog(getActivity());
        messageDialog.setTitle(getString(R.string.ugc_pack_report_dialog_title));
        messageDialog.setMessage(getString(R.string.ugc_pack_report_dialog_message));
        messageDialog.setCancelable(false);
        // The positive button only cancels and logs; the negative button submits the report
        // through onReportSubmit.
        messageDialog.setPositiveClickListener(v -> {
            messageDialog.dismiss();
            Analytics.logEvent("User_Packs_Online_Report_Cancel");
        });
        messageDialog.setNegativeClickListener(v -> onReportSubmit(messageDialog, item, v));
        messageDialog.show();
    }

    private void onReportSubmit(MessageDialog messageDialog, OnlineStickerPackItem item, View v) {
        messageDialog.dismiss();
        // Action 3 sends the report operation and removes the item from the list.
        handlePackAction(3, item);
        Analytics.logEventWithValues("User_Packs_Online_Report_Submit", AnalyticsParams.of("resourceId", item.getData().getIdentifier()));
    }

    private void forwardPackList(final List<OnlineStickerPackItem> items, final boolean refresh, final boolean hasMore) {
        applyPackListAsync(items, refresh, hasMore);
    }

    private void forwardPackRequest(final String loc, boolean refresh, final boolean hasMore) {
        loadPacksAsync(loc, refresh, hasMore);
    }

    private void forwardPackPreview(final List<OnlineStickerPackItem> items) {
        showPreviewAsync(items);
    }

    private void forwardPackAction(int action, OnlineStickerPackItem item) {
        handlePackAction(action, item);
    }

    /**
     * A field initializer, so it already exists when setupViews passes it to StickerListAdapter.
     */
    private final PackAdAdapter.PackAdCallback<OnlineStickerPackItem> itemListener = new PackAdAdapter.PackAdCallback<OnlineStickerPackItem>() {
        @Override
        public void onItemClick(OnlineStickerPackItem item) {
            openPackFromItem(item.getData(), "item");
        }

        @Override
        public void onAddClick(OnlineStickerPackItem item) {

        }

        @Override
        public void onItemAction(int action, OnlineStickerPackItem item) {
            // Code 3 opens the report dialog, codes 2 and 4 go to handlePackAction, and any other
            // code opens the pack detail with click source "download".
            switch (action) {
                case 3:
                    reportPackAsync(item);
                    return;
                case 2:
                case 4:
                    forwardPackAction(action, item);
                    return;
                default:
                    break;
            }
            openPackFromItem(item.getData(), "download");
        }

        private void openPackFromItem(OnlineStickerPack pack, String loc) {
            // The source label comes out as "user_upload_list" or "user_download_list", depending
            // on mode.
            ContentOpener.openPackDetail(getHostActivity(), pack, "user_" + getMode() + "_list", null);
            Analytics.logEventWithParams("User_Pack_Online_Item_Click", EventParamsBuilder.create().put("click", loc).build());
        }
    };

    private Activity getHostActivity() {
        return activity;
    }

    private String getMode() {
        return mode;
    }

}
