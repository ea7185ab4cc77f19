package app.bookmark2;

import app.dialogs2.FeedAdHelper;

import app.base.ContentOpener;

import app.listener.ItemListener;

import app.diversion.GooglePlayHelper;

import tenor.BookmarkApi;

import events.EventParamsBuilder;

import app.event.EventBus;
import app.event.MsgEvent;
import app.event.NoOpSubscriber;

import feed.items.FeedItem;

import viewutils.RecyclerUtils;

import app.sticker2.UserFollowHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.uikit.widget.loading.LoadingView;
import com.bratelio.sticker.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.moudle.main.config.Tab;
import com.bratelio.sticker.pojo.OnlineBookmark;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import ads.manager.AdManager;

import app.ads2.AdConfig2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import app.sticker.item.OnlineBookmarkItem;
import app.sticker.item.SelectableTab;

import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;

import log.Logger2;

public class BookmarkListFragment extends SelectableTab {
    private LoadingView loadingView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Built in bindViews, which runs from onViewCreated; onPause, onResume and the load paths use
     * it directly, so they rely on the view having been created first.
     */
    private ClickGuard adapter;

    /**
     * Casts every clicked item to OnlineBookmarkItem, so it assumes clicks come only from bookmark
     * rows.
     */
    private final ClickGuard.ItemClickListener itemClickListener = item -> onBookmarkClicked((OnlineBookmarkItem) item);
    /**
     * Mirrors the last setActive call and is recorded even before the view exists; event-bus
     * messages are dropped while it is false.
     */
    private boolean visible = false;
    private Tab tab;

    public BookmarkListFragment() {
    }

    private void bindViews(View view) {
        loadingView = view.findViewById(R.id.load);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.list);
        // Pull-to-refresh posts an "onPull" load with isRefresh and isLoadMore both true, so it
        // always fetches, even when items are already shown.
        refreshLayout.setOnRefreshListener(this::onPullRefresh);
        ActivityUtils.setRefreshColors(refreshLayout);
        adapter = new ClickGuard(getLayoutInflater(), itemClickListener);
        // Retry and footer action 2 both post a load-more. Action 1 opens the footer link from
        // GooglePlayHelper and logs a click, action 3 only logs that the footer was shown, and
        // other values do nothing.
        adapter.setListener(new FeedViewHolder.FeedCallback() {
            @Override
            public void onRetry() {
                postLoad("OnMoreClick", false, true);
            }

            @Override
            public void onFooterAction(int actionType) {
                switch (actionType) {
                    case 1 -> {
                        GooglePlayHelper.openUrl(BookmarkListFragment.this.getActivity(), GooglePlayHelper.obtainFooterLink(), true);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("portal", "BookmarkList");
                        Analytics.logEvent("Footer_GP_Click",  params);
                    }
                    case 2 -> postLoad("onMoreShow", false, true);
                    case 3 -> Analytics.trackEvent("Footer_GP_Show", AnalyticsParams.of("portal", "BookmarkList"));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager layoutManagerDestination = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManagerDestination);
        // Stays invisible until a preview or a successful load sets it VISIBLE; a failure on its
        // own never reveals it.
        refreshLayout.setVisibility(View.INVISIBLE);
    }

    private void onPullRefresh() {
        postLoad("onPull", true, true);
    }

    /**
     * The run* methods below are the UI-thread bodies that the matching post* methods schedule
     * through ThreadUtils.runOnUiThread.
     */
    private void runLoad(String action, boolean isRefresh, boolean isLoadMore) {
        loadBookmarks(action, isRefresh, isLoadMore);
    }

    private void onBookmarkClicked(OnlineBookmarkItem item) {
        ContentOpener.openBookmarkDetail(getActivity(), item.getData(), "online_list");
        EventParamsBuilder params = EventParamsBuilder.create()
                .put("click", "item")
                .put("author", item.getData().getAuthorTypeName());

        Analytics.logEvent("Bookmarks_Online_Item_Click", params.build());
    }


    private void runLoadFailure(String action, String message) {
        showLoadFailure(action, message);
    }

    private void runPreviewLoaded(List previewItems) {
        showPreview(previewItems);
    }

    private void runRefreshing(boolean show) {
        applyRefreshing(show);
    }

    private void runLoadSucceeded(String action, boolean isRefresh, boolean hasMore, List items) {
        showLoadSucceeded(action, isRefresh, hasMore, items);
    }

    private void runScrollToTop() {
        scrollToTopAndRefresh();
    }

    /**
     * Every load entry point schedules loadBookmarks through ThreadUtils.runOnUiThread instead of
     * calling it directly.
     */
    private void postLoad(String action, final boolean isRefresh, final boolean isLoadMore) {
        ThreadUtils.runOnUiThread(() -> runLoad(action, isRefresh, isLoadMore));
    }

    /**
     * When isLoadMore is false and the adapter already holds items, the old items are only redrawn
     * and no request is made. For example, onResume's "FirstIn" call just re-notifies if rows
     * exist. Otherwise the spinner state is set and BookmarkApi is asked for data.
     */
    private void loadBookmarks(final String action, final boolean isRefresh, final boolean isLoadMore) {
        if (!isLoadMore && !adapter.getItems().isEmpty()) {
            // Using old items.
            adapter.notifyDataSetChangedOnUi();
            return;
        }
        // Shows the spinner only when isRefresh is true, but applyRefreshing sets footer status 2
        // in both cases.
        postRefreshing(isRefresh);

        // The fragment's hashCode, as a string, is the first argument of every request from this
        // instance.
        BookmarkApi.INSTANCE.loadBookmarkList(String.valueOf(hashCode()), action, isRefresh, isLoadMore, new ItemListener() {
            @Override
            public void onItemsChanged(boolean isRefresh, boolean hasMore, List data) {
                List<FeedItem> items = new ArrayList<>();
                // Each element must be an OnlineBookmark; the unchecked cast fails only when an
                // element is read in the loop.
                for (OnlineBookmark bm : (List<OnlineBookmark>) data) {
                    items.add(new OnlineBookmarkItem(bm));
                }
                postLoadSucceeded(action, isRefresh, hasMore, items);

            }

            @Override
            public void onItemsFailed(List data, String error) {
                // A failure that still carries data is shown as a success with hasMore false, so
                // the footer becomes status 4 instead of 1. Only data that CollectionUtils reports
                // as empty goes to postLoadFailure.
                if (!CollectionUtils.isEmptyCollection(data)) {
                    List<FeedItem> items = new ArrayList<>();
                    for (OnlineBookmark bm : (List<OnlineBookmark>) data) {
                        items.add(new OnlineBookmarkItem(bm));
                    }
                    postLoadSucceeded(action, isRefresh, false, items);

                } else {
                    postLoadFailure(action, error);
                }
            }

            @Override
            public void onItemsSelected(List data) {
                List<FeedItem> items = new ArrayList<>();
                for (OnlineBookmark bm : (List<OnlineBookmark>) data) {
                    items.add(new OnlineBookmarkItem(bm));
                }
                postPreviewLoaded(items);
            }
        });
    }

    private void postRefreshing(boolean show) {
        ThreadUtils.runOnUiThread(() -> runRefreshing(show));
    }

    private void postLoadFailure(String action, String error) {
        ThreadUtils.runOnUiThread(() -> runLoadFailure(action, error));

    }

    private void postPreviewLoaded(List items) {
        ThreadUtils.runOnUiThread(() -> runPreviewLoaded(items));
    }

    private void postLoadSucceeded(String action, final boolean isRefresh, final boolean hasMore, List subList) {
        ThreadUtils.runOnUiThread(() -> runLoadSucceeded(action, isRefresh, hasMore, subList));
    }

    /**
     * Sets footer status 0 when nothing is listed and 3 when earlier items remain. The spinner
     * stops either way, and the list is left as it was.
     */
    private void showLoadFailure(String action, String error) {
        loadingView.hide();
        Analytics.logEvent("Bookmarks_Online_Failed", EventParamsBuilder.create()
                .put("action", action)
                .put("error", error).build());

        if (adapter.isItemsEmpty()) {
            adapter.setFooterStatus(0);
        } else {
            adapter.setFooterStatus(3);
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * Replaces every item with the filtered preview list and sets footer status 4; no feed ads are
     * inserted on this path.
     */
    private void showPreview(List previewItems) {
        Logger2.debug("Main.Pack.Online", "onDataLoadPreview: count=" + previewItems.size());
        loadingView.hide();
        Analytics.logEvent("Bookmarks_Online_Succ", EventParamsBuilder.create()
                .put("action", "preview")
                .build());

        refreshLayout.setVisibility(View.VISIBLE);
        adapter.setFooterStatus(4);
        adapter.clearItems();
        filterBookmarks(previewItems);
        adapter.appendAll(previewItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Also used to hide the spinner, yet it always sets footer status 2, so a later success or
     * failure has to overwrite the footer.
     */
    private void applyRefreshing(boolean show) {
        refreshLayout.setRefreshing(show);
        adapter.setFooterStatus(2);
    }

    /**
     * Sets the footer to status 1 when more pages exist and to 4 otherwise. Results are filtered
     * before feed ads are inserted into subList and before subList reaches the adapter.
     */
    private void showLoadSucceeded(String action, final boolean isRefresh, final boolean hasMore, List subList) {
        Logger2.debug("Main.Pack.Online", "onDataLoadSucc: count=" + subList.size() + "; hadMore=" + hasMore);
        loadingView.hide();
        Analytics.logEvent("Bookmarks_Online_Succ", EventParamsBuilder.create()
                .put("action", action)
                .build());

        refreshLayout.setVisibility(View.VISIBLE);
        adapter.setFooterStatus(hasMore ? 1 : 4);
        refreshLayout.setRefreshing(false);

        // A refresh that returns nothing clears the list instead of keeping the old rows.
        if (isRefresh && subList.isEmpty()) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            return;
        }

        filterBookmarks(subList);
        // Ads are inserted only while the tab is active. A refresh passes an empty list as the
        // existing items because the old rows are about to be replaced; a page append passes the
        // current items.
        if (isTabActive()) {
            FeedAdHelper.insertFeedAd("bookmark_online", isRefresh ? Collections.emptyList() : adapter.getItems(), subList, 1);
        }
        if (!isRefresh) {
            // Append data to the end
            adapter.appendAll(subList);
            adapter.addAll(subList);
        } else {
            // Replace old items.
            adapter.clearItems();
            adapter.appendAll(subList);
            adapter.notifyDataSetChanged();
        }
    }

    private void postScrollToTop() {
        ThreadUtils.runOnUiThread(this::runScrollToTop);
    }

    /**
     * Smooth-scrolls to the first row, then posts a refresh with isLoadMore true, so the request
     * runs even though items exist.
     */
    private void scrollToTopAndRefresh() {
        recyclerView.smoothScrollToPosition(0);
        postLoad("refresh", true, true);
    }

    /**
     * Removes, in place, each OnlineBookmarkItem whose id is in the REPORT collection, whose
     * non-empty author id belongs to a reported user, or that has fewer than five previews. Other
     * FeedItem types are kept. Because && binds tighter than ||, the author test needs all three
     * of its conditions. For example, an unreported bookmark with 4 previews is removed, while one
     * with 5 stays. Returns whether anything was removed.
     */
    private boolean filterBookmarks(List items) {
        List reportedBookmarks = BookmarkApi.INSTANCE.getCollectionIds(BookmarkApi.CollectionSource.REPORT);
        List reportedUsers = UserFollowHelper.getReportedUserIds();
        boolean filtered = false;
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            FeedItem item = (FeedItem) it.next();
            if (item instanceof OnlineBookmarkItem) {
                OnlineBookmarkItem bookmark = (OnlineBookmarkItem) item;
                if (reportedBookmarks.contains(bookmark.getData().getId())
                        || bookmark.getData().getAuthorInfo() != null
                        && !StringUtils.isEmpty(bookmark.getData().getAuthorInfo().getId())
                        && reportedUsers.contains(bookmark.getData().getAuthorInfo().getId())
                        || bookmark.getData().getPreviews().size() < 5) {
                    it.remove();
                    filtered = true;
                }
            }
        }
        return filtered;
    }

    private CompositeDisposable subscription;

    /**
     * Disposes any earlier subscription first, so repeated calls never stack two observers.
     * onSubscribe puts its disposable into the new CompositeDisposable, which is how
     * disposeSubscription later stops delivery.
     */
    private void subscribeEvents() {
        disposeSubscription();

        subscription = new CompositeDisposable();
        EventBus.getInstance().observe(MsgEvent.class).subscribe(new NoOpSubscriber<MsgEvent>() {
            @Override
            public void onSubscribe(Disposable d) {
                subscription.add(d);
            }

            @Override
            public void onNext(MsgEvent event) {
                if (!visible) {
                    return;
                }
                // Code 100 scrolls to the top and then refreshes, code 101 only scrolls, and other
                // codes are ignored.
                switch (event.getCode()) {
                    case 100 -> postScrollToTop();
                    case 101 -> recyclerView.smoothScrollToPosition(0);
                }
            }
        });
    }

    /**
     * Clears and disposes the container if it is still live, then nulls the field, so a second
     * call returns at once.
     */
    private void disposeSubscription() {
        if (subscription == null) {
            return;
        }

        if (!subscription.isDisposed()) {
            subscription.clear();
            subscription.dispose();
        }
        subscription = null;
    }

    @Override
    public void bindTab(Tab tab) {
        this.tab = tab;
        setTabKey(tab.getKey());
        setTabTitle(tab.getTitle());
    }

    /**
     * Records visibility first, so event handling follows it even before the view exists; the list
     * is shown or hidden through RecyclerUtils only once recyclerView is bound.
     */
    @Override
    public void setActive(boolean active) {
        visible = active;
        if (recyclerView == null) {
            return;
        }

        if (active) {
            RecyclerUtils.show(recyclerView, null);
        } else {
            RecyclerUtils.hide(recyclerView, null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes once per fragment instance; onDestroy does the matching dispose.
        subscribeEvents();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pack_online, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery before clearing the adapter and detaching its footer callback;
        // adapter is null if no view was ever created.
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
        adapter.markHidden();
    }

    @Override
    public void onResume() {
        super.onResume();
        // isLoadMore is false here, so this fetches only when the adapter is empty; otherwise
        // loadBookmarks just redraws the existing items.
        postLoad("FirstIn", true, false);

        adapter.markShown();
        // Re-filters the list returned by getItems, so bookmarks or authors reported while the
        // screen was away drop out on return.
        filterBookmarks(adapter.getItems());
        adapter.notifyDataSetChangedOnUi();
        // Asks AdManager to preload the placement that AdConfig2 gives for "pdb1", on every
        // resume.
        AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("pdb1"));
        Analytics.logSimpleEvent("Main_Collections_Open");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }
}
