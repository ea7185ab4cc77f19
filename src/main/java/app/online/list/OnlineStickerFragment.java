/*
 * Shows a two-column staggered grid of online stickers for one user, loaded through
 * OnlineStickerApi, with pull-to-refresh and footer-driven paging. Each load starts on a
 * background thread in loadStickersAsync and reaches the API through fetchStickers. The API
 * callbacks wrap each OnlineSticker in an OnlineStickerItem, drop stickers the user has reported,
 * and pass the list to UI-thread methods that update the adapter, the refresh spinner and the
 * footer status. Tapping an item opens its detail page, and the item menu leads to a report dialog
 * whose submission records the sticker key so later filtering hides it. onViewCreated must run
 * before onResume, since both paths use the adapter and refreshLayout set in initViews.
 */
package app.online.list;

import tenor.OnlineStickerApi;

import app.config2.RemoteConfigLoader;

import base.BaseFragment;
import app.dialog2.MessageDialog;

import app.sticker2.LocalStickerHelper;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.utils.GridSpacingItemDecoration;
import com.bratelio.sticker.utils.ActivityUtils;
import com.bratelio.sticker.widgets.SafeStaggeredGridLayoutManager;

import core.AppContext;

import events.EventParamsBuilder;

import app.analytics2.Analytics;

import app.base.ContentOpener;

import app.diversion.DiversionManager;

import app.listener.ItemListener;

import app.sticker.item.BaseStickerItem;
import app.sticker.item.OnlineStickerItem;

import sticker.list.StickerBaseAdapter;

import feed.items.FeedItem;

import log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OnlineStickerFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private FeedFooterAdapter adapter;

    /**
     * Read from the "user_id" argument and passed to the API; stays null when the fragment has no
     * arguments.
     */
    private String userId;

    /**
     * Comes from the "key" argument with "download" as its default, but stays null if the fragment
     * has no arguments at all.
     */
    private String key;

    private int page = 0;

    /**
     * Each item is cast to OnlineStickerItem, so every sticker item bound through this listener
     * must be of that type or the cast throws.
     */
    private StickerBaseAdapter.ItemActionListener itemListener = new StickerBaseAdapter.ItemActionListener() {
        @Override
        public void onPrimaryAction(View view, BaseStickerItem item) {
            showItemMenu(view, (OnlineStickerItem) item);
        }

        @Override
        public void onSecondaryAction(View view, BaseStickerItem item) {
            openStickerDetail(view, (OnlineStickerItem) item);
        }

        // Only the report entry does anything; returning true for every id marks the click as
        // handled either way.
        private boolean onMenuItemSelected(OnlineStickerItem stickerItem, MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.action_sticker_popup_report) {
                postReport(stickerItem);
            }
            return true;
        }

        public void openStickerDetail(View view, OnlineStickerItem item) {
            // Opens the detail page by the sticker's id with its HD and animation flags, tagging
            // the source as "user_list".
            ContentOpener.openStickerDetail(AppContext.get(), item.getData().getId(), null, null, false, "user_list",
                    null, item.getData().getIsHD(), item.getData().getAnim(), null, null);

            Analytics.logEvent("StickerList_Online_Item_Click");
        }

        public void showItemMenu(View view, final OnlineStickerItem stickerItem) {
            // A null popup ends the call before the analytics event, so the event is logged only
            // when a menu was created.
            final PopupMenu popup = ActivityUtils.createPopupMenu(view.getContext(), view, R.menu.sticker_list_online_popup);
            if (popup == null) return;

            Analytics.logEventWithParams("StickerList_Online_Item_Menu_Click", EventParamsBuilder.create().put("lang", String.valueOf(RemoteConfigLoader.getInstance().getContentLangId())).build());
            popup.setOnMenuItemClickListener(item -> onMenuItemSelected(stickerItem, item));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_post_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first visit the adapter is empty, so this loads with reset on and refresh off,
        // and fetchStickers goes on to call the API. Later resumes with items present take the
        // short path that only drops newly reported stickers.
        loadStickersAsync(adapter.isItemsEmpty() ? "FirstIn" : "onResume",true, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        initViews(view);
    }

    private void runReport(BaseStickerItem stickerItem) {
        showReportDialog(stickerItem);
    }

    /**
     * The dialog is dismissed before the key is recorded; the stored key is what
     * removeBlockedItems later checks against.
     */
    private void submitReport(MessageDialog dialog, BaseStickerItem stickerItem, View view) {
        dialog.dismiss();
        LocalStickerHelper.reportStickers(stickerItem.getKey());
        adapter.addItemAndRefresh(stickerItem);
        Analytics.logEvent("StickerList_Online_Report_Submit");
    }

    /**
     * Every load path goes through here, so the API call starts off the UI thread; the callbacks
     * post the UI updates back.
     */
    private void loadStickersAsync(final String event, final boolean reset, final boolean refresh) {
        ThreadUtils.runInBackground(() -> loadStickers(event, reset, refresh));
    }

    /**
     * Three callers set the flags: onResume (reset true, refresh false), pull-to-refresh (both
     * true), and footer retry or more (reset false, refresh true).
     */
    private void fetchStickers(final String event, boolean reset, boolean refresh) {
        // 非强制刷新且已有数据时，只过滤已举报的条目并刷新
        if (!refresh && !adapter.getItems().isEmpty()) {
            ThreadUtils.runOnUiThread(() -> {
                removeBlockedItems(adapter.getItems());
                adapter.notifyDataSetChanged();
            });
            return;
        }
        // Posts the loading state before the request starts.
        setLoadingState(event, reset);
        OnlineStickerApi.loadStickersByIdDefault(String.valueOf(hashCode()), event, 2, userId, reset, refresh, new ItemListener() {
            @Override
            public void onItemsChanged(boolean isCache, boolean hasMore, List items) {
                List<BaseStickerItem> result = new ArrayList<>();
                for (OnlineSticker post : (List<OnlineSticker>) items) {
                    OnlineStickerItem stickerItem = new OnlineStickerItem(post);
                    result.add(stickerItem);
                }
                removeBlockedItems(result);
                postResult(event, reset, hasMore, result);
            }

            @Override
            public void onItemsSelected(List items) {
                List<BaseStickerItem> result = new ArrayList<>();
                for (OnlineSticker post : (List<OnlineSticker>) items) {
                    OnlineStickerItem stickerItem = new OnlineStickerItem(post);
                    result.add(stickerItem);
                }
                removeBlockedItems(result);
                postPreview(result);
            }

            @Override
            public void onItemsFailed(List items, String error) {
                // The list is left as it is; the spinner stops and the footer shows the failure
                // (0 with no items, 3 with items shown).
                Logger2.debug("Main.Sticker.Online", error);
                ThreadUtils.runOnUiThread(() -> {
                    refreshLayout.setRefreshing(false);
                    adapter.setFooterStatus(adapter.isItemsEmpty() ? 0 : 3);
                });
            }
        });
    }

    private void postPreview(final List items) {
        ThreadUtils.runOnUiThread(() -> runShowPreview(items));
    }

    /**
     * Runs on the UI thread; it sets footer status 4, then clears and refills the items before one
     * full notify.
     */
    private void showPreview(List items) {
        Logger2.debug("Main.Sticker.Online", "onDataLoadPreview: count=" + items.size());
        adapter.setFooterStatus(4);

        adapter.clearItems();
        adapter.appendAll((List<FeedItem>) items);

        adapter.notifyDataSetChangedOnUi();
    }

    private void setLoadingState(final String event, boolean reset) {
        ThreadUtils.runOnUiThread(() -> runSetLoading(event, reset));
    }

    private void setRefreshState(final String event, boolean reset) {
        // The spinner follows the reset flag, so paging loads (reset false) never show the
        // pull-to-refresh spinner.
        refreshLayout.setRefreshing(reset);

        adapter.setFooterStatus(2);
    }

    private void postResult(final String event, boolean reset, boolean hasMore, final List items) {
        ThreadUtils.runOnUiThread(() -> runShowResult(event, reset, hasMore, items));
    }

    /**
     * Runs on the UI thread. The footer status is 1 when hasMore is true and 4 otherwise. A reset
     * with no items clears the list, a non-reset result is added after the current items, and a
     * reset with items replaces the list. Example: a pull refresh returning 12 stickers clears the
     * old ones and shows those 12.
     */
    private void showResult(String event, boolean reset, boolean hasMore, List items) {
        //恢复刷新空间
        refreshLayout.setRefreshing(false);

        //更新footer
        adapter.setFooterStatus(hasMore ? 1 : 4);

        if (reset && items.isEmpty()) {
            adapter.clearItems();
            adapter.notifyDataSetChangedOnUi();
        } else if (!reset) {
            adapter.appendAll((List<FeedItem>) items);
            adapter.addAll((List<FeedItem>) items);
        } else {
            adapter.clearItems();
            adapter.appendAll((List<FeedItem>) items);
            adapter.notifyDataSetChangedOnUi();
        }
    }

    private void postReport(BaseStickerItem stickerItem) {
        ThreadUtils.runOnUiThread(() -> runReport(stickerItem));
    }

    /**
     * The positive button cancels and the negative button submits. The dialog is not cancelable,
     * so only one of these two buttons closes it.
     */
    private void showReportDialog(BaseStickerItem stickerItem) {
        Analytics.logEvent("StickerList_Online_Report_Show");
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(getString(R.string.sticker_report));
        dialog.setMessage(getString(R.string.sticker_submit_to_us));
        dialog.setCancelable(false);
        dialog.setPositiveClickListener((View view) -> {
            dialog.dismiss();
            Analytics.logEvent("StickerList_Online_Report_Cancel");
        });
        dialog.setNegativeClickListener(v -> submitReport(dialog, stickerItem, v));
        dialog.show();
    }

    /**
     * Removes in place from the given list, so the list must be mutable. Matches are collected
     * first and removed after the loop, because removing while iterating would throw
     * ConcurrentModificationException. Only BaseStickerItem entries whose key is in the reported
     * set are removed; other FeedItem types stay. Example: keys a, b and c with b reported leave a
     * and c.
     */
    private void removeBlockedItems(List items) {
        Set<String> blocked = LocalStickerHelper.getReportedStickerIds();
        List<FeedItem> toRemove = new ArrayList<>();
        for (FeedItem item : (List<FeedItem>) items) {
            if (!(item instanceof BaseStickerItem) || !blocked.contains(((BaseStickerItem) item).getKey())) continue;
            toRemove.add(item);
        }
        items.removeAll(toRemove);
    }

    private void readArguments() {
        BaseBundle arguments = getArguments();
        if (arguments == null) return;

        userId = arguments.getString("user_id", null);
        key = arguments.getString("key", "download");
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this::onPullRefresh);
        ActivityUtils.setRefreshColors(refreshLayout);

        RecyclerView recyclerView = view.findViewById(R.id.post_recycler_view);

        // Two columns, matching the 2 passed to GridSpacingItemDecoration so the spacing lines up
        // with the span count.
        SafeStaggeredGridLayoutManager layoutManager = new SafeStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        int gap = ActivityUtils.getDimenPixelSize(R.dimen.item_gap_s);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(gap, 2));

        // Created here and used by onResume, so this must run before the first resume.
        adapter = new FeedFooterAdapter(getLayoutInflater(), itemListener);
        adapter.setListener(new FeedViewHolder.FeedCallback() {
            @Override
            public void onRetry() {
                // Retry loads again with reset off, which keeps the current items, and refresh on,
                // which bypasses the short path in fetchStickers.
                loadStickersAsync("OnMoreClick", false, true);
            }

            @Override
            public void onFooterAction(int action) {
                // Action 1 opens the remote-configured "GP-Link" target, 2 loads the next page and
                // 3 only logs a show event; other values are ignored.
                switch (action) {
                    //点击
                    case 1:
                        DiversionManager.INSTANCE.fromRemoteConfig("GP-Link").launch(getActivity());
                        Analytics.logEventWithParams("Footer_GP_Click", EventParamsBuilder.create().put("portal", "UserSticker").build());
                        break;
                    case 2:
                        loadStickersAsync("onMoreShow", false, true);
                        break;
                    case 3:
                        Analytics.logEventWithParams("Footer_GP_Show", EventParamsBuilder.create().put("portal", "UserSticker").build());
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void onPullRefresh() {
        // A pull refresh sets both flags, so it always calls the API and replaces the list.
        loadStickersAsync("onPull", true, true);
    }

    /**
     * This method and the run* methods below only forward to fetchStickers, showPreview,
     * setRefreshState and showResult; the post* and set* methods call the run* ones on the UI
     * thread.
     */
    private void loadStickers(final String event, boolean reset, boolean refresh) {
        fetchStickers(event, reset, refresh);
    }

    private void runShowPreview(List items) {
        showPreview(items);
    }

    private void runSetLoading(final String event, boolean reset) {
        setRefreshState(event, reset);
    }

    private void runShowResult(final String event, boolean reset, boolean hasMore, final List items) {
        showResult(event, reset, hasMore, items);
    }

}
