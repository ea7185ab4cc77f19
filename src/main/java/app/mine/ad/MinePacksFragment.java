/*
 * Shows the locally stored sticker packs in a refreshable list and reflects their upload progress.
 * Each onResume and each swipe-to-refresh reloads the packs on a background thread. The load drops
 * nulls, repeated identifiers and identifiers starting with "box_", then replaces the adapter
 * items on the UI thread and reveals the list. While the fragment is resumed, loadListener is
 * registered with the shared pack manager; its callbacks write an "upload_status" value into the
 * matching pack's extras and ask the adapter to redraw that row. Row taps open the pack detail
 * screen, and the add button logs analytics before handing the pack to addStickerPack.
 */
package app.mine.ad;

import app.adapter.MultiItemAdapter;
import app.ads.PackAdAdapter;
import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;
import app.base.ContentOpener;
import app.diversion.DiversionManager;
import app.sticker.cloud.ManagerHolder;
import app.sticker.cloud.PackProgressListener;
import app.sticker.cloud.StickerPackManager;
import app.sticker.item.StickerPackItem;
import app.sticker.ui3.DividerItemDecoration;
import app.sticker2.BrandHelper;
import app.sticker2.PackHelper;
import app.sticker2.WhatsAppHelper;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.PojoUtils;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.utils.ActivityUtils;
import com.bratelio.sticker.utils.DebugToast;
import com.bratelio.sticker.utils.StringUtils;

import events.EventParamsBuilder;
import base.BaseFragment;
import feed.items.FeedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MinePacksFragment extends BaseFragment {

    /**
     * Cached in onCreateView and used by the item callbacks to open details and add packs.
     */
    private FragmentActivity activity;

    /**
     * Set from ManagerHolder in onResume and cleared in onPause, so it is non-null only between
     * those two calls, the span in which loadListener is registered on it.
     */
    private StickerPackManager packLoader;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created in initViews; both callback objects read its item list, so they depend on the view
     * having been set up first.
     */
    private MultiItemAdapter adapter;

    // Adapter
    private final PackAdAdapter.PackAdCallback itemListener = new PackAdAdapter.PackAdCallback() {
        @Override
        public void onItemClick(Object item) {
            handleItemClick((StickerPackItem) item);
        }

        @Override
        public void onAddClick(Object item) {
            handleAddClick((StickerPackItem) item);
        }

        @Override
        public void onItemAction(int position, Object item) {
            performItemAction(position, (StickerPackItem) item);
        }

        // Opens the detail screen with source "local_list"; a pack whose identifier starts with
        // "box_" also logs Mine_Packs_Box_Detail first.
        private void openDetail(StickerPackItem item) {
            final StickerPack pack = (StickerPack) item.getData();
            if (StringUtils.startsWithText(pack.getIdentifier(), "box_")) {
                Analytics.logEvent("Mine_Packs_Box_Detail");
            }
            ContentOpener.openPackDetail(activity, item.getData(), "local_list", null);
        }

        public void handleItemClick(StickerPackItem item) {
            openDetail(item);
        }

        public void performItemAction(int position, StickerPackItem item) {
        }

        public void handleAddClick(StickerPackItem item) {
            StickerPack pack = (StickerPack) item.getData();
            // The index is the item's position in the adapter list, or -1 if the item is no longer
            // there; the type comes from the pack itself.
            HashMap params = EventParamsBuilder.create()
                    .put("index", String.valueOf(adapter.getItems().indexOf(item)))
                    .put("type", pack.getType()).build();
            if (StringUtils.startsWithText(pack.getIdentifier(), "box_")) {
                Analytics.logEvent("Mine_Packs_Box_Detail");
            }
            // Both analytics events are logged before the pack is handed to addStickerPack with
            // source "mine".
            Analytics.logEventWithMap("Mine_Packs_Item_Add", params);
            WhatsAppHelper.addStickerPack(activity, pack, "mine");
        }
    };

    // Pack upload/download listener
    private PackProgressListener.StickerPackListener loadListener = new PackProgressListener.StickerPackListenerAdapter() {
        @Override
        public boolean isAllowed(Object data) {
            // Accepts an event only for a pack currently shown in the list, as decided by isInList
            // below.
            return isInList((StickerPack) data);
        }

        // Linear scan of the adapter items that skips entries of other FeedItem types and returns
        // true at the first pack equal under PojoUtils.isEquals; an empty list returns false.
        public boolean isInList(StickerPack pack) {
            List<FeedItem> list = adapter.getItems();
            for (FeedItem item : list) {
                if (!(item instanceof StickerPackItem)) {
                    continue;
                }
                if (PojoUtils.isEquals((StickerPack) item.getData(), pack)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onPackReady(Object pack) {
            // A ready pack is shown as upload started, and a generic failure is routed to
            // onUploadFailed.
            onUploadStart((StickerPack) pack);
        }

        @Override
        public void onFailure(Object pack, Throwable throwable) {
            onUploadFailed((StickerPack) pack, throwable);
        }

        @Override
        public void onUploadStart(StickerPack pack) {
            updatePackStatus(pack, StickerPack.EXT_UPLOAD_START);
        }

        @Override
        public void onUploadSuccess(StickerPack pack) {
            // Success, completion, permission denial and failure are posted through runOnUiThread
            // here, and updatePackStatus posts once more before it touches the adapter.
            ThreadUtils.runOnUiThread(() -> handleSuccess(pack));
        }

        private void handleSuccess(StickerPack pack) {
            updatePackStatus(pack, 4);
        }

        @Override
        public void onUploadComplete(StickerPack pack, OnlineStickerPack ralmeLor) {
            ThreadUtils.runOnUiThread(() -> handleComplete(pack, ralmeLor));
        }

        private void handleComplete(StickerPack pack, OnlineStickerPack ralmeLor) {
            updatePackStatus(pack, StickerPack.EXT_UPLOAD_SUCC);
        }

        @Override
        public void onUploadPermissionDenied(StickerPack pack) {
            ThreadUtils.runOnUiThread(() -> handlePermissionDenied(pack));
        }

        private void handlePermissionDenied(StickerPack pack) {
            // Permission denial shows the same failed status as an upload failure, but without the
            // toast.
            updatePackStatus(pack, StickerPack.EXT_UPLOAD_FAILED);
        }

        @Override
        public void onUploadProgress(StickerPack pack, long progress, long total) {
            updatePackStatus(pack, StickerPack.EXT_UPLOAD_PROGRESS);
        }

        @Override
        public void onUploadFailed(StickerPack pack, Throwable e) {
            ThreadUtils.runOnUiThread(() -> handleFailed(pack, e));
        }

        private void handleFailed(StickerPack pack, Throwable e) {
            // Shows a short debug toast with the literal text "onFailed" before marking the pack
            // failed.
            reportFailure("onFailed");
            updatePackStatus(pack, StickerPack.EXT_UPLOAD_FAILED);
        }
    };

    private void initViews(View v) {
        refreshLayout = v.findViewById(R.id.refresh_layout);
        recyclerView = v.findViewById(R.id.rv);
        // Swipe-to-refresh runs the same background reload as onResume.
        refreshLayout.setOnRefreshListener(() -> refreshPacks());
        ActivityUtils.setRefreshColors(refreshLayout);
        // itemListener handles row taps and add clicks; the FeedCallback set next handles footer
        // actions.
        adapter = new MultiItemAdapter(getLayoutInflater(), itemListener);
        adapter.setListener(new FeedViewHolder.FeedCallback() {
            @Override
            public void onFooterAction(int action) {
                // Footer action 3 logs a show event, and action 1 opens the remote-config
                // "GP-Link" diversion and then logs a click; any other action is ignored.
                if (action == 3) {
                    Analytics.logEventWithParams("Footer_GP_Show",
                            AnalyticsParams.of("portal", "MinePack"));
                } else if (action == 1) {
                    DiversionManager.INSTANCE.fromRemoteConfig("GP-Link").open(getActivity());
                    Analytics.logEventWithParams("Footer_GP_Click",
                            AnalyticsParams.of("portal", "MinePack"));
                }
            }

            @Override
            public void onRetry() {

            }
        });
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration divider = new DividerItemDecoration(new ColorDrawable(getResources().getColor(R.color.divider_deep)));
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(layoutManager);
        // Returning false leaves every fling to RecyclerView's default handling.
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                return false;
            }
        });
        // Kept invisible until showContentOnUi runs after the first load.
        recyclerView.setVisibility(View.INVISIBLE);
    }

    // Data load

    private void loadPacks() {
        // Runs on the background thread started by refreshPacks; the removal loop below relies on
        // this list supporting Iterator.remove.
        final List<StickerPack> originPacks = PackHelper.loadPacks(true, true);
        Set<String> usedPacks = new HashSet<>();
        // Keeps the first pack for each identifier and drops nulls and later repeats; for
        // identifiers [a, null, a, box_1, b] this leaves [a, box_1, b], and the next loop turns
        // that into items for a and b only.
        for (Iterator<StickerPack> iterator = originPacks.iterator(); iterator.hasNext(); ) {
            final StickerPack item = iterator.next();
            if (item == null) {
                iterator.remove();
            } else if (usedPacks.contains(item.getIdentifier())) {
                iterator.remove();
            } else {
                usedPacks.add(item.getIdentifier());
            }
        }
        List<StickerPackItem> packs = new ArrayList<>();
        for (StickerPack pack : originPacks) {
            if (StringUtils.startsWithText(pack.getIdentifier(), "box_")) {
                continue;
            }
            // Brand preset stickers are stripped through BrandHelper before each pack is wrapped
            // in a StickerPackItem.
            BrandHelper.removeBrandPresetStickers(pack);
            packs.add(new StickerPackItem(pack));
        }
        // The items are replaced on the UI thread before showContent, so the UI refresh sees the
        // complete new list.
        ThreadUtils.runOnUiThread(() -> {
            adapter.clearItems();
            adapter.appendAll(packs);
            showContent();
        });
    }

    private void refreshPacks() {
        // The spinner stays on until showContentOnUi clears it after the load.
        refreshLayout.setRefreshing(true);
        ThreadUtils.runInBackground(() -> loadPacks());
    }

    private void notifyLoaded() {
        ThreadUtils.runOnUiThread(() -> showContent());
    }

    private void showContent() {
        showContentOnUi();
    }

    private void showContentOnUi() {
        refreshLayout.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);
        // Footer status 4 is set after each load, and then the whole list is redrawn.
        adapter.setFooterStatus(4);
        adapter.notifyDataSetChanged();
    }

    // UI update

    private void updatePackStatus(StickerPack pack, int status) {
        updatePackOnUi(pack, status);
    }

    private void updatePackOnUi(final StickerPack pack,
                                final int packStatus) {
        ThreadUtils.runOnUiThread(() -> updatePackItem(pack, packStatus));
    }

    private void updatePackItem(StickerPack pack, int status) {
        updateUploadStatus(pack, status);
    }

    /**
     * Writes the status into the passed pack's extras under "upload_status", then notifies every
     * adapter row whose pack equals it under PojoUtils.isEquals; if no row matches, only the
     * extras change.
     */
    private void updateUploadStatus(StickerPack pack, int status) {
        pack.getExtras().putExtra("upload_status", status);
        final List<FeedItem> items = adapter.getItems();
        for (FeedItem item : items) {
            if (!(item instanceof StickerPackItem)) {
                continue;
            }
            if (PojoUtils.isEquals((StickerPack) item.getData(), pack)) {
                adapter.notifyItemChangedAsync(item);
            }
        }
    }

    private void reportFailure(final String info) {
        showMessage(info);
    }

    private void showMessage(final String info) {
        ThreadUtils.runOnUiThread(() -> showToast(info));
    }

    private void showToast(String info) {
        showToastMessage(info);
    }

    private void showToastMessage(String info) {
        DebugToast.showShortToast(getActivity(), info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_mine_packs, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, before the listener is attached.
        refreshPacks();
        // The manager is fetched again because onPause cleared it; the listener is attached before
        // notifyAllProgress, so anything that call reports reaches this list.
        if (packLoader == null) {
            packLoader = ManagerHolder.getInstance().getManager();
        }
        packLoader.addListener(loadListener);
        packLoader.notifyAllProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with addListener in onResume; this relies on onResume having set packLoader.
        packLoader.removeListener(loadListener);
        packLoader = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and the adapter are built here, before onResume's refreshPacks uses refreshLayout
        // and the adapter.
        initViews(view);
    }

}
