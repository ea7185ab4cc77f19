/*
 * Drives a sticker pack detail screen: it asks PackDetailModel for pack data and pushes names,
 * counts, sticker URIs and button states to StickerPackDetailView, running share, add, delete,
 * reload and feed updates off the main thread through ThreadUtils. createModel must run before any
 * other method, because every path reads the model field. A "download_count" preference ties the
 * flow together: downloadPack compares it with a remote limit to choose between the rating dialog
 * and a reward offer, and a granted reward increments it. Three AdListener2 fields handle the
 * "pdb1", "pdn2" and "pdr1" placements, and two inner listener classes forward download and upload
 * progress to the view.
 */
package pack.detail;

import app.base.ContentOpener;

import app.config2.RemoteConfigLoader;

import app.sticker2.ShareHelper;
import app.sticker2.WhatsAppHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.calrolin.common.utils.RandomUtils;
import com.calrolin.common.utils.ThreadUtils;

import com.calrolin.uc.UserCenter;

import com.bratelio.sticker.feed.HeaderFooterAdapter;
import com.bratelio.sticker.moudle.detail.PackInfoSupplyActivity;
import com.bratelio.sticker.moudle.report.ReportPageActivity;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ToastUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import mvp.Presenter;

import ads.manager.AdManager;

import app.ads2.AdConfig2;
import ads2.AdLoadException;
import ads.model.AdInfo;
import ads.model.AdWrapper;
import ads.listener.AdListener2;

import app.analytics2.Analytics;
import app.lifecycle.StickerConstants;
import app.deeplink.DeepLinkApi;
import app.sticker.cloud.PackProgressListener;
import app.sticker.cloud.UgcPackHelper;
import app.sticker.item.StickerPackHolder;
import app.storage.PreferenceStore;
import app.report3.ReportBottomSheet;
import files.FileBytes;
import core.AppContext;
import sharelink.PackLinkHelper;
import events.EventParamsBuilder;
import log.Logger2;
import tenor.RalmeLorApi;
import com.bratelio.sticker.http.Result;
import com.bratelio.sticker.http.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class PackDetailPresenter extends mvp.BasePresenter<StickerPackDetailView> implements Presenter {
    /**
     * Set once in onStickerChanged, so "Noti_Pack_Detail_Show" is logged at most once per
     * presenter, and only after the model reports enabled.
     */
    private boolean notiShown;
    /**
     * Null until createModel runs.
     */
    private PackDetailModel model;
    private AtomicBoolean feedUpdating = new AtomicBoolean(false);
    /**
     * Guards reloadPack with compareAndSet, so a reload that starts while another is running
     * returns at once instead of waiting or running twice.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Set to true by the interstitial listener when its ad is shown.
     */
    private boolean adLoaded = false;
    /**
     * Registered for the "pdb1" placement by loadPendingAd and unregistered in onResume and
     * detachListeners; a loaded ad goes to the view's banner slot.
     */
    private final AdListener2 interstitialAdListener = new AdListener2() {
        @Override
        public void onAdShown(AdWrapper adWrap) {
            // Preloads the next "pdb1" ad as soon as the current one is shown, so a fresh one is
            // ready for the next refresh.
            hideBannerAd();
            adLoaded = true;
        }

        @Override
        public void onAdClosed(AdWrapper adWrap) {
        }

        @Override
        public void onAdLoaded(AdInfo info, AdWrapper adWrap, boolean preload) {
            withView(view1 -> view1.showBannerAd(adWrap));
        }

        @Override
        public void onAdLoadFailed(AdInfo info, boolean isPreload, AdLoadException error) {
            // Failed preloads are ignored; only a failed live load schedules a retry.
            if (isPreload) {
                return;
            }
            Logger2.debug("PackDetailPtr", "onAdLoadFailed: " + info.getPid());
            // load failed, retry
            AdManager.getInstance().autoRefresh(info, 2000L, AdConfig2.getAdRefreshInterval());
        }
    };

    /**
     * Handles "pdn2": a shown ad triggers a preload of the next one, and a loaded ad is handed to
     * the view's onAdReady.
     */
    private final AdListener2 nativeAdListener = new AdListener2() {
        @Override
        public void onAdShown(AdWrapper adWrap) {
            hideNativeAd();
        }

        @Override
        public void onAdLoaded(AdInfo info, AdWrapper adWrap, boolean preload) {
            withView(view -> view.onAdReady(adWrap));
        }
    };

    /**
     * Registered for "pdr1" by loadRewardVideo; on load it clears the spinner shown there and pops
     * up the ad.
     */
    private final AdListener2 rewardAdListener = new AdListener2() {
        @Override
        public void onAdLoaded(AdInfo info, AdWrapper adWrap, boolean preload) {
            withView(view -> {
                view.hideLoading();
                view.showPopupAd(adWrap);
            });
        }

        @Override
        public void onAdEvent(AdWrapper adWrap, int event, Map map) {
            // 1: rewarded, 2: reward failed
            switch (event) {
                case 1:
                    ToastUtils.showShortToastById(AppContext.getContext(), 2131887530);
                    Analytics.logEventName("PackDetail_Reward_Succ");
                    // This is the same counter that downloadPack and showRewardIfNeeded compare
                    // against the remote download limit.
                    PreferenceStore.getInstance().increment("download_count");
                    break;
                case 2:
                    ToastUtils.showShortToastById(AppContext.getContext(), 2131887529);
                    // Defaults to 0 when the map is null or has no "code" entry, so the logged
                    // reason becomes "failed_0".
                    Object code = 0;
                    if (null != map && map.containsKey("code")) {
                        code = map.get("code");
                    }
                    Analytics.logEvent("PackDetail_Reward_Failed", EventParamsBuilder.newBuilder()
                            .put("reason", "failed_" + code)
                            .build());
                    break;
            }
        }

        @Override
        public void onAdLoadFailed(AdInfo info, boolean isPreload, AdLoadException error) {
            // Clears the loading indicator that loadRewardVideo showed, so the screen is not left
            // blocked.
            withView(StickerPackDetailView::hideLoading);
            ToastUtils.showShortToast(AppContext.getContext(), "Load Reward Video failed, Please try again!");
        }
    };

    public PackDetailPresenter(StickerPackDetailView view) {
        super(view);
    }

    /**
     * Recomputes button state only; it returns quietly when the view is gone, so background
     * callbacks can call it at any time.
     */
    private void renderStickers() {
        if (getView() == null) {
            return;
        }
        List<Uri> stickers = model.getStickers();
        // Runs first because it may remove "empty_sticker" entries from the same list, and the
        // count below must reflect the cleaned list.
        moveCoverToFront(stickers, model.getIconUri());
        int stickerCount = 0;
        if (stickers.size() != 0) {
            // A leading "res:/" URI is a built-in placeholder and is not counted; for example five
            // URIs with "res:/..." first give a count of 4.
            stickerCount = stickers.size() - (StringUtils.startsWithText(stickers.get(0).toString(), "res:/") ? 1 : 0);
        }
        getView().updateBtns(model.isFavorite(), model.isChecked(), model.isLoading(),
                model.isSelected(), model.isReady(), model.isUpdatable(), stickerCount, model.isPremium());
    }

    /**
     * Refreshes the model and rebinds the whole view; the flag makes concurrent callers from
     * reloadAsync skip rather than queue.
     */
    private void reloadPack() {
        if (!refreshing.compareAndSet(false, true)) {
            return;
        }
        try {
            model.refresh();
            bindPackView();
        } finally {
            // Reset in finally so an exception from refresh or binding cannot leave the flag set
            // and block every later reload.
            refreshing.set(false);
        }
    }

    /**
     * Sends every pack field to the view, then renderStickers updates the buttons from the same
     * reordered sticker list.
     */
    public void bindPackView() {
        List<Uri> stickers = model.getStickers();
        // move cover images to front.
        Uri coverUri = model.getIconUri();
        // Must happen before bindPackData so the view receives the list with the cover already in
        // front.
        moveCoverToFront(stickers, coverUri);
        getView().bindPackData(model.getName(), model.getAuthorName(), coverUri,
                model.getSizeText(), stickers, model.getTimeAgo(), model.getPublisher(),
                model.getId(), model.getShortId(), model.getLikeCount(), model.getDownloadCount(), model.getShareCount(), model.getTags(), model.getRating());
        renderStickers();
    }

    public void reloadAsync() {
        ThreadUtils.runAsync(this::reloadInThread);
    }

    private void reloadInThread() {
        reloadPack();
    }

    public void reportPack() {
        OnlineStickerPack pack = model.getRalmeLor();
        if (pack == null) {
            return;
        }
        // Stored in shared temp data under "report_online_pack" before either report UI opens.
        AppContext.setTempData("report_online_pack", pack);
        // When the default category is neither style nor animated, the full report page opens for
        // result with request code 222; otherwise a bottom sheet opens, and confirming it finishes
        // the activity.
        if (!StickerConstants.defaultCategory.isStyle() && !StickerConstants.defaultCategory.isAnimated()) {
            Intent intent = ReportPageActivity.Factory.createStickerPackIntent(getActivity(), pack);
            getActivity().startActivityForResult(intent, 222);
        } else {
            ReportBottomSheet.show(getActivity().getSupportFragmentManager(), this::finishIfConfirmed);
        }
        Analytics.logEventName("PackDetail_Report_Clicked");
    }

    /**
     * Runs on a worker thread through shareAsync. Every exit path hides the loading indicator it
     * shows first.
     */
    private void sharePack(int shareType) {
        withView(view1 -> {
            view1.showLoading(500L, AppContext.getContext().getResources().getString(2131887119));
        });
        long startTime = System.currentTimeMillis();
        OnlineStickerPack pack = model.getRalmeLor();
        // With no online pack yet, it falls back to the local pack: it shows the download dialog
        // when the pack is not hidden, or fetches a copy when it is, then reads the online pack
        // again.
        if (pack == null) {
            if (model.getStickerPack() == null) {
                withView(StickerPackDetailView::hideLoading);
                return;
            }
            if (!model.isHidden()) {
                model.showDownloadDialog(getActivity(), new PackProgressListener.BaseListener() {

                    @Override
                    public void onFailed(int code, String reason) {
                        withView(view -> {
                            view.hideLoading();
                            view.downloadFailed();
                        });
                    }
                });
            } else {
                model.getRalmeLorCopy();
            }
            pack = model.getRalmeLor();

            // Still no online pack after the fallback means nothing can be shared, so it stops
            // here.
            if (pack == null) {
                withView(StickerPackDetailView::hideLoading);
                return;
            }
        }
        RalmeLorApi.operatePack(pack.getIdentifier(), RalmeLorApi.PackOperation.fromCode(4));
        File temp = null;
        // Only the two cv_share_insta/iv_share_insta targets get a generated pack image file;
        // every other target passes null.
        if (shareType == R.id.cv_share_insta || shareType == R.id.iv_share_insta) {
            temp = ShareHelper.genPackImage(model.getName(), model.getAuthorName(), model.getStickers());
        }
        String shareLink = pack.getShareLink();
        // A non-empty link that DeepLinkApi accepts is reused as is, so no new link is created.
        if (!TextUtils.isEmpty(shareLink) && DeepLinkApi.instance.isNlPath(shareLink)) {
            // already shared.
            ShareHelper.sendPack(getActivity(), shareType, temp, pack.getShareLink(), pack.getShortId());
            Analytics.logEvent("Base_Share_Pack_Succ", EventParamsBuilder.newBuilder()
                    .put("time_used", EventParamsBuilder.formatTime(System.currentTimeMillis() - startTime))
                    .put("channel", ShareHelper.shareTargetName(shareType))
                    .build());
            withView(StickerPackDetailView::hideLoading);
        } else {
            // pair.first reports whether creation succeeded and pair.second holds the link; the
            // link is set on the pack either way, but it is only saved to the server on success.
            Pair<Boolean, String> pair = PackLinkHelper.createShareLink(PackLinkHelper.ShareLinkType.PACK, pack.getIdentifier(), pack.getShortId());
            pack.setShareLink(pair.second);
            boolean success = pair.first;
            if (success) {
                RalmeLorApi.updateRalmeLorShareLink(pack);
            }
            pack.setShareLink(pair.second);
            Analytics.logEvent("Base_Share_Pack_Succ", EventParamsBuilder.newBuilder()
                    .put("time_used", EventParamsBuilder.formatTime(System.currentTimeMillis() - startTime))
                    .put("channel", ShareHelper.shareTargetName(shareType))
                    .build());
            ShareHelper.sendPack(getActivity(), shareType, temp, pack.getShareLink(), pack.getShortId());
            // Called only on the branch that created a new link, after sending.
            UgcPackHelper.togglePackType(pack.getIdentifier(), 4);
            withView(StickerPackDetailView::hideLoading);
        }
    }

    public void shareAsync(final int shareType) {
        ThreadUtils.runAsync(() -> sharePackInThread(shareType));
    }

    private void sharePackInThread(int shareType) {
        sharePack(shareType);
    }

    /**
     * Acts only when the default category is style. It drops placeholder entries, then moves the
     * sticker whose file name matches the cover to the front, or to index 1 when a "res:/"
     * placeholder holds index 0. Example: cover ".../abc.png" and sticker ".../abc.webp" at index
     * 3 with a placeholder first: "abc" equals "abc", so that URI moves to index 1.
     */
    private void moveCoverToFront(List<Uri> stickers, Uri coverUri) {
        if (!StickerConstants.defaultCategory.isStyle()) {
            return;
        }
        // remove default empty file
        for (int index = stickers.size() - 1; index >= 0; index--) {
            if (stickers.get(index).toString().contains("empty_sticker")) {
                stickers.remove(index);
            }
        }
        // Also guards the get(0) below when every entry was a placeholder.
        if (CollectionUtils.isEmptyCollection(stickers)) {
            return;
        }
        if (coverUri == null) {
            return;
        }
        try {
            FileBytes fileBytes = FileBytes.fromPath(coverUri.getPath());
            String compareCover = fileBytes.getName().replace(".png", "");
            boolean hasDefaultSticker = StringUtils.startsWithText(stickers.get(0).toString(), "res:/");
            for (Uri uri : stickers) {
                String compareName = FileBytes.fromPath(uri.getPath()).getName().replace(".webp", "");
                if (StringUtils.equalsText(compareCover, compareName)) {
                    // Breaks right after changing the list inside the for-each; carrying on would
                    // make the iterator throw ConcurrentModificationException.
                    stickers.remove(uri);
                    stickers.add(hasDefaultSticker ? 1 : 0, uri);
                    break;
                }
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void createModel() {
        model = new PackDetailModel();
    }

    /**
     * Adds a listener that only re-renders the buttons when a download completes; it does not
     * rebind the pack data.
     */
    public void fetchPackInfo() {
        model.addDownloadListener(new PackProgressListener.BaseListener() {
            @Override
            public void onComplete() {
                renderStickers();
            }
        });
    }

    public void uploadPack() {
        // Users whose role equals 100 get a toast and no add dialog.
        if (UserCenter.getInstance().getUserOrFake().getRole() == 100) {
            ToastUtils.showLongToast(getActivity(), "You are blocked upload pack, please contact manager");
            return;
        }
        model.showAddDialog(getActivity());
    }

    /**
     * Runs on a worker through addPackAsync. view.onShare is called even when the pack is already
     * added, in which case only a toast follows.
     */
    private void addToCollection() {
        getView().onShare();
        if (model.isFavorite()) {
            ToastUtils.showLongToastById(AppContext.getContext(), 2131886573);
            return;
        }
        StickerPack pack = model.getStickerPack();
        if (pack == null) {
            return;
        }
        Analytics.logEvent("PackDetail_Add", EventParamsBuilder.newBuilder()
                .put("type", pack.getType())
                .build());
        WhatsAppHelper.addStickerPack(getActivity(), pack, "detail");
    }

    public void onStickerChanged(String source) {
        model.setSource(source);
        if (!notiShown && model.isEnabled()) {
            notiShown = true;
            Analytics.logEventName("Noti_Pack_Detail_Show");
        }
    }

    /**
     * Only asks the view for confirmation; deletion is reported afterwards through
     * deletePackAsync.
     */
    public void deletePack() {
        Analytics.logEvent("PackDetail_Del", EventParamsBuilder.newBuilder()
                .put("is_added", String.valueOf(model.isFavorite()))
                .build());
        getView().showDeleteConfirm(model.getStickerPack(), model.isFavorite());
    }

    public void addPackAsync() {
        ThreadUtils.runAsync(this::addPackInThread);
    }

    private void addPackInThread() {
        addToCollection();
    }

    public boolean isLoaded() {
        return model.isEnabled();
    }

    public void deletePackAsync() {
        ThreadUtils.runAsync(this::notifyPackDeleted);
    }

    private void notifyPackDeleted() {
        onPackDeleted();
    }

    private void onPackDeleted() {
        Analytics.logEvent("PackDetail_Del_Succ", EventParamsBuilder.newBuilder()
                .put("is_added", String.valueOf(model.isFavorite()))
                .build());
        // The view's delDone gets whatever model.isInstalled() returns at this point.
        boolean deleted = model.isInstalled();
        withView(view -> view.delDone(deleted));
    }

    /**
     * A checked pack that is not loading goes to the rating dialog unless the limit applies; every
     * other state just tells the view the pack was updated.
     */
    public void downloadPack() {
        StickerPackDetailView packDetailView = getView();
        if (model.isEnabled()) {
            Analytics.logEventName("Noti_Pack_Detail_Dld");
        }
        if (model.isChecked() && !model.isLoading()) {
            long maxCount = RemoteConfigLoader.getInstance().getMaxPackDownloadCount();
            // logged-in users get two extra downloads before the limit applies
            long limit = UserCenter.getInstance().isLoggedIn() ? maxCount + 2L : maxCount;
            // The limit applies only when the remote flag is on and the user is not pro. Example:
            // with a max of 5 and a logged-in user the limit is 7, so a stored count of 7 shows
            // the reward offer instead of the rating dialog.
            if (RemoteConfigLoader.getInstance().isDownloadLimitEnabled() && !UserCenter.getInstance().isProUser()
                    && PreferenceStore.getInstance().getLong("download_count") >= limit) {
                packDetailView.showReward();
                return;
            }
            model.showRatingDialog(getActivity());
            return;
        }
        packDetailView.onPackUpdated();
    }

    /** Takes this user's uploaded pack off the server; the view then gets delDone with the outcome. */
    public void removeOnline() {
        RalmeLorApi.deletePack(model.getId(), new ResultCallback() {
            @Override
            public void onFailure(Result result) {
                withView(view -> view.delDone(false));
            }

            @Override
            public void onSuccess(Result result) {
                withView(view -> view.delDone(true));
            }
        });
    }

    public void editPack() {
        StickerPack pack = model.getStickerPack();
        if (pack == null) {
            return;
        }
        Analytics.logEvent("PackDetail_Edit", EventParamsBuilder.newBuilder()
                .put("is_added", String.valueOf(model.isFavorite()))
                .build());
        ContentOpener.openMakePack(getActivity(), "PackDetail", Collections.singletonMap("sticker_pack", pack));
    }

    @Override
    public void attachListeners() {
        // Starts the model's download handling, then installs the upload listener that forwards
        // upload progress to the view.
        model.onDownloadStart();
        model.removeDownloadListener(new PackDownloadListener());
        model.setDownloadListener(new PackUploadListener());
    }

    /**
     * Unregisters all three ad listeners and stops the "pdb1" refresh started by loadPendingAd.
     */
    @Override
    public void detachListeners() {
        AdManager.getInstance().unregisterLoadListener(nativeAdListener);
        AdManager.getInstance().unregisterLoadListener(rewardAdListener);
        AdManager.getInstance().unregisterLoadListener(interstitialAdListener);
        model.onAttach();
        AdManager.getInstance().stopAutoRefresh(AdConfig2.getAdInfo("pdb1"));
    }

    public void loadPendingAd() {
        // Skipped while the "pdn2" flag is on and the pack is checked and still loading.
        if (RemoteConfigLoader.getInstance().isAdPdn2Enabled() && model.isChecked() && model.isLoading()) {
            return;
        }
        AdInfo adInfo = AdConfig2.getAdInfo("pdb1");
        AdManager.getInstance().registerLoadListener(adInfo, interstitialAdListener);
        // Uses the refresh interval for both time arguments, unlike the 2000 ms first argument of
        // the failure retry.
        AdManager.getInstance().autoRefresh(adInfo, AdConfig2.getAdRefreshInterval(), AdConfig2.getAdRefreshInterval());
    }

    public void openPackAsync(String packKey) {
        ThreadUtils.runAsync(() -> openPackInThread(packKey));
    }

    private void openPackInThread(String packKey) {
        openPack(packKey);
    }

    /**
     * loadPack must run first, since binding, logging and the ad checks all read the loaded model.
     * A checked pack is bound a second time after its online copy is fetched.
     */
    private void openPack(String packKey) {
        model.loadPack(packKey);
        WhatsAppHelper.isWaToDownloadEnabled(Boolean.TRUE);
        Analytics.logEvent("PackDetail_Open", EventParamsBuilder.withContext(getActivity())
                .put("id", model.getId())
                .build());
        bindPackView();
        fetchPackInfo();
        showRewardIfNeeded();
        loadPackAdsForOpen();

        if (model.isChecked()) {
            model.getRalmeLorCopy();
            bindPackView();
        }
    }

    public void updateFeedAsync() {
        // Uses runOnWorker, unlike the other async entry points, which use runAsync.
        ThreadUtils.runOnWorker(this::updateFeedPack);
    }

    private void updateFeedPack() {
        replaceFeedPack();
    }

    @Override
    public void onResume() {
        // Stops the "pdb1" cycle and drops its listener; loadPendingAd has to run again to restart
        // it.
        AdManager.getInstance().stopAutoRefresh(AdConfig2.getAdInfo("pdb1"));
        AdManager.getInstance().unregisterLoadListener(interstitialAdListener);
    }

    /**
     * Preloads "pdb1"; nothing is hidden by this call itself.
     */
    public void hideBannerAd() {
        AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("pdb1"));
    }

    public void hideNativeAd() {
        AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("pdn2"));
    }

    public void loadRewardVideo() {
        // The spinner stays up until rewardAdListener either loads an ad or fails.
        this.getView().showLoading(100L, "Load Reward Video");
        AdManager.getInstance().registerLoadListener(AdConfig2.getAdInfo("pdr1"), rewardAdListener);
    }

    public void showRewardIfNeeded() {
        // Checks the plain remote maximum without the logged-in bonus, so the reward ad can be
        // preloaded before downloadPack would require it; for example a count of 5 with a max of 5
        // preloads it.
        if (PreferenceStore.getInstance().getLong("download_count") >= RemoteConfigLoader.getInstance().getMaxPackDownloadCount() && !UserCenter.getInstance().isProUser() && !model.isLoading()) {
            AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("pdr1"));
        }
    }

    public List<Uri> getStickers() {
        return model.getStickers();
    }

    public void refreshAsync() {
        ThreadUtils.runAsync(this::refreshPackInThread);
    }

    private void refreshPackInThread() {
        reloadRenderedPack();
    }

    /**
     * Detaches the model and re-renders the buttons only, without rebinding pack data.
     */
    private void reloadRenderedPack() {
        model.onDetach();
        renderStickers();
    }

    private void loadPackAdsForOpen() {
        // "pdd1" is preloaded alongside "spb1" only when the first value of its config pair is
        // true.
        if (AdConfig2.getPdd1Config().first) {
            AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("spb1"), AdConfig2.getAdInfo("pdd1"));
        } else {
            AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("spb1"));
        }
    }

    /**
     * Removes every StickerPackHolder from the adapter and inserts one fresh holder built from the
     * current online and local packs at position 0, leaving other item types in place.
     */
    private void replaceFeedPack() {
        StickerPackDetailView packDetailView = getView();
        if (packDetailView == null || packDetailView.getAdapter() == null) {
            return;
        }
        HeaderFooterAdapter adapter = packDetailView.getAdapter();
        // Iterates over a copy because the adapter's own list is changed below.
        List backwardItems = new ArrayList<>(adapter.getItems());
        Collections.reverse(backwardItems);
        ArrayList<StickerPackHolder> packHolders = new ArrayList<>();
        for (Object item : backwardItems) {
            if (!(item instanceof StickerPackHolder)) {
                continue;
            }
            packHolders.add((StickerPackHolder) item);
            Collections.reverse(packHolders);
        }
        if (!packHolders.isEmpty()) {
            adapter.getItems().removeAll(packHolders);
        }
        OnlineStickerPack ralmeLor = model.getRalmeLor();
        StickerPackHolder holder = new StickerPackHolder(ralmeLor, StickerPackHolder.TYPE_PACK);
        holder.setStickerPack(model.getStickerPack());
        adapter.insertItem(0, holder);
        adapter.notifyDataSetChangedOnUi();
        feedUpdating.set(false);
    }

    /**
     * Callback for ReportBottomSheet; it finishes the activity only when the user confirmed, and
     * returns null as the Kotlin Unit result.
     */
    private Unit finishIfConfirmed(Boolean confirmed) {
        if (confirmed) {
            withActivity(Activity::finish);
        }
        return null;
    }

    /**
     * Each callback forwards to the view only while a view exists and the model reports not
     * visible.
     */
    private class PackDownloadListener extends PackProgressListener.BaseListener {
        @Override
        public void onStart() {
            if (getView() != null && !model.isVisible()) {
                withView(StickerPackDetailView::downloadStart);
            }
        }

        @Override
        public void onProgressUpdate(long current, long total) {
            if (getView() != null && !model.isVisible()) {
                withView(view1 -> view1.downloadProgress(current, total));
            }
        }

        @Override
        public void onSuccess() {
            if (getView() != null && !model.isVisible()) {
                withView(StickerPackDetailView::downloadSucc);
                Context context = getActivity();
                // Checked again before starting an activity, because the activity may be gone by
                // the time the download finishes.
                if (getView() == null || (context == null) || ActivityUtils.isActivityGone(context)) {
                    return;
                }
                if (model.getRalmeLor() == null) {
                    return;
                }
                try {
                    Intent intent = new Intent(context, PackInfoSupplyActivity.class);
                    // The same key goes in the intent extra and in temp data, so the opened screen
                    // can look up the pack; id 42 gives "supply_pack_42".
                    String extras = "supply_pack_" + model.getId();
                    intent.putExtra("supply_pack_key", extras);
                    AppContext.setTempData(extras, model.getRalmeLor());
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger2.error("PackDetailPtr", "onSuccess: ", e);
                }
            }
        }

        @Override
        public void onFailed(int code, String msg) {
            if (getView() != null && !model.isVisible()) {
                withView(view1 -> view1.downloadFailed());
            }
        }
    }

    /**
     * Installed by attachListeners; forwards each upload stage to the view.
     */
    private class PackUploadListener extends PackProgressListener.BaseListener {
        @Override
        public void onStart() {
            withView(StickerPackDetailView::uploadStart);
        }

        @Override
        public void onProgressUpdate(long current, long total) {
            withView(view -> view.uploadProgress(current, total));
        }

        @Override
        public void onSuccess() {
            if (getView() == null) {
                return;
            }
            withView(StickerPackDetailView::uploadSucc);

            // Closes the screen and reports the update after a random delay between 1000 and 2000
            // ms, leaving the success state visible briefly.
            ThreadUtils.runAsyncDelayed(() -> {
                withView(view -> {
                    view.onClose();
                    view.onPackUpdated();
                });
            }, RandomUtils.randomBetween(1000L, 2000L));
        }

        @Override
        public void onFailed(int code, String msg) {
            // Passes the failure code to the view; the message is not used.
            withView(view -> view.uploadFailed(code));
        }
    }
}
