/*
 * Lists the user's local WA packs in pages of up to 12 and opens a clicked pack as an app sticker
 * pack. Loading runs on a background thread: loadData reads the last listed pack as a cursor and
 * asks WAPackManager for the packs before it. It then hands the result to onDataLoaded on the UI
 * thread, which resets or appends the adapter. Everything is gated by
 * GlobalSettingsHelper.isPackLocalEnabled; when that is off, a connect view asks for storage
 * permission, then enables local packs and loads after 800 ms. An event bus subscription made in
 * onCreate and released in onDestroy acts only while setActive has marked the tab visible.
 */
package app.pack.list;

import app.ads.PackAdAdapter;
import app.base.ContentOpener;
import app.diversion.DiversionManager;
import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;
import app.event.EventBus;
import app.event.MsgEvent;
import app.event.NoOpSubscriber;
import app.permission.PermissionRequester;
import app.permission.PermissionResult;
import app.permission.PermissionType;
import app.sticker.cloud.GlobalSettingsHelper;
import app.sticker.item.SelectableTab;
import app.sticker.item.StickerCategoryItem;
import app.dalvero.WAPackManager;

import feed.items.FeedItem;

import wapack.LocalSticker;
import wapack.WaPack;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.uc.UserCenter;
import com.calrolin.uikit.widget.loading.LoadingView;
import com.bratelio.sticker.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.utils.BitmapUtils;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.ToastUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import log.Logger2;

public class WaPackListFragment extends SelectableTab {
    private PackListAdapter2 adapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private boolean visible = false;
    /**
     * Row callbacks from the adapter. Only an item click does work, by posting the pack to be
     * opened; the action callback only logs and the add callback does nothing.
     */
    private PackAdAdapter.PackAdCallback itemListener = new PackAdAdapter.PackAdCallback() {
        @Override
        public void onItemAction(int i, Object obj) {
            handleOperate(i, (StickerCategoryItem) obj);
        }

        @Override
        public void onItemClick(Object obj) {
            handleClick((StickerCategoryItem) obj);
        }

        @Override
        public void onAddClick(Object obj) {
            handleShow((StickerCategoryItem) obj);
        }

        public void handleShow(StickerCategoryItem stickerCategoryItem) {
        }

        public void handleClick(StickerCategoryItem stickerCategoryItem) {
            // The cast holds because loadData builds every category item in this list from a
            // WaPack.
            WaPackListFragment.this.postAddPack((WaPack) stickerCategoryItem.getData());
        }

        public void handleOperate(int i, StickerCategoryItem stickerCategoryItem) {
            Logger2.debug("WAPackListFragment", "onItemOperate: ");
        }
    };
    /**
     * Null before onCreate and after releaseSubscription.
     */
    private CompositeDisposable eventSubscription;

    static RecyclerView getRecyclerView(WaPackListFragment waPackListFragment) {
        return waPackListFragment.recyclerView;
    }

    static void requestLoad(WaPackListFragment waPackListFragment, String action, boolean reset, boolean z2) {
        waPackListFragment.postLoadData(action, reset, z2);
    }

    static void requestAddPack(WaPackListFragment waPackListFragment, WaPack waPack) {
        waPackListFragment.postAddPack(waPack);
    }

    static void postScrollToTopAndRefresh(WaPackListFragment waPackListFragment) {
        waPackListFragment.postScrollToTopRefresh();
    }

    /**
     * SwipeRefreshLayout must be touched on the UI thread, while loadData calls this from a
     * background thread.
     */
    private void postSetRefreshing(boolean refreshing) {
        ThreadUtils.runOnUiThread(() -> setRefreshingInternal(refreshing));
    }

    private void requestConnect(View view) {
        // The result callback keeps the root view so that it can update the connect and loading
        // views.
        PermissionRequester.request(requireActivity(), getParentFragmentManager(), PermissionType.STORAGE, "Home_Pack_ConnectWA", false, permissionResult -> onPermissionResult(view, permissionResult));
    }

    private void initViews(View view) {
        view.findViewById(R.id.no_data_view).setVisibility(View.GONE);
        view.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        this.recyclerView.setVisibility(View.VISIBLE);
        this.refreshLayout.setOnRefreshListener(() -> onPullRefresh());
        ActivityUtils.setRefreshColors(this.refreshLayout);
        // The adapter is created here, before any load is posted, because loadData and
        // onDataLoaded both synchronize on it.
        this.adapter = new PackListAdapter2(getLayoutInflater(), this.itemListener);
        this.adapter.setListener(new FeedViewHolder.FeedCallback() {
            @Override
            public void onRetry() {
                WaPackListFragment.requestLoad(WaPackListFragment.this, "OnMoreClick", false, true);
            }

            @Override
            public void onFooterAction(int i) {
                // Footer actions: 1 opens the GP-Link diversion and tracks a click, 2 loads the
                // next page, and 3 only tracks a show. Any other value is ignored.
                if (i != 1) {
                    if (i == 2) {
                        WaPackListFragment.requestLoad(WaPackListFragment.this, "onMoreShow", false, true);
                        return;
                    } else if (i != 3) {
                        return;
                    } else {
                        Analytics.trackWithParams("Footer_GP_Show", AnalyticsParams.of("portal", "PackListWA"));
                        return;
                    }
                }
                DiversionManager.INSTANCE.fromRemoteConfig("GP-Link").open(WaPackListFragment.this.getActivity());
                Analytics.trackWithParams("Footer_GP_Click", AnalyticsParams.of("portal", "PackListWA"));
            }
        });
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The list and the no-WA view are shown as opposites of the local-packs setting. The
        // connect click is wired only while the setting is off.
        this.refreshLayout.setVisibility(GlobalSettingsHelper.isPackLocalEnabled() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.viewNoWA).setVisibility(GlobalSettingsHelper.isPackLocalEnabled() ? View.GONE : View.VISIBLE);
        if (!GlobalSettingsHelper.isPackLocalEnabled()) {
            view.findViewById(R.id.connectWALayout).setOnClickListener(clicked -> onConnectClicked(view, clicked));
        }
    }

    private void onConnected(View view) {
        Analytics.track("StickerList_Connect_Click");
        view.findViewById(R.id.viewNoWA).setVisibility(View.GONE);
        // The setting is turned on before visibility is read back, so the refresh layout becomes
        // visible and the load below passes the gate in loadData.
        GlobalSettingsHelper.enableStickerAndPackLocal();
        this.refreshLayout.setVisibility(GlobalSettingsHelper.isPackLocalEnabled() ? View.VISIBLE : View.GONE);
        postLoadData("onCreate", true, false);
    }

    private void onPermissionResult(View view, PermissionResult permissionResult) {
        // Nothing happens unless every requested permission is granted, and the connect view then
        // stays in place for another try.
        if (!permissionResult.isGrantedAll()) {
            return;
        }
        view.findViewById(R.id.connectWALayout).setVisibility(View.GONE);
        LoadingView loadingView = (LoadingView) view.findViewById(R.id.viewPacksLoading);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.smoothToShow();
        // The loading view shows for 800 ms before onConnected hides the no-WA view and starts the
        // first load.
        ThreadUtils.runOnUiThreadDelayed(() -> onConnected(view), 800L);
    }

    private void onPullRefresh() {
        postLoadData("onPull", true, true);
    }

    private void onConnectClicked(View view, View clicked) {
        // Clicks that ActivityUtils judges too fast are dropped.
        if (ActivityUtils.isFastClick(clicked)) {
            return;
        }
        requestConnect(view);
    }

    /**
     * These private helpers forward to the real work and are the targets of the thread-switching
     * lambdas.
     */
    private void runLoadData(String action, boolean reset, boolean z2) {
        loadData(action, reset, z2);
    }

    private void setRefreshingInternal(boolean refreshing) {
        setRefreshingUi(refreshing);
    }

    private void deliverData(boolean reset, boolean hasMore, List list) {
        onDataLoaded(reset, hasMore, list);
    }

    private void addPackInternal(WaPack waPack) {
        sendPackToApp(waPack);
    }

    private void scrollRefreshInternal() {
        scrollToTopAndRefresh();
    }

    /**
     * Every load runs on a background thread. With reset true the list is replaced; with false the
     * new packs follow the last listed pack.
     */
    private void postLoadData(String action, boolean reset, boolean z2) {
        ThreadUtils.runInBackground(() -> runLoadData(action, reset, z2));
    }

    private void loadData(String action, boolean reset, boolean z2) {
        // Returns without touching the refresh indicator when local packs are off.
        if (!GlobalSettingsHelper.isPackLocalEnabled()) {
            return;
        }
        Logger2.info("WAPackListFragment", "loadData: action=" + action);
        // Shows the spinner only for reset loads. Load-more calls pass false, which turns it off.
        postSetRefreshing(reset);
        WaPack waPack = null;
        // The cursor is read under the adapter lock, the same lock onDataLoaded holds while
        // changing items. On a reset or an empty list the cursor stays null.
        synchronized (this.adapter) {
            List itemsList = this.adapter.getItems();
            if (!reset && !CollectionUtils.isEmpty(itemsList)) {
                FeedItem feedItem = (FeedItem) itemsList.get(itemsList.size() - 1);
                // Only a StickerCategoryItem carries a WaPack. If the last item is anything else,
                // the cursor stays null.
                if (feedItem instanceof StickerCategoryItem) {
                    waPack = (WaPack) ((StickerCategoryItem) feedItem).getData();
                }
            }
        }
        try {
            // A fixed half-second pause on the background thread before the query; an interruption
            // is ignored.
            Thread.sleep(500L);
        } catch (Exception unused) {
        }
        List packs = WAPackManager.loadPacksBefore(waPack, 12);
        ArrayList arrayList = new ArrayList();
        for (WaPack pack : (List<WaPack>) packs) {
            arrayList.add(new StickerCategoryItem(pack));
        }
        // Example: a full page of 12 packs gives hasMore true and the footer offers more, while 7
        // packs give hasMore false.
        postDataLoaded(reset, CollectionUtils.size(arrayList) >= 12, arrayList);
    }

    private void setRefreshingUi(boolean refreshing) {
        this.refreshLayout.setRefreshing(refreshing);
        // Whenever the refresh state is set, the footer is also set to status 2, before any
        // results arrive.
        this.adapter.setFooterStatus(2);
    }

    private void postDataLoaded(boolean reset, boolean hasMore, List list) {
        ThreadUtils.runOnUiThread(() -> deliverData(reset, hasMore, list));
    }

    private void onDataLoaded(boolean reset, boolean hasMore, List list) {
        Logger2.info("WAPackListFragment", "onDataLoaded: count=" + CollectionUtils.size(list));
        this.refreshLayout.setRefreshing(false);
        // Runs on the UI thread. The spinner stops, and the footer shows status 1 when more may
        // follow and 4 otherwise.
        this.adapter.setFooterStatus(hasMore ? 1 : 4);
        synchronized (this.adapter) {
            // A reset that returns no packs keeps the current items and only calls
            // notifyDataSetChanged. A reset with packs clears the list and refills it.
            if (reset && list.isEmpty()) {
                this.adapter.notifyDataSetChanged();
            } else if (!reset) {
                this.adapter.appendAll(list);
                this.adapter.addAll(list);
            } else {
                this.adapter.clearItems();
                this.adapter.appendAll(list);
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    private void postAddPack(WaPack waPack) {
        // The pack conversion runs on a background thread.
        ThreadUtils.runInBackground(() -> addPackInternal(waPack));
    }

    private void sendPackToApp(WaPack waPack) {
        // A pack with fewer than 3 stickers is refused with a toast, and nothing opens.
        if (waPack.getStickers().size() < 3) {
            ToastUtils.show(getActivity(), "sticker count less then 3");
            return;
        }
        // The identifier hashes the pack id joined with the current user id, so the same WA pack
        // gets a different identifier for each user.
        String identifier = "wa_" + DisplayUtils.hash(waPack.getId() + UserCenter.getInstance().getUserId());
        ArrayList arrayList = new ArrayList();
        for (LocalSticker localSticker : waPack.getStickers()) {
            Sticker sticker = new Sticker(localSticker.getFileName(), Collections.EMPTY_LIST);
            // Each sticker keeps its file name, gets an empty list as its second argument, and
            // records its local path as the src_path extra.
            sticker.getExtras().putExtra("src_path", localSticker.getPath());
            arrayList.add(sticker);
        }
        StickerPack stickerPack = new StickerPack(waPack.getName(), "", arrayList);
        stickerPack.setIdentifier(identifier);
        stickerPack.setPublisher(waPack.getPublisher());
        stickerPack.setIdentifier(identifier);
        // Whether the pack is animated is judged from the first sticker's path alone. The size
        // check above already rules out an empty list here.
        stickerPack.setAnimatedStickerPack(!CollectionUtils.isEmpty(waPack.getStickers()) && BitmapUtils.isAnimatedPath(waPack.getStickers().get(0).getPath()));
        stickerPack.getExtras().putExtra("from", "wa");
        // The detail screen gets the converted pack together with the WA pack id and the source
        // wa_pack_list.
        ContentOpener.openPackDetailInternal(getActivity(), stickerPack, waPack.getId(), "wa_pack_list", null);
    }

    private void postScrollToTopRefresh() {
        ThreadUtils.runOnUiThread(() -> scrollRefreshInternal());
    }

    private void scrollToTopAndRefresh() {
        // The scroll and the reset load start together; neither waits for the other.
        this.recyclerView.smoothScrollToPosition(0);
        postLoadData("refresh", true, true);
    }

    private void registerEventBus() {
        // Any earlier subscription is released first, so a repeat call does not leave the old one
        // live.
        releaseSubscription();
        this.eventSubscription = new CompositeDisposable();
        EventBus.getInstance().observe(MsgEvent.class).subscribe(new NoOpSubscriber() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // The disposable is collected so that releaseSubscription can cancel the stream.
                WaPackListFragment.getEventSubscription(WaPackListFragment.this).add(disposable);
            }

            @Override
            public void onNext(Object obj) {
                onEvent((MsgEvent) obj);
            }

            public void onEvent(MsgEvent msgEvent) {
                // Events are ignored unless this tab is active. Code 100 scrolls to the top and
                // reloads, 101 only scrolls, and any other code does nothing.
                if (!WaPackListFragment.isSelected(WaPackListFragment.this)) {
                    return;
                }
                if (msgEvent.getCode() != 100) {
                    if (msgEvent.getCode() == 101) {
                        WaPackListFragment.getRecyclerView(WaPackListFragment.this).smoothScrollToPosition(0);
                        return;
                    }
                    return;
                }
                WaPackListFragment.postScrollToTopAndRefresh(WaPackListFragment.this);
            }
        });
    }

    private void releaseSubscription() {
        if (this.eventSubscription == null) {
            return;
        }
        // clear and dispose run only when not already disposed; the field is set to null in every
        // case.
        if (!this.eventSubscription.isDisposed()) {
            this.eventSubscription.clear();
            this.eventSubscription.dispose();
        }
        this.eventSubscription = null;
    }

    static CompositeDisposable getEventSubscription(WaPackListFragment waPackListFragment) {
        return waPackListFragment.eventSubscription;
    }

    static boolean isSelected(WaPackListFragment waPackListFragment) {
        return waPackListFragment.visible;
    }

    @Override
    public void setActive(boolean active) {
        // PackMixListFragment.updateTabSelection calls this for each selectable tab page, and the
        // flag gates event handling.
        this.visible = active;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registered in onCreate rather than with the view, so the subscription lasts until
        // onDestroy across view recreation.
        registerEventBus();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.f_pack_list, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseSubscription();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        initViews(view);
        // The first load is a reset, and it returns early if local packs are off.
        postLoadData("onCreate", true, false);
    }
}
