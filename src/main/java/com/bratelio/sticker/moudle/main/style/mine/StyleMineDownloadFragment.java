/*
 * Shows the user's own downloaded sticker packs in a vertical pull-to-refresh list and keeps it in
 * step with download events. refreshPacks turns the spinner on and runs loadPacks in the
 * background. loadPacks leaves out "box_" packs and ids from HiddenPackStore, then swaps the
 * adapter contents on the UI thread and calls refreshAdapter, which stops the spinner. The
 * download listener is attached in onResume and detached in onPause, and its events strip matching
 * packs from the list. Taps open the pack detail, while the add button logs analytics and hands
 * the pack to PackOpener with the "mine" source.
 */
package com.bratelio.sticker.moudle.main.style.mine;

import com.bratelio.sticker.utils.ActivityUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ToastUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import activities.Navigator;

import app.analytics2.Analytics;

import com.calrolin.common.utils.ThreadUtils;
import com.dratetia.personal.R;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.PojoUtils;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.widgets.CustomTitleBar;

import download.DownloadCallbacks.DownloadListener;
import download.DownloadCallbacks.DownloadListenerAdapter;
import download.DownloadManager;
import download.DownloadManagerFactory;

import base.BaseFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import listing.ListItem;

import packs.PackOpener;
import packs.StickerPackManager;

import recycler.BaseItemAdapter.ItemListener;

import adapters.StickerPackAdapter;

import items.StickerPackItem;

import storage.HiddenPackStore;

import com.calrolin.common.utils.ThreadUtils.UiTask;

import titlebar.TitleBar.TitleBarConfig;

import events.EventParams;

public class StyleMineDownloadFragment extends BaseFragment {

    /**
     * Set in onCreateView and used by both listeners as the context for opening packs.
     */
    private FragmentActivity activity;
    private StickerPackAdapter adapter;
    /**
     * Null from onPause until the next onResume, which fetches it again from
     * DownloadManagerFactory.
     */
    private DownloadManager downloadManager;
    private SwipeRefreshLayout swipeRefresh;

    private final ItemListener<StickerPackItem> itemListener = new ItemListener<StickerPackItem>() {
        @Override
        public void onItemAddClick(StickerPackItem item) {
            StickerPack pack = item.getData();
            // The logged index is the item's position in the adapter at the moment of the click.
            HashMap<String, String> params = EventParams.create()
                    .put("index", String.valueOf(adapter.indexOf(item)))
                    .put("type", pack.getType())
                    .build();

            if (StringUtils.startsWith(item.getData().getIdentifier(), "box_")) {
                Analytics.logEvent("Mine_Packs_Box_Detail");
            }

            Analytics.logEventWithParams("Mine_Packs_Item_Add", params);
            PackOpener.open(activity, pack, "mine");
        }

        @Override
        public void onItemClick(StickerPackItem item) {
            openDetail(item);
        }

        // Left empty, so update callbacks from the adapter cause no change here.
        @Override
        public void onItemUpdate(int position, StickerPackItem item) {

        }

        private void openDetail(StickerPackItem item) {
            if (StringUtils.startsWith(item.getData().getIdentifier(), "box_")) {
                Analytics.logEvent("Mine_Packs_Box_Detail");
            }
            Navigator.openPack(activity, item.getData(), "local_list");
        }
    };

    /**
     * Each download event forwards to updateUploadStatus with its own status code, and that method
     * does its work on the UI thread.
     */
    private DownloadListener downloadListener = new DownloadListenerAdapter() {
        @Override
        public void onStarted(StickerPack pack) {
            updateUploadStatus(pack, 1);
        }

        @Override
        public void onProgress(StickerPack pack, long downloading, long successed) {
            updateUploadStatus(pack, 2);
        }

        @Override
        public void onCanceled(StickerPack pack) {
            updateUploadStatus(pack, 4);
        }

        @Override
        public void onFailed(StickerPack pack, Throwable t) {
            // The toast carries the literal text "onFailed", and the status update that follows
            // still runs.
            showToast("onFailed");
            updateUploadStatus(pack, 4);
        }

        @Override
        public boolean containsPack(StickerPack pack) {
            for (ListItem item : adapter.getItems()) {
                if (item instanceof StickerPackItem) {
                    if (PojoUtils.isEquals((StickerPack) item.getData(), pack)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onSucceeded(StickerPack pack, OnlineStickerPack ralmeLor) {
            updateUploadStatus(pack, 3);
        }

        @Override
        public void onStopped(StickerPack pack) {
            updateUploadStatus(pack, 4);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_style_mine_download, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detaching before nulling stops callbacks from touching the adapter while paused;
        // onResume then registers the listener again.
        downloadManager.removeListener(downloadListener);
        downloadManager = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list reload is started before the listener is attached, so download events can reach
        // the list while the reload is still in flight.
        refreshPacks();

        if (downloadManager == null) {
            downloadManager = DownloadManagerFactory.getInstance().getManager();
        }

        downloadManager.addListener(downloadListener);
        downloadManager.refresh();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View rootView) {
        initTitleBar(rootView);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        RecyclerView packList = (RecyclerView) rootView.findViewById(R.id.sticker_pack_list);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        packList.setLayoutManager(manager);

        // Pull-to-refresh reuses the same reload path as onResume.
        swipeRefresh.setOnRefreshListener(this::refreshPacks);
        ActivityUtils.setRefreshColors(swipeRefresh);
        adapter = new StickerPackAdapter(getLayoutInflater(), itemListener);
        packList.setAdapter(adapter);

        // Two adapter states are set back to back at setup; refreshAdapter later moves the adapter
        // to state 4 once data has loaded.
        adapter.setState(1);
        adapter.setState(2);
    }

    private void initTitleBar(View rootView) {
        CustomTitleBar titleBar = (CustomTitleBar) rootView.findViewById(R.id.fragment_title);
        titleBar.setup();
        titleBar
                .setConfig(new TitleBarConfig.TitleBarConfigBuilder()
                        .backgroundColor(getResources().getColor(R.color.titlebar_bg))
                        .titleColor(getResources().getColor(R.color.titlebar_title_color))
                        .backClickListener(this::onBackClick)
                        .backIcon(R.drawable.thin_back)
                        .showBack(true)
                        .build());
        titleBar.setTitle(getString(R.string.style_added));
    }

    /**
     * Does nothing until a container supplies a listener through setBackListener.
     */
    private void onBackClick(View v) {
        if (backListener == null) {
            return;
        }
        backListener.onBack();
    }

    /**
     * Runs on a background thread, so it only builds the list, and all adapter changes are posted
     * to the UI thread. For example, packs "box_x", "p1" and "p2" with hidden ids ["p2"] give a
     * list holding only "p1".
     */
    private void loadPacks() {
        List<StickerPack> sourcePacks = StickerPackManager.getPacks(true, true);
        List<ListItem> result = new ArrayList<>();
        List<String> removeIds = HiddenPackStore.getHiddenIds();

        for (StickerPack pack : sourcePacks) {

            // 下载列表滤除 box_ 贴图包。
            if (StringUtils.startsWith(pack.getIdentifier(), "box_")) {
                continue;
            }

            // 按id列表过滤。
            if (removeIds.contains(pack.getIdentifier())) {
                continue;
            }

            result.add(new StickerPackItem(pack));
        }

        // Clearing before adding replaces the list on each reload rather than appending
        // duplicates.
        ThreadUtils.runOnUiThread(new UiTask() {
            @Override
            public void execute() {
                adapter.clear();
                adapter.addItems(result);
                refreshAdapter();
            }
        }, 0, 0);
    }

    /**
     * Stopping the spinner here ends the refresh that refreshPacks started.
     */
    private void refreshAdapter() {
        ThreadUtils.runOnUiThread(new UiTask() {
            @Override
            public void execute() {
                swipeRefresh.setRefreshing(false);
                adapter.setState(4);
                adapter.notifyDataSetChanged();
            }
        }, 0, 0);
    }

    /**
     * The spinner is turned on first; it goes off only when loadPacks reaches refreshAdapter.
     */
    private void refreshPacks() {
        swipeRefresh.setRefreshing(true);
        ThreadUtils.runInBackground(this::loadPacks);
    }

    private void showToast(String s) {
        ThreadUtils.runOnUiThread(new UiTask() {
            @Override
            public void execute() {
                ToastUtils.showToast(getActivity(), s);
            }
        }, 0, 0);
    }

    /**
     * Records the status in the pack's extras under "upload_status", then removes every list item
     * whose pack equals it. The item is removed whatever the status value, including the start and
     * progress codes.
     */
    private void updateUploadStatus(StickerPack pack, int status) {
        ThreadUtils.runOnUiThread(new UiTask() {
            @Override
            public void execute() {
                pack.getExtras().putExtra("upload_status", status);
                for (ListItem item : adapter.getItems()) {
                    if (item instanceof StickerPackItem) {
                        if (PojoUtils.isEquals((StickerPack) item.getData(), pack)) {
                            adapter.remove(item);
                        }
                    }
                }
            }
        }, 0, 0);
    }

    /**
     * Lets the host react to the title bar back arrow; this fragment does not close itself.
     */
    interface BackListener {
        void onBack();
    }

    private BackListener backListener;

    /**
     * Package-private, so only classes in this package can set the back handler.
     */
    void setBackListener(BackListener listener) {
        backListener = listener;
    }

}
