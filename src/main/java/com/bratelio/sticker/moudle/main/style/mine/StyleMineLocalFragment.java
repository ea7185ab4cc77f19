/*
 * Lists the user's locally generated sticker packs in a pull-to-refresh list whose header holds
 * create and added-packs buttons. Each resume or swipe runs refreshPacks, which loads packs on a
 * background thread and posts the filtered list to the adapter on the main thread. While resumed,
 * the fragment also listens to the shared download manager and turns each event into an
 * "upload_status" extra on the pack. Rows with a matching pack are then refreshed. Row clicks log
 * analytics, then open either the pack detail screen or PackOpener.
 */
package com.bratelio.sticker.moudle.main.style.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dratetia.personal.R;
import app.analytics2.Analytics;
import com.bratelio.sticker.base.PackDetailNavigator;
import com.bratelio.sticker.feed.PackListItem;
import com.bratelio.sticker.helper.PackOpener;
import com.bratelio.sticker.helper.PackRepository;
import com.bratelio.sticker.moudle.item.LocalPackItem;
import com.bratelio.sticker.moudle.list.listener.PackItemListener;
import com.bratelio.sticker.moudle.main.style.pack.StylePackCreatorActivity;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.PojoUtils;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.transfer.DownloadManagerProvider;
import com.bratelio.sticker.transfer.PackDownloadEvents;
import com.bratelio.sticker.transfer.PackDownloadManager;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ToastUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import app.storage.PreferenceStore;
import common.core.base.task.TaskExecutor;
import common.core.base.task.job.Job;
import base.BaseFragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class StyleMineLocalFragment extends BaseFragment {

    /**
     * Captured in onCreateView and used by the item listener to open other screens.
     */
    private FragmentActivity activity;

    private SwipeRefreshLayout refreshLayout;
    private MinePackAdapter adapter;

    /**
     * Only non-null between onResume and onPause; onPause clears it and onResume fetches it again
     * from DownloadManagerProvider.
     */
    private PackDownloadManager downloadManager;

    private final PackItemListener<LocalPackItem> itemListener = new PackItemListener<LocalPackItem>() {

        @Override
        public void onAddClick(LocalPackItem item) {
            StickerPack pack = item.getPack();

            Analytics.AnalyticsEventBuilder analyticsEventBuilder = Analytics.builder();
            analyticsEventBuilder.put("index", String.valueOf(adapter.indexOf(item)));
            analyticsEventBuilder.put("type", pack.getType());
            HashMap<String, String> params = analyticsEventBuilder.build();

            // Identifiers containing "box_" get an extra Box/Detail event before the item events.
            if (StringUtils.contains(item.getPack().getIdentifier(), "box_")) {
                Analytics.logEvent(getContext(), "Mine", "Packs", "Box", "Detail");
            }

            // Add and Click events are both logged with the same index and type params.
            Analytics.logEventWithParams(getContext(), "Mine", params, "Packs", "Item", "Add");
            Analytics.logEventWithParams(getContext(), "Mine", params, "Packs", "Item", "Click");

            PackOpener.open(activity, pack, "mine");
        }

        @Override
        public void onItemClick(LocalPackItem item) {

            // A row click takes the same path as a detail click.
            onDetailClick(item);
        }

        @Override
        public void onItemBound(int position, LocalPackItem item) {

        }

        private void onDetailClick(LocalPackItem item) {
            if (StringUtils.contains(item.getPack().getIdentifier(), "box_")) {
                Analytics.logEvent(getContext(), "Mine", "Packs", "Box", "Detail");
            }

            Analytics.logEvent(getContext(), "Mine", "Packs", "Item", "Detail");
            Analytics.logEvent(getContext(), "Mine", "Packs", "Item", "Click");

            PackDetailNavigator.openDetail(activity, item.getPack(), "local_list");
        }
    };

    /**
     * Maps download events to upload_status codes: queued 1, progress 2, completed 3, and
     * cancelled, failed or removed all 4.
     */
    private PackDownloadEvents.PackDownloadListener downloadListener = new PackDownloadEvents.PackDownloadAdapter() {
        @Override
        public void onDownloadCompleted(StickerPack pack, OnlineStickerPack remotePack) {
            updateUploadStatus(pack, 3);
        }

        @Override
        public void onCancelled(StickerPack pack) {
            updateUploadStatus(pack, 4);

        }

        @Override
        public void onQueued(StickerPack pack) {
            updateUploadStatus(pack, 1);

        }

        @Override
        public boolean isInList(StickerPack pack) {
            // Linear scan of the adapter rows. Non-LocalPackItem rows such as the header are
            // skipped, and packs are compared with PojoUtils.isEquals, not by reference.
            List<PackListItem> packs = adapter.getItems();
            boolean ret = false;
            for (PackListItem item : packs) {
                if (item instanceof LocalPackItem) {
                    boolean equal = PojoUtils.isEquals(((LocalPackItem) item).getPack(), pack);
                    if (equal) {
                        ret = true;
                        break;
                    }
                }
            }
            return ret;
        }

        @Override
        public void onDownloadFailed(StickerPack pack, Throwable e) {
            // Shows the literal text "onFailed"; the toast is posted to the main thread by
            // showToast.
            showToast("onFailed");
            updateUploadStatus(pack, 4);

        }

        @Override
        public void onProgress(StickerPack pack, long bytesRead, long contentLength) {
            // Byte counts are ignored; every progress callback posts a main-thread job setting
            // status 2.
            updateUploadStatus(pack, 2);

        }

        @Override
        public void onRemoved(StickerPack pack) {
            updateUploadStatus(pack, 4);

        }
    };

    private void initViews(View fragmentView) {
        refreshLayout = fragmentView.findViewById(R.id.swipeContainer);
        RecyclerView listView = fragmentView.findViewById(R.id.sticker_pack_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);

        final StyleMineLocalFragment f = this;
        // Pull-to-refresh reloads the same way onResume does.
        refreshLayout.setOnRefreshListener(f::refreshPacks);
        ActivityUtils.setupRefreshLayout(refreshLayout);

        View header = getLayoutInflater().inflate(R.layout.header_style_mine, listView, false);
        header.findViewById(R.id.new_btn).setOnClickListener(this::onCreateClick);
        header.findViewById(R.id.added_btn).setOnClickListener(this::onAddedClick);

        adapter = new MinePackAdapter(getLayoutInflater(), itemListener);
        // The footer is enabled and the header is added before the adapter is attached. The load
        // state goes to 1, then 2, and later to 4 in onLoadComplete.
        adapter.setFooterEnabled(true);
        adapter.addHeader(header);
        listView.setAdapter(adapter);
        adapter.setLoadState(1);
        adapter.setLoadState(2);
    }

    private void onCreateClick(View v) {
        Analytics.logEvent(getContext(), "Mine", "Pack", "Create", "Clicked");
        Intent intent = new Intent(getActivity(), StylePackCreatorActivity.class);
        startActivity(intent);
    }

    private void onAddedClick(View v) {
        Analytics.logEvent(getContext(), "Mine", "Pack", "Added", "Clicked");
        // Only parents implementing MineParentCallback react; otherwise the click just logs.
        if (getParentFragment() instanceof MineParentCallback) {
            ((MineParentCallback) getParentFragment()).showAddedPacks();
        }
    }

    private void loadLocalPacks() {
        List<StickerPack> packs = PackRepository.getPacks(true, false);
        List<PackListItem> list = new ArrayList<>();
        // Only packs whose identifier is in the "gen_packs" preference array are listed; the check
        // is a linear contains on each pack.
        List<String> genPackIds = Arrays.asList(PreferenceStore.getInstance().getStringArray("gen_packs"));
        for (StickerPack pack : packs) {
            // Packs whose identifier contains "box_" are dropped before the gen_packs check.
            if (StringUtils.contains(pack.getIdentifier(), "box_")) {
                continue;
            }
            if (genPackIds.contains(pack.getIdentifier())) {
                //过滤空贴纸
                for (int i = pack.getStickers().size() - 1; i >= 0; i--) {
                    if (StringUtils.contains(((Sticker) pack.getStickers().get(i)).getImageFileName(), "empty_sticker")) {
                        pack.getStickers().remove(i);
                    }
                }
                list.add(new LocalPackItem(pack));
            }
        }
        // The list is built off the main thread, and the adapter is only touched in this posted
        // job; clear then addAll replaces all rows.
        TaskExecutor.runOnMain(new Job() {
            @Override
            public void execute() {
                adapter.clear();
                adapter.addAll(list);
            }
        }, 0, 0);
        // Posts a second job after the list job; it stops the spinner and sets the final load
        // state.
        onLoadComplete();
    }

    private void onLoadComplete() {
        TaskExecutor.runOnMain(new Job() {
            @Override
            public void execute() {
                refreshLayout.setRefreshing(false);
                adapter.setLoadState(4);
                // Rebinds every row, including any that were cleared and re-added.
                adapter.notifyDataSetChanged();
            }
        }, 0, 0);
    }

    private void updateUploadStatus(StickerPack pack, int status) {
        TaskExecutor.runOnMain(new Job() {
            @Override
            public void execute() {
                // The status is written onto the pack object from the event. Then every row whose
                // pack isEquals that pack is refreshed, so duplicates all update.
                pack.getExtras().putExtra("upload_status", status);
                List<PackListItem> list = adapter.getItems();
                for (PackListItem item : list) {
                    if (item instanceof LocalPackItem) {
                        StickerPack currentPack = ((LocalPackItem) item).getPack();
                        boolean equal = PojoUtils.isEquals(currentPack, pack);
                        if (equal) {
                            adapter.refreshItem(item);
                        }
                    }
                }
            }
        }, 0, 0);
    }

    private void showToast(final String message) {
        TaskExecutor.runOnMain(new Job() {
            @Override
            public void execute() {
                ToastUtils.show(getActivity(), message);
            }
        }, 0, 0);
    }

    private void refreshPacks() {
        // The spinner is shown at once on the calling thread, and the actual load runs via
        // runInBackground.
        refreshLayout.setRefreshing(true);
        TaskExecutor.runInBackground(this::loadLocalPacks);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here stops status callbacks reaching the list while paused. Nulling the
        // field makes onResume fetch the manager again.
        downloadManager.removeListener(downloadListener);
        downloadManager = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Packs reload on every resume, not only on first display.
        refreshPacks();
        if (downloadManager == null) {
            downloadManager = DownloadManagerProvider.getInstance().getManager();
        }
        downloadManager.addListener(downloadListener);
        // The listener is added before load(), so events raised by loading reach this fragment.
        downloadManager.load();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and adapter are built here, before onResume, so refreshPacks and the download
        // listener always find them.
        initViews(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();

        return inflater.inflate(R.layout.fragment_style_mine_local, container, false);
    }
}
