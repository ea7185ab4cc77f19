/*
 * Shows a two-column grid of online stickers for one tag and keeps it filtered of reported and
 * already downloaded stickers. Every load path (resume, pull to refresh, footer retry or
 * load-more) goes through loadDataInBackground, so loadData runs off the UI thread, fetches
 * through OnlineStickerApi and posts filtered results to updateListUi on the UI thread. The
 * loading flag lets one request run at a time. Reports from the item menu are recorded locally and
 * dropped by the next filtering pass.
 */
package app.sticker.ui2;

import tenor.OnlineStickerApi;

import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;
import app.base.ContentOpener;
import app.config2.RemoteConfigLoader;
import app.diversion.DiversionManager;
import app.dialog2.MessageDialog;
import app.listener.ItemListenerAdapter;
import app.sticker.item.BaseStickerItem;
import app.sticker.item.OnlineStickerItem;
import app.storage.PreferenceStore;
import app.sticker2.LocalStickerHelper;
import app.sticker2.UserFollowHelper;
import feed.items.FeedItem;
import events.EventParamsBuilder;
import log.Logger2;

import core.AppContext;

import base.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.GridSpacingItemDecoration;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import com.bratelio.sticker.widgets.SafeStaggeredGridLayoutManager;

import sticker.list.StickerBaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class TagStickerFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private StickerBaseAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Allows one network request at a time. It is cleared in updateListUi and when a request fails.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Empty until setTag is called; with an empty tag loadData does nothing.
     */
    private String tag = "";
    /**
     * Sent unchanged with every request; only setPage changes it.
     */
    private int page = 1;

    /**
     * Removes in place every sticker item whose key is a reported sticker id or is in the stored
     * OnlineStickersDownloaded list; non-sticker items stay. Example: keys [a, b, c] with b
     * reported leaves [a, c].
     */
    private void removeBlockedItems(List<FeedItem> items) {
        Set<String> stickerIds = LocalStickerHelper.getReportedStickerIds();
        List<String> onlineStickerIds = new ArrayList<>(Arrays.asList(PreferenceStore.getInstance().getStringArray("OnlineStickersDownloaded")));

        List<FeedItem> allStickerItems = items;
        List<FeedItem> toDelItems = new ArrayList<>();

        UserFollowHelper.getReportedUserIds();
        for (FeedItem item : allStickerItems) {
            if (!(item instanceof BaseStickerItem)) {
                continue;
            }

            BaseStickerItem stickerItem = (BaseStickerItem) item;
            if (stickerIds.contains(stickerItem.getKey())) {
                toDelItems.add(item);
            } else if (onlineStickerIds.contains(stickerItem.getKey())) {
                toDelItems.add(item);
            }
        }

        // Matches are collected first and removed after the loop, because removing inside the
        // for-each would throw ConcurrentModificationException.
        items.removeAll(toDelItems);
    }

    private void loadData(String loadSource, boolean fromCache, boolean isPullRefresh) {
        if (StringUtils.isEmpty(tag)) {
            return;
        }

        // Cached load with items already shown: no request is made; the current items are
        // refiltered on the UI thread, so stickers reported meanwhile disappear, and the list is
        // redrawn. Each onResume takes this path once items are present.
        if (fromCache && !isPullRefresh && !CollectionUtils.isEmptyCollection(adapter.getItems())) {
            ThreadUtils.runOnUiAsync(() -> {
                removeBlockedItems(adapter.getItems());
                notifyAdapterChanged();
            });
            return;
        }

        Logger2.d("Tag.Sticker.Fragment", "loadData: " + tag);
        // Any call made while a request is in flight returns here without effect.
        if (!loading.compareAndSet(false, true)) {
            return;
        }

        showLoadingState();
        // The fragment's hash code identifies the request; the tag, page and cache flags are
        // forwarded.
        OnlineStickerApi.loadStickerList(String.valueOf(hashCode()),
                loadSource,
                "/r/t/tabs/stickers",
                false,
                tag,
                null,
                page,
                false,
                fromCache,
                isPullRefresh,
                new ItemListenerAdapter() {
                    @Override
                    public void onItemsChanged(boolean fullChange, boolean hasMore, List items) {
                        List<FeedItem> stickerItems = new ArrayList<>();
                        for (Object sticker : items) {
                            stickerItems.add(new OnlineStickerItem((OnlineSticker) sticker));
                        }
                        // Filtering happens on the callback thread before posting, so blocked
                        // stickers never reach the adapter.
                        removeBlockedItems(stickerItems);
                        postResults(stickerItems, fullChange);
                    }

                    @Override
                    public void onItemsFailed(List items, String desc) {
                        Logger2.d("Tag.Sticker.Fragment", desc);
                        // Clearing the flag lets the next load run; the list and footer stay as
                        // they were and only the spinner stops.
                        loading.set(false);
                        ThreadUtils.runOnUi(() -> refreshLayout.setRefreshing(false));
                    }
                });
    }


    /**
     * Primary action opens the item menu, secondary opens sticker details; both cast to
     * OnlineStickerItem, so only online sticker items may be bound with this listener.
     */
    private StickerBaseAdapter.ItemActionListener itemListener = new StickerBaseAdapter.ItemActionListener() {
        @Override
        public void onPrimaryAction(View view, BaseStickerItem item) {
            OnlineStickerItem stickerItem = (OnlineStickerItem) item;
            showItemMenu(view, stickerItem);
        }

        @Override
        public void onSecondaryAction(View view, BaseStickerItem item) {
            OnlineStickerItem stickerItem = (OnlineStickerItem) item;
            openSticker(view, stickerItem);
        }

        public void openSticker(View view, OnlineStickerItem item) {
            ContentOpener.openStickerDetail(AppContext.get(), item.getData().getId(), null, null, false, "tag", null, item.getData().getIsHD(), item.getData().getAnim(),null, null);
        }

        public void showItemMenu(View view, OnlineStickerItem item) {
            PopupMenu popup = ActivityUtils.createPopupMenu(view.getContext(), view, R.menu.menu_json_sticker);
            // No popup means no menu listener and no analytics event.
            if (popup == null) {
                return;
            }
            Analytics.logEventWithMap("STag_Sticker_Item_Menu_Click", EventParamsBuilder.create().put("lang", String.valueOf(RemoteConfigLoader.getInstance().getContentLangId())).build());
            popup.setOnMenuItemClickListener(menuItem -> onMenuItemClick(item, menuItem));
        }

        private boolean onMenuItemClick(OnlineStickerItem item, MenuItem menuItem) {
            // Only the report entry does anything, yet every click is reported as handled.
            if (menuItem.getItemId() == R.id.action_report) {
                postReport(item);
            }
            return true;
        }

        private void doShowReport(BaseStickerItem item) {
            showReportDialog(item);
        }

        private void submitReport(MessageDialog dialog, BaseStickerItem item, View view) {
            dialog.dismiss();
            // The key is stored before the adapter update, so later removeBlockedItems passes drop
            // this sticker.
            LocalStickerHelper.reportStickers(item.getKey());

            StickerBaseAdapter adapter = TagStickerFragment.this.adapter;
            adapter.addItemAndRefresh(item);

            Analytics.logEvent("STag_Sticker_Report_Submit");
        }

        private void postReport(BaseStickerItem item) {
            // Posted to the UI thread because the dialog is built and shown there.
            ThreadUtils.runOnUi(() -> doShowReport(item));
        }

        private void showReportDialog(BaseStickerItem item) {
            Analytics.logEvent("STag_Sticker_Report_Show");
            MessageDialog dialog = new MessageDialog(getActivity());
            dialog.setTitle(getString(R.string.report));
            dialog.setMessage(getString(R.string.dlg_report_confirm));
            dialog.setCancelable(false);
            // The positive button cancels and logs the cancel event; the negative button submits
            // the report.
            dialog.setPositiveClickListener((View view) -> {
                dialog.dismiss();
                Analytics.logEvent("STag_Sticker_Report_Cancel");
            });
            dialog.setNegativeClickListener((View view) -> submitReport(dialog, item, view));
            dialog.show();
        }
    };

    private void initViews(View fragView) {
        refreshLayout = fragView.findViewById(R.id.swipe_refresh);
        recyclerView = fragView.findViewById(R.id.tab_list);
        // Hidden until updateListUi shows the first results.
        recyclerView.setVisibility(View.GONE);

        ActivityUtils.setRefreshColors(refreshLayout);
        refreshLayout.setOnRefreshListener(this::onPullRefresh);

        adapter = new StickerBaseAdapter(getLayoutInflater(), itemListener);
        // Two columns, matching the span count given to GridSpacingItemDecoration.
        SafeStaggeredGridLayoutManager layoutManager = new SafeStaggeredGridLayoutManager(2, OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        int spacingInPixels = ActivityUtils.getDimenPixelSize(R.dimen.sticker_item_rec_intro);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacingInPixels, 2));
        adapter.setListener(new FeedViewHolder.FeedCallback() {
            @Override
            public void onRetry() {
                loadDataInBackground("loadMore", false, false);
            }

            @Override
            public void onFooterAction(int action) {
                // Footer action 2 loads more, 1 opens the GP-Link diversion and logs the click, 3
                // only logs that the footer was shown; other codes are ignored.
                switch (action) {
                    case 2:
                        loadDataInBackground("loadMore", false, false);
                        break;
                    case 1:
                        DiversionManager.INSTANCE.fromRemoteConfig("GP-Link").open(getActivity());
                        Analytics.logEventWithParams("Footer_GP_Click", AnalyticsParams.of("portal", "StickerListTag"));
                        break;
                    case 3:
                        Analytics.logEventWithParams("Footer_GP_Show", AnalyticsParams.of("portal", "StickerListTag"));
                        break;
                }
            }
        });

        recyclerView.setAdapter(adapter);
        // Ends at footer status 2, the same status updateRefreshState sets when a load begins.
        adapter.setFooterStatus(1);
        adapter.setFooterStatus(2);
    }

    private void onPullRefresh() {
        loadDataInBackground("onPull", true, true);
    }

    /**
     * Runs on the background thread started by loadDataInBackground.
     */
    private void loadDataOnWorkerThread(String loadSource, boolean fromCache, boolean isPullRefresh) {
        loadData(loadSource, fromCache, isPullRefresh);
    }

    private void showRefreshing() {
        updateRefreshState();
    }

    private void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    private void loadDataInBackground(String loadSource, boolean fromCache, boolean isPullRefresh) {
        // Every load is started here, so loadData and its network call begin off the UI thread.
        ThreadUtils.runInBackground(() -> loadDataOnWorkerThread(loadSource, fromCache, isPullRefresh));
    }

    private void showLoadingState() {
        ThreadUtils.runOnUi(this::showRefreshing);
    }

    private void updateRefreshState() {
        // The spinner shows only over an empty list; with items present, the footer status is the
        // only loading indicator.
        boolean isEmpty = adapter.getItems().isEmpty();
        refreshLayout.setRefreshing(isEmpty);
        adapter.setFooterStatus(2);
    }

    private void postResults(List<FeedItem> stickerItems, boolean fullChange) {
        ThreadUtils.runOnUi(() -> applyResults(stickerItems, fullChange));
    }

    private void applyResults(List<FeedItem> items, boolean fullChange) {
        updateListUi(items, fullChange);
    }

    /**
     * Runs on the UI thread for each successful response and always clears the loading flag. The
     * footer becomes 1 with results and 4 without. A full change with no items clears the list, a
     * full change with items replaces the list with them, and a partial change passes the new
     * items to appendAll and addAll without clearing.
     */
    private void updateListUi(List<FeedItem> items, boolean fullChange) {
        recyclerView.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
        loading.set(false);

        int footStatus = !items.isEmpty() ? 1 : 4;
        adapter.setFooterStatus(footStatus);

        if (fullChange && items.isEmpty()) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        } else if (!fullChange) {
            adapter.appendAll(items);
            adapter.addAll(items);
        } else {
            adapter.clearItems();
            adapter.appendAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tag_stickers, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adapter is null when the view was never created.
        if (adapter != null) {
            adapter.destroyAdHolders();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; once items are shown this only refilters them instead of
        // requesting.
        loadDataInBackground("FirstIn", true, false);
    }
}
