/*
 * Shows a horizontally paged list of stickers taken from the fragment arguments, with a download
 * or add-to-WhatsApp button, ad-gated actions and an optional AI subject-crop preview for the page
 * in view. onCreate reads the arguments, drops placeholder entries into allStickers and picks the
 * starting sticker. onViewCreated creates the RewardedAdGate, subscribes to per-page image-loaded
 * events, binds views and builds the list. Each time scrolling settles, the fully visible page
 * becomes currentSticker, its OnlineSticker is rebuilt, the button state is refreshed and a crop
 * may start once that page's image has loaded. Downloads and crops run on background threads and
 * hand UI work back through main-thread helpers, while currentIndex, aiCropIndex and
 * cropSuccessMap are shared across those threads.
 */
package com.bratelio.sticker.moudle.detail;

import com.facebook.drawee.drawable.ScalingUtils.ScaleType;

import app.base.ContentOpener;

import app.sticker.cloud.CloudStorageManager;

import app.event.EventBus;
import app.event.MsgEvent;
import app.event.NoOpSubscriber;

import base.BaseFragment;
import segmentation.CropClient;
import segmentation.CropRequest;
import segmentation.CropResult;

import app.vision.BitmapImage;

import app.sticker2.LocalStickerHelper;
import app.sticker2.StickerFloatHelper;
import app.sticker2.WhatsAppHelper;
import app.sticker2.PackInstallChecker;
import app.sticker2.SimulateDialog;
import app.sticker2.PackBoxHelper;
import app.sticker2.DownloadCountHelper;
import app.sticker2.AdShowLimit;

import ads.reward.RewardedAdGate;
import ads.reward.GateSource;

import ads.model.AdWrapper;
import ads.model.AdInfo;

import ads2.AdLoadException;

import ads.listener.AdListener2;

import ads.manager.AdManager;
import ads.manager.AdPlacement;

import app.ads2.AdConfig2;
import app.ads2.AdRenderer;

import app.sticker4.FeatureFlags;

import io.reactivex.disposables.Disposable;

import io.reactivex.Observable;
import io.reactivex.Observer;

import app.analytics2.Analytics;

import events.EventParams;
import events.EventParamsBuilder;

import sticker.wrapper.StickerWrapper;

import app.dialog2.ProgressDialog2;

import core.AppContext;

import app.config2.RemoteConfigLoader;
import app.config2.ExperimentFlag;

import tenor.OnlineStickerApi;

import ui.sendshare.SendShareDialog;

import app.share.ShareArea;

import app.function.ShareSourceType;

import app.ralrelin.RalreLinManager;

import loadevent.ImagePositionEvent;

import app.lifecycle.StickerConstants;

import app.sticker.detail2.DownloadParams;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import com.facebook.drawee.backends.pipeline.Fresco;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.controller.BaseControllerListener;

import com.facebook.imagepipeline.image.ImageInfo;

import com.calrolin.common.utils.ThreadUtils;

import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.maker.anim.crop.CropRepository;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.ToastUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import com.bratelio.sticker.utils.UriUtils;
import com.bratelio.sticker.utils.ImageLoadUtils;
import webp.WebpChecker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess;
import com.bratelio.sticker.moudle.maker.anim.StickerGalleryActivity;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.widgets.WrapContentLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public class StickerPreviewFragment extends BaseFragment {

    private static final String TAG = "StickerPreview";
    /**
     * The sticker every button acts on; the scroll listener replaces it when the pager settles, so
     * click handlers copy it into a local before any deferred work.
     */
    private SimpleSticker currentSticker;
    /**
     * Rebuilt by bindOnlineSticker for every new current sticker; its lock state decides between
     * the ad path and the direct path in handleDownloadClick.
     */
    private OnlineSticker currentOnlineSticker;
    /**
     * Set by refreshDownloadButton to true when the sticker's webp is not stored locally;
     * updateAdLayout passes it to the gate's applyVisibility.
     */
    private boolean needsDownload = true;

    private RecyclerView stickerList;
    private ViewGroup previewContainer;
    private View prevButton;
    private View nextButton;
    private CardView downloadCard;
    private TextView downloadText;
    private View downloadButton;
    private ViewGroup adContainer;
    /**
     * Raw argument list, placeholders included; the pager and image events use allStickers, which
     * holds only the entries kept by onCreate.
     */
    private List stickers;
    private final List allStickers = new ArrayList<>();
    private boolean isAnim = false;
    /**
     * When non-empty, isNetworkSticker returns false and setupSinglePack shows its helper anchored
     * to the download card.
     */
    private String ralreLin = null;
    /**
     * Starting index from the arguments; onCreate uses it on the raw stickers list and bindViews
     * uses it for the initial prev/next visibility.
     */
    private int position;
    private Disposable loadDisposable;
    /**
     * Index of the page now in view, or -1 before onCreate sets it; crop callbacks compare their
     * position to it and drop results for pages the user has left.
     */
    private final AtomicInteger currentIndex = new AtomicInteger(-1);
    //ai裁剪预览处理
    private final AtomicInteger aiCropIndex = new AtomicInteger(-1);
    private LottieAnimationView scanAnimation;
    private View aiCropView;
    private View aiCropCloseButton;
    private SimpleDraweeView aiCropImage;
    /**
     * Read once when the fragment is constructed; when false, every crop entry point and
     * showOrHideScan return at once.
     */
    private final boolean aiCropEnabled = RemoteConfigLoader.getInstance().isStickerPreviewAiCrop();
    /**
     * Maps a page index to true once that page's preview image has finished loading; written from
     * the event bus and read by updateAiCropView, hence the synchronized wrapper.
     */
    private final Map cropSuccessMap = Collections.synchronizedMap(new HashMap());
    /**
     * Action waiting for the spac1 ad to report event 9; set only by showRewardAd and cleared
     * there, in pageAdListener and in onDestroyView.
     */
    private Runnable pendingAction;
    /**
     * Created in onViewCreated, so it is null during onCreate; every user checks for null first.
     */
    private RewardedAdGate adManager;
    /**
     * Listener for the default-placement ad of the current download click; it is replaced per
     * click and unregistered before replacement, on rebinding and on destroy.
     */
    private AdListener2 adListener;
    /**
     * Registered for the spac1 placement for the lifetime of the view; it runs deferred actions
     * and keeps one ad preloaded after each close.
     */
    private final AdListener2 pageAdListener = new AdListener2() {

        @Override
        public void onAdClosed(AdWrapper adWrapper) {
            AdListener2.super.onAdClosed(adWrapper);
            // Preloading right after close lets the next showRewardAd find an ad in the cache,
            // since that method never waits for a load.
            AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("spac1"));
        }

        @Override
        public void onAdEvent(AdWrapper adWrapper, int event, Map params) {
            if (event == 9) {
                // The field is read and cleared before running, so a repeated event 9 cannot run
                // the same action twice.
                Runnable action = pendingAction;
                pendingAction = null;
                if (action != null) {
                    action.run();
                }
            }
        }
    };
    /**
     * Created lazily by setupSinglePack, only when ralreLin is set.
     */
    private RalreLinManager singlePackHelper;

    /**
     * Posts to the main thread so the download thread and other background callers can refresh the
     * button.
     */
    private void refreshStateInBackground() {
        ThreadUtils.runOnMainThread(this::refreshStickerState);
    }

    private void refreshStickerState() {
        refreshDownloadButton();
    }

    /**
     * Picks the sticker id (explicit id, else one extracted from the URI) and checks for
     * "<id>.webp" locally. For id "42" with 42.webp present, the card reads add-to-WhatsApp, the
     * arrow is hidden and clicks go to notifyClickListener; otherwise it reads download and clicks
     * go to downloadClickListener.
     */
    private void refreshDownloadButton() {
        String id;
        if (StringUtils.isEmpty(currentSticker.getId())) {
            id = LocalStickerHelper.extractStickerId(currentSticker.getUri().toString());
        } else {
            id = currentSticker.getId();
        }
        boolean isSaved = LocalStickerHelper.isLocalSticker(id + ".webp");
        // Re-enables the card that downloadSticker disabled at the start of a download.
        downloadCard.setEnabled(true);
        this.needsDownload = !isSaved;
        if (isSaved) {
            // The tag records the same visibility value that is applied on the next line.
            downloadButton.setTag(R.id.adm_type, View.GONE);
            downloadButton.setVisibility(View.GONE);
            downloadText.setText(R.string.button_add_to_whatsapp);
            downloadCard.setOnClickListener(notifyClickListener);
        } else {
            downloadButton.setTag(R.id.adm_type, View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadText.setText(R.string.button_download);
            downloadCard.setOnClickListener(downloadClickListener);
        }
        if (FeatureFlags.isFeatureEnabled()) {
            if (currentSticker.getId() != null) {
                OnlineSticker sticker = new OnlineSticker();
                sticker.setId(id);
                sticker.setThumbnail(currentSticker.getUri().toString());
                if (isAnim) {
                    sticker.setAnim(1);
                } else {
                    sticker.setAnim(0);
                }
            }
        }
        // Lets the gate redraw its own status now that the download state has changed.
        if (adManager != null) {
            adManager.updateStatusUi();
        }
    }

    /**
     * Kept as fields so refreshDownloadButton can swap the same instances on the card as the state
     * flips.
     */
    private final View.OnClickListener sendClickListener = this::onSendClick;
    private final View.OnClickListener notifyClickListener = this::onNotifyClick;
    private final View.OnClickListener downloadClickListener = this::onDownloadClick;

    /**
     * Fast clicks and a missing sticker are ignored; the sticker is copied first so a scroll
     * during the ad cannot change which sticker is sent.
     */
    private void onSendClick(View button) {
        if (ActivityUtils.isFastClick(button) || currentSticker == null) {
            return;
        }
        Analytics.logEvent("StickerPreview_Send_Click", addPushParams(new EventParams()));
        SimpleSticker targetSticker = this.currentSticker;
        runAfterAd(() -> sendSticker(targetSticker));
    }

    private void onNotifyClick(View button) {
        log.Logger2.debug(TAG, "click in notifyBtn isAdded");
        addStickerToWhatsApp();
    }

    /**
     * Opens the maker with the cropped image's URI, a null id and the "diy" path; the edit handler
     * below makes the same call.
     */
    private void onAiCropDiyClick(Uri uri, View view) {
        Analytics.logEvent("StickerPreview_AICrop_Click");
        String id = null;
        ToolsMakerProcess.create().openPath(getActivity(), id, uri.toString(), "diy", "DIY", null);
    }

    private void onAiCropEditClick(Uri uri, View view) {
        Analytics.logEvent("StickerPreview_AICrop_Click");
        String id = null;
        ToolsMakerProcess.create().openPath(getActivity(), id, uri.toString(), "diy", "DIY", null);
    }

    /**
     * Created by showDownloadDialog only when direct download is off, and set back to null by
     * resetDownloadDialog when the dialog is dismissed.
     */
    private SimulateDialog downloadDialog;
    /**
     * The same set instance is handed to each SendShareDialog this fragment opens.
     */
    private final HashSet sendTags = new HashSet();

    /**
     * Registered as the dismiss action. Portal is FwDown_succ for a DOWNLOAD dialog with an
     * unlocked sticker, Down_succ for a DOWNLOAD dialog with a locked one, and Add_succ otherwise
     * or when no dialog is held.
     */
    private kotlin.Unit onDialogShow() {
        String portal;
        if (downloadDialog != null && downloadDialog.getOperateType() == SimulateDialog.OperateType.DOWNLOAD) {
            portal = isStickerUnlocked() ? "FwDown_succ" : "Down_succ";
        } else {
            portal = "Add_succ";
        }
        // Must follow the read of the operate type, because resetDownloadDialog sets
        // downloadDialog to null.
        resetDownloadDialog();
        HashMap params = new HashMap();
        params.put("portal", portal);
        Analytics.logEvent("StickerPreview_Dlg_Show", params);
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Tertiary action of the dialog: logs the click and finishes the host activity when one is
     * attached.
     */
    private kotlin.Unit onDialogSeeMore() {
        Analytics.logEvent("StickerPreview_Dlg_SeeMore_Click");
        if (this.getActivity() != null) {
            this.getActivity().finish();
        }
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Called at the end of downloadSticker on the background thread; it posts the success handling
     * to the main thread.
     */
    private void runInBackground() {
        ThreadUtils.runOnMainThread(this::onDownloadComplete);
    }

    private void onDownloadComplete() {
        onDownloadSucceeded();
    }

    /**
     * aiCropIndex is left unchanged, so the same page will not start a new crop after the panel is
     * closed.
     */
    private void onAiCropCloseClick(View view) {
        Analytics.logEvent("StickerPreview_AICrop_Close_Click");
        aiCropView.setVisibility(View.GONE);
    }

    /**
     * Moves one page back by index in allStickers; the scroll listener updates currentSticker once
     * the scroll settles. If the sticker is not found, indexOf gives -1 and nothing scrolls.
     */
    private void onPrevClick(View v) {
        int currentPos = allStickers.indexOf(currentSticker);
        if (currentPos > 0) {
            stickerList.smoothScrollToPosition(currentPos - 1);
        }
    }

    /**
     * Moves one page forward; with 5 stickers and the current one at index 3 it scrolls to 4,
     * while at index 4 nothing happens. A sticker not found (-1) scrolls to index 0.
     */
    private void onNextClick(View v) {
        int currentPos = allStickers.indexOf(currentSticker);
        if (currentPos < allStickers.size() - 1) {
            stickerList.smoothScrollToPosition(currentPos + 1);
        }
    }

    /**
     * Both stickers are copied before the gate runs, so a download started after a reward still
     * targets the sticker that was clicked.
     */
    private void onDownloadClick(View view) {
        DownloadCountHelper.INSTANCE.recordIntent(DownloadCountHelper.IntentPageType.SP);
        SimpleSticker targetSticker = this.currentSticker;
        OnlineSticker targetOnlineSticker = this.currentOnlineSticker;
        runWithAdCheck(RewardedAdGate.RewardAction.DOWNLOAD, () -> handleDownloadClick(targetOnlineSticker, targetSticker));
    }

    /**
     * Unless the gate is already rewarding, tries to show the spac1 ad; if one is shown the action
     * waits for pageAdListener, otherwise it runs at once.
     */
    private void runAfterAd(Runnable action) {
        if (!RewardedAdGate.isRewardingNow()) {
            if (showRewardAd(action)) return;
        }
        action.run();
    }

    /**
     * Returns false, leaving the caller to run the action now, when the show limit refuses, the
     * activity is gone or no ad is cached; it never starts a load.
     */
    private boolean showRewardAd(Runnable pendingAction) {
        AdShowLimit adShowLimit = AdShowLimit.Companion.getSTICKER_PREVIEW_ADD();
        if (!adShowLimit.shouldShowAd(true)) {
            return false;
        }
        FragmentActivity activity = this.getActivity();
        if (ActivityUtils.isActivityGone(activity)) {
            return false;
        }

        AdInfo adInfo = AdConfig2.getAdInfo("spac1");
        AdWrapper task = AdManager.getInstance().loadAdFromCache(adInfo, true);
        if (task == null) {
            return false;
        }
        // Stored before rendering so the event callback finds the action even if it fires during
        // render.
        this.pendingAction = pendingAction;
        // The show is counted before render, so the limit applies whether or not the user finishes
        // the ad.
        adShowLimit.markShown();
        AdRenderer.render(activity, task, "spac1");

        return true;
    }


    /**
     * Locked path: when the gate is not rewarding and the sticker is missing or locked, shows
     * progress and loads a default-placement ad whose listener unlocks and downloads. Unlocked
     * path: shows the download dialog when direct download is off, then downloads with the flag
     * set to true. The click event is logged in both cases.
     */
    private void handleDownloadClick(OnlineSticker onlineSticker, SimpleSticker simpleSticker) {
        if (!RewardedAdGate.isRewardingNow() && (onlineSticker == null || !StickerWrapper.wrap(onlineSticker).isUnlocked())) {
            log.Logger2.debug(TAG, "no water is lock!");
            ProgressDialog2.showProgress(getContext());
            AdInfo adInfo = AdConfig2.getAdInfo(AdPlacement.getDefault());
            // Drops the previous click's listener so its captured stickers cannot receive this
            // ad's callbacks.
            if (adListener != null) {
                AdManager.getInstance().unregisterLoadListener(adListener);
            }
            createAdListener(simpleSticker, onlineSticker);
            AdManager.getInstance().loadAdWithCallback(adInfo, adListener);
            // Caps the progress spinner at 5000 ms in case the ad never reports back.
            ProgressDialog2.dismissDelayed(this.getContext(), 5000L);
        } else {
            log.Logger2.debug(TAG, "no water is unlock!");
            if (!isDownloadEnabled()) {
                // The dialog exists before the download starts, so downloadAndNotify can set its
                // title and startDownloadTimer can find it showing.
                showDownloadDialog();
                if (downloadDialog != null) {
                    downloadDialog.setOperateType(SimulateDialog.OperateType.DOWNLOAD);
                }
            }
            downloadAndNotify(simpleSticker, onlineSticker, true);
        }
        // Adds the push fields only when they are non-empty.
        EventParams params = new EventParams().setAction("Download");
        if (!StringUtils.isEmpty(pushStyle)) {
            params.put("push_style", pushStyle);
        }
        if (!StringUtils.isEmpty(pushLabel)) {
            params.put("push_label", pushLabel);
        }
        if (!StringUtils.isEmpty(pushSource)) {
            params.put("push_source", pushSource);
        }
        Analytics.logEvent("StickerPreview_Fwdown_Click", params);
    }


    /**
     * Looks up all views and sets their click handlers; the card starts on the download listener
     * until refreshDownloadButton runs.
     */
    private void bindViews(ViewGroup sheetContent) {
        previewContainer = sheetContent.findViewById(R.id.sheet_preview);
        adContainer = sheetContent.findViewById(R.id.bottom_container);

        prevButton = sheetContent.findViewById(R.id.button_prev);
        nextButton = sheetContent.findViewById(R.id.button_next);
        downloadCard = sheetContent.findViewById(R.id.cv_download);
        downloadText = sheetContent.findViewById(R.id.button_download_text);
        downloadButton = sheetContent.findViewById(R.id.button_download);
        stickerList = sheetContent.findViewById(R.id.sticker_list);
        scanAnimation = sheetContent.findViewById(R.id.iv_scan);
        aiCropView = sheetContent.findViewById(R.id.rl_ai_crop);
        aiCropCloseButton = sheetContent.findViewById(R.id.iv_close_crop);
        aiCropImage = sheetContent.findViewById(R.id.iv_ai_sticker);
        // The close button may be absent from the layout, so it is wired only when found.
        if (aiCropCloseButton != null) {
            aiCropCloseButton.setOnClickListener(this::onAiCropCloseClick);
        }

        prevButton.setOnClickListener(this::onPrevClick);
        nextButton.setOnClickListener(this::onNextClick);
        downloadCard.setOnClickListener(downloadClickListener);
        // Only one branch runs: at position 0 only prev is hidden, at the last index only next is
        // hidden, and in each the other button keeps its layout visibility.
        if (this.position <= 0) {
            prevButton.setVisibility(View.GONE);
        } else if (this.position >= this.allStickers.size() - 1) {
            nextButton.setVisibility(View.GONE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    private boolean isDownloadEnabled() {
        //直接下载
        return ExperimentFlag.PREVIEW_DETAILS_DOWNLOAD.isEnabled();
    }

    /**
     * True only for an http or https sticker URI when no ralreLin was passed; the gate reads it
     * through a supplier on each check.
     */
    private boolean isNetworkSticker() {
        return currentSticker != null && URLUtil.isNetworkUrl(currentSticker.getUri().toString()) && StringUtils.isEmpty(ralreLin);
    }

    /**
     * A missing online sticker counts as locked.
     */
    private boolean isStickerUnlocked() {
        if (this.currentOnlineSticker != null) {
            return StickerWrapper.wrap(this.currentOnlineSticker).isUnlocked();
        } else {
            return false;
        }
    }

    private boolean isOnlineStickerUnlocked() {
        if (this.currentOnlineSticker != null) {
            return StickerWrapper.wrap(this.currentOnlineSticker).isUnlocked();
        } else {
            return false;
        }
    }

    /**
     * Style or animated default categories open the gallery. Otherwise, a sticker not yet in the
     * new-stickers list whose webp exists locally is inserted there, then the make-pack screen
     * opens.
     */
    private void addStickerToWhatsApp() {
        if (StickerConstants.defaultCategory.isStyle() || StickerConstants.defaultCategory.isAnimated()) {
            StickerGalleryActivity.start(this.requireActivity());
        } else {
            if ((!isStickerSaved()) && !StringUtils.isEmpty(currentSticker.getUri().toString())) {
                String fileName = LocalStickerHelper.extractStickerId(currentSticker.getUri().toString()) + ".webp";
                if (LocalStickerHelper.isLocalSticker(fileName)) {
                    LocalStickerHelper.insertNewSticker(fileName);
                }
            }
            ContentOpener.openMakePack(this.requireActivity(), "SPreview", null);
        }

    }

    /**
     * Starts the background download as a DOWNLOAD operation and at once sets the dialog title
     * from the flag: true gives FwDown_succDlg, false gives Down_succDlg.
     */
    private void downloadAndNotify(SimpleSticker sticker, OnlineSticker onlineSticker, boolean withWatermark) {
        runDownloadInBackground(sticker, onlineSticker, new DownloadParams(SimulateDialog.OperateType.DOWNLOAD, withWatermark));
        String title = withWatermark ? "FwDown_succDlg" : "Down_succDlg";
        if (this.downloadDialog != null) {
            this.downloadDialog.setTitle(title);
        }
    }

    /**
     * A null sticker starts nothing, so no disable, toast or success handling follows.
     */
    private void runDownloadInBackground(SimpleSticker sticker, OnlineSticker onlineSticker, DownloadParams param) {
        if (sticker == null) {
            return;
        }
        ThreadUtils.runOnBackgroundTask(() -> downloadSticker(sticker, onlineSticker, param));
    }

    /**
     * When the gate accepts the runnable it owns running it; when the gate is null or declines,
     * the runnable runs immediately.
     */
    private void runWithAdCheck(RewardedAdGate.RewardAction action, Runnable runnable) {
        if (adManager != null) {
            if (adManager.tryRunRewarded(action, runnable)) {
                return;
            }
        }
        runnable.run();
    }

    /**
     * Builds a fresh dialog for each download, wires its dismiss and see-more callbacks and shows
     * it in the child fragment manager.
     */
    private void showDownloadDialog() {
        this.downloadDialog = new SimulateDialog();
        this.downloadDialog.action(requireActivity(), StickerActionDialog.Type2.STICKER, StickerDetailSheet.DetailType.STICKER);
        this.downloadDialog.setDismissAction(this::onDialogShow);
        this.downloadDialog.setTertiaryAction(this::onDialogSeeMore);
        this.downloadDialog.show(getChildFragmentManager());
        this.downloadDialog.reset();
        this.downloadDialog.onConnect();
        Analytics.logEvent("StickerPreview_Dlg_Show_Download");
    }

    private void resetDownloadDialog() {
        downloadDialog = null;
        isOnlineStickerUnlocked();
    }

    /**
     * Toasts the path of the first saved file; an empty or null list shows nothing.
     */
    private kotlin.Unit onStickerSaved(Boolean success, List<File> files) {
        if (files != null && !files.isEmpty()) {
            File targetFile = files.get(0);
            ToastUtils.showShortToast(getContext(), "Saved: " + targetFile.getPath());
        }
        return Unit.INSTANCE;
    }

    /**
     * Runs on a background thread. Resolves the id, fetches and registers the webp when it is not
     * already local, then either saves through StickerWrapper (DOWNLOAD) or boxes into a WhatsApp
     * pack (ADD_WA), and finally posts an event, records the operation and posts success to the
     * main thread. Each failing step posts a failure toast and returns.
     */
    private void downloadSticker(SimpleSticker sticker, OnlineSticker onlineSticker, DownloadParams param) {
        // The card stays disabled until refreshDownloadButton runs after a successful download.
        disableDownloadInBackground();

        String stickerId;
        if (StringUtils.isEmpty(sticker.getId())) {
            stickerId = LocalStickerHelper.extractStickerId(sticker.getUri().toString());
        } else {
            stickerId = sticker.getId();
        }
        if (StringUtils.isEmpty(stickerId)) {
            runDownloadFailedInBackground();
            return;
        }

        String fileName = stickerId + ".webp";
        String stickerUrl = sticker.getUri().toString();
        if (!LocalStickerHelper.isLocalSticker(fileName)) {
            // Only network and content URIs are fetched; other schemes skip the fetch and are
            // still registered as local below.
            if (URLUtil.isNetworkUrl(stickerUrl) || URLUtil.isContentUrl(stickerUrl)) {
                File file = CloudStorageManager.downloadStickerToCache(stickerId, stickerUrl);
                if (file == null) {
                    runDownloadFailedInBackground();
                    return;
                }
                // When the WhatsApp-to-download flag is on, the cached file must also be
                // watermarked and saved to the gallery, and either step returning null counts as
                // failure.
                if (WhatsAppHelper.isWaToDownloadEnabled(false)) {
                    File watermarkedFile = CloudStorageManager.createWatermarkedFile(file, stickerId);
                    if (watermarkedFile != null) {
                        File savedFile = CloudStorageManager.saveToGallery(watermarkedFile, stickerId);
                        if (savedFile == null) {
                            runDownloadFailedInBackground();
                            return;
                        }
                    } else {
                        runDownloadFailedInBackground();
                        return;
                    }
                }
            }
            // Registers the file name, marks the id downloaded and inserts it into the
            // new-stickers list, so refreshDownloadButton will find it saved.
            LocalStickerHelper.addLocalSticker(fileName);
            if (!StringUtils.isEmpty(stickerId)) {
                LocalStickerHelper.markOnlineStickersDownloaded(stickerId);
            }
            LocalStickerHelper.insertNewSticker(fileName);
        }
        // Without params the operation defaults to ADD_WA with the flag false.
        boolean withWatermark = false;
        SimulateDialog.OperateType operateType = SimulateDialog.OperateType.ADD_WA;
        if (param != null) {
            withWatermark = param.getNoWaterMaker();
            operateType = param.getOprate();
        }

        if (SimulateDialog.OperateType.DOWNLOAD == operateType) {
            if (onlineSticker != null) {
                log.Logger2.debug(TAG, "save sticker");
                Function2<Boolean, List<File>, kotlin.Unit> callback = this::onStickerSaved;
                // When the flag is true, the unlocked state is set from param.isPro() before the
                // save action runs.
                if (withWatermark) {
                    StickerWrapper.wrap(onlineSticker).setUnlocked(param.isPro()).applyAction(callback);
                } else {
                    StickerWrapper.wrap(onlineSticker).applyAction(callback);
                }
                DownloadCountHelper.INSTANCE.recordDownload(DownloadCountHelper.DownloadPageType.SP);
            }
        } else {
            // Boxing is skipped when the WhatsApp-to-download flag is on or the file is already
            // boxed; an uninstalled box pack is handed to WhatsApp, otherwise Install_Succ is
            // logged.
            if (!WhatsAppHelper.isWaToDownloadEnabled(false)) {
                if (!PackBoxHelper.INSTANCE.isStickerBoxed(fileName)) {
                    StickerPack boxPack = PackBoxHelper.INSTANCE.buildBoxPacks(fileName);
                    DownloadCountHelper.INSTANCE.recordDownload(DownloadCountHelper.DownloadPageType.SP);
                    if (boxPack != null && !PackInstallChecker.isInstalled(AppContext.getAppContext(), boxPack.getIdentifier())) {

                        WhatsAppHelper.addStickerPack(this.getActivity(), boxPack, "box");
                    } else {
                        Analytics.logEvent("Install_Succ", new EventParams().setAction("sticker"));
                    }
                }
            }
        }
        // Posts MsgEvent code 400001 for other subscribers on the app event bus.
        EventBus.getInstance().post(new MsgEvent(400001, "new online pack sticker"));
        // A throwaway OnlineSticker carrying only the id is enough for recording the download
        // operation.
        OnlineSticker stickerForStats = new OnlineSticker();
        stickerForStats.setId(stickerId);
        OnlineStickerApi.recordOperation(stickerForStats, OnlineStickerApi.StickerOperation.DOWNLOAD);
        runInBackground();
    }

    /**
     * Runs on the main thread: refreshes the button, shows the float notice and starts the dialog
     * timer.
     */
    private void onDownloadSucceeded() {
        refreshStateInBackground();
        StickerFloatHelper.notifyFloatAsync(getActivity(), true, "StickerPreview");
        startDownloadTimer();
    }

    private void runDownloadFailedInBackground() {
        ThreadUtils.runOnMainThread(this::onDownloadFailed);
    }

    private void onDownloadFailed() {
        showFailToast();
    }

    /**
     * Kept so onDestroyView can cancel a timer still running.
     */
    private Disposable timerDisposable;

    /**
     * Runs only while the download dialog is showing. RxJava's timer emits once after 3 seconds on
     * its computation scheduler, so completion re-checks the dialog and posts the success call
     * onto the view's main-thread queue.
     */
    private void startDownloadTimer() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            log.Logger2.debug(TAG, "downloadSucc timer start ");
            Observable.timer(3L, TimeUnit.SECONDS)
                    .subscribe(new Observer() {

                        @Override
                        public void onSubscribe(Disposable disposable) {
                            timerDisposable = disposable;
                        }

                        @Override
                        public void onNext(Object second) {
                            onTick((Long) second);
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onComplete() {
                            log.Logger2.debug(TAG, "downloadSucc timer finish ");
                            // The dialog may have been dismissed, and downloadDialog set to null,
                            // during the 3 seconds.
                            if (downloadDialog == null || !downloadDialog.isShowing()) {
                                return;
                            }
                            downloadText.post(() -> onTimerTick());
                        }
                    });
        }
    }

    private void onTick(Long second) {

    }

    /**
     * Reads downloadDialog when the posted runnable runs, after the check in onComplete.
     */
    private void onTimerTick() {
        downloadDialog.onSuccess(true);
    }


    private void showFailToast() {
        ToastUtils.showShortToastById(this.getActivity(), R.string.tip_download_failed);
    }

    /**
     * Posts to the main thread because downloadSticker calls it from the background thread.
     */
    private void disableDownloadInBackground() {
        ThreadUtils.runOnMainThread(this::disableDownload);
    }

    private void disableDownload() {
        disableDownloadButton();
    }

    private void disableDownloadButton() {
        downloadCard.setEnabled(false);
    }

    /**
     * A missing current sticker counts as saved, which makes addStickerToWhatsApp skip its insert.
     */
    private boolean isStickerSaved() {
        if (currentSticker == null) {
            return true;
        }
        String webpId = LocalStickerHelper.extractStickerId(currentSticker.getUri().toString()) + ".webp";
        return LocalStickerHelper.getDefaultNewStickers().contains(webpId);

    }

    /**
     * Each bound sticker gets a new OnlineSticker instance, so one captured for a download or a
     * rewarded ad keeps its sticker when the user scrolls on. The rewarded listener is
     * unregistered first, so a pending ad for the previous sticker cannot act. An empty URI leaves
     * the previous sticker in place.
     */
    private void bindOnlineSticker(SimpleSticker simpleSticker) {

        if (adListener != null) {
            AdManager.getInstance().unregisterLoadListener(adListener);
        }
        if (StringUtils.isEmpty(simpleSticker.getUri().toString())) {
            return;
        }
        // The cover is the sticker URI; the id is the explicit id, or one extracted from the URI
        // when that is empty.
        currentOnlineSticker = new OnlineSticker();
        currentOnlineSticker.setCover(simpleSticker.getUri().toString());
        String id;
        if (StringUtils.isEmpty(simpleSticker.getId())) {
            id = LocalStickerHelper.extractStickerId(simpleSticker.getUri().toString());
        } else {
            id = simpleSticker.getId();
        }
        currentOnlineSticker.setId(id);
    }

    /**
     * The listener closes over the stickers of this click. A load posts the render to the main
     * thread; event 1, logged as rewarded complete, unlocks the captured sticker; event 2, logged
     * as rewarded stop, toasts and logs the failure; event 6, logged as rewarded close, starts the
     * download if the sticker is unlocked.
     */
    private void createAdListener(SimpleSticker simpleSticker, OnlineSticker onlineSticker) {
        adListener = new AdListener2() {
            @Override
            public void onAdLoaded(AdInfo adInfo, AdWrapper task, boolean isCache) {
                AdListener2.super.onAdLoaded(adInfo, task, isCache);
                log.Logger2.debug(TAG, "ad pusphr1 load success");
                ThreadUtils.postToMainThread(() -> showRewardedAd(task));
            }

            private void showRewardedAd(AdWrapper task) {
                ProgressDialog2.dismissCurrent(getContext());
                AdRenderer.render(getActivity(), task, AdPlacement.getDefault());
            }

            public boolean isConsumeEvent() {
                return true;
            }

            @Override
            public void onAdEvent(AdWrapper adWrapper, int event, Map params) {
                AdListener2.super.onAdEvent(adWrapper, event, params);
                log.Logger2.debug(TAG, "ad pusphr1 load event = " + event);
                if (event == 1) {
                    log.Logger2.debug(TAG, "ad pusphr1 load TYPE_AD_REWARDED_COMPLETE");
                    ProgressDialog2.dismissCurrent(getContext());
                    if (onlineSticker != null) {
                        StickerWrapper.wrap(onlineSticker).unlock();
                    }
                    Analytics.logEvent("StickerDetail_Reward_Succ");
                } else if (event == 2) {
                    log.Logger2.debug(TAG, "ad pusphr1 load TYPE_AD_REWARDED_STOP");
                    Context ctx = getContext();
                    ProgressDialog2.dismissCurrent(ctx);
                    ToastUtils.showShortToastById(AppContext.getAppContext(), R.string.tip_skip_failed);

                    // The reason falls back to code 0 when params has no "code"; a code of 3 is
                    // logged as "failed_3".
                    Object adCode = 0;
                    if (params != null && params.containsKey("code")) {
                        adCode = params.get("code");
                    }
                    Analytics.logEvent("StickerDetail_Reward_Failed", EventParamsBuilder.create()
                            .put("reason", "failed_" + adCode)
                            .build());
                } else if (event == 6) {
                    log.Logger2.debug(TAG, "ad pusphr1 load TYPE_AD_REWARDED_CLOSE");
                    // The download waits for the close event, so it starts after the ad leaves the
                    // screen and only if event 1 unlocked the sticker.
                    if (onlineSticker != null && StickerWrapper.wrap(onlineSticker).isUnlocked()) {
                        downloadAndNotify(simpleSticker, onlineSticker, true);
                    }
                }
            }

            @Override
            public void onAdLoadFailed(AdInfo adInfo, boolean isCache, AdLoadException error) {
                AdListener2.super.onAdLoadFailed(adInfo, isCache, error);
                // On load failure the spinner closes and a short toast appears; the click does
                // nothing further.
                ProgressDialog2.dismissCurrent(getContext());
                ToastUtils.showToastWithDuration(getContext(), "download failed", Toast.LENGTH_SHORT);
                log.Logger2.debug(TAG, "ad sdhr load onAdLoadFailed");
            }
        };
    }

    /**
     * Ad for the puspb1 placement shown in the preview area. Loads replace the area's children on
     * the main thread, a close preloads the next ad, and a non-cache load failure schedules a
     * refresh after 2000 ms at the configured interval.
     */
    private final AdListener2 pushAdListener = new AdListener2() {
        @Override
        public void onAdLoaded(AdInfo adInfo, AdWrapper task, boolean isCache) {
            ThreadUtils.postToMainThread(() -> renderAd(task));
        }

        private void renderAd(AdWrapper task) {
            // A detached fragment has no activity to inflate with, so the ad is dropped.
            if (getActivity() == null) {
                return;
            }
            previewContainer.removeAllViews();
            previewContainer.setVisibility(View.VISIBLE);
            // The bottom container is hidden while the ad fills the preview area.
            adContainer.setVisibility(View.GONE);
            View adView = View.inflate(getActivity(), R.layout.layout_bottom_ad, null);
            AdRenderer.renderInto(getActivity(), previewContainer, adView, task, "puspb1");
        }

        @Override
        public void onAdClosed(AdWrapper task) {
            AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("puspb1"));
        }

        @Override
        public void onAdLoadFailed(AdInfo adInfo, boolean isCache, AdLoadException error) {
            // Cache misses are ignored; only failed network loads schedule a refresh.
            if (isCache) {
                return;
            }
            log.Logger2.debug(TAG, "onAdLoadFailed: " + adInfo.getPid());
            AdManager.getInstance().autoRefresh(AdConfig2.getAdInfo("puspb1"), 2000L, AdConfig2.getAdRefreshInterval());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_sticker_detail_header, container, false);
    }

    /**
     * Saves the crop result's subjects and forwards each saved URI and bitmap with the page index
     * that started the crop.
     */
    private void onAiCropProcessed(final int position, CropResult result) {
        CropRepository.saveSubjectBitmaps(result.getSubjects(), (uri, bitmap) -> onAiCropSuccess(position, uri, bitmap));
    }

    private kotlin.Unit onAiCropSuccess(int position, Uri uri, Bitmap bitmap) {
        // A result for a page other than the one in view is dropped, leaving that page's UI
        // untouched.
        if (position != currentIndex.get()) {
            log.Logger2.debug(TAG, "ai crop not current position crop succ");
            return kotlin.Unit.INSTANCE;
        }
        showOrHideScan(false);
        // An empty or null URI or a null bitmap is treated as a failed crop and hides the panel.
        if (uri == Uri.EMPTY || uri == null || bitmap == null) {
            Analytics.logEvent("StickerPreview_AICrop_Fail");
            aiCropView.setVisibility(View.GONE);
        } else {
            showAiCrop(uri, position);

        }
        return kotlin.Unit.INSTANCE;
    }

    /**
     * The exception is not read; cropAiImage passes null when the image could not be loaded.
     */
    private void onAiCropFailed(final int position, Exception e) {
        if (position != currentIndex.get()) {
            log.Logger2.debug(TAG, "ai crop not current position crop fail");
            return;
        }
        Analytics.logEvent("StickerPreview_AICrop_Fail");
        showOrHideScan(false);
        aiCropView.setVisibility(View.GONE);
    }

    /**
     * Runs off the main thread because the chain below ends in get(), which waits for its result.
     * Local and app URIs are not cropped. Any Throwable is logged and reported as a failed crop.
     */
    private void cropAiImage(Uri mUri, final int position) {
        try {
            File conf;
            // File URIs are read in place; other URIs are fetched to a local file by Glide,
            // blocking until it completes.
            if (TextUtils.equals(mUri.getScheme(), "file")) {
                conf = new File(mUri.getPath());
            } else {

                conf = com.bumptech.glide.Glide.with(this).asFile().load(mUri).submit().get();
            }

            // Points the URI at the local file so the animation checks read from disk.
            mUri = Uri.fromFile((conf));
            // Animated webp and gif are not cropped; only the scan animation is hidden, on the
            // main thread.
            if (WebpChecker.isAnimatedWebp(getContext(), mUri) || WebpChecker.isAnimatedGif(AppContext.getAppContext(), mUri)) {
                ThreadUtils.runOnMainThread(() -> showOrHideScan(false));
            } else {
                Bitmap image = BitmapFactory.decodeFile(conf.getAbsolutePath());
                // Re-checked after the blocking load, because the user may have scrolled away; if
                // so no crop starts.
                if (position == currentIndex.get()) {
                    Analytics.logEvent("StickerPreview_AICrop_Start");
                    BitmapImage bitmapImage = BitmapImage.fromBitmap(image, 0);
                    CropClient client = CropClient.create(
                                    new CropRequest.Builder()
                                            .setOptions(new CropRequest.Options.Builder().withDefaults().build())
                                            .build());
                    // The client is closed when the task completes, whichever listener then runs.
                    client.crop(bitmapImage)
                            .addOnCompleteListener(task -> client.close())
                            .addOnSuccessListener(result -> onAiCropProcessed(position, result))
                            .addOnFailureListener(e -> onAiCropFailed(position, e));
                }
            }
        } catch (Throwable e) {
            log.Logger2.debug(TAG, "ai crop load image fail " + e);
            // Load failures are reported on the main thread so onAiCropFailed can touch views.
            ThreadUtils.runOnMainThread(() -> onAiCropFailed(position, null));
        }
    }

    /**
     * Hides the scan for a missing sticker or an animated pack; a null URI returns with the scan
     * unchanged. The crop itself is sent to a background thread because cropAiImage blocks.
     */
    private void startAiCrop(SimpleSticker sticker, final int position) {
        log.Logger2.debug(TAG, "ai crop startAiCrop position = " + position);
        if (!this.aiCropEnabled) return;
        if (sticker == null) {
            showOrHideScan(false);
            return;
        }
        if (sticker.getAnimatedStickerPack()) {
            showOrHideScan(false);
            return;
        }
        Uri mUri = sticker.getUri();
        if (mUri == null) {
            return;
        }
        ThreadUtils.runOnBackground(() -> cropAiImage(mUri, position));
    }

    /**
     * Registers the banner listener and starts auto refresh with no initial delay; onPause undoes
     * both, so each resume starts again.
     */
    private void loadPushAd() {
        AdInfo adInfo = AdConfig2.getAdInfo("puspb1");
        AdManager.getInstance().loadAdWithCallback(adInfo, pushAdListener);
        AdManager.getInstance().autoRefresh(adInfo, 0L, AdConfig2.getAdRefreshInterval());
    }

    @Override
    public void onPause() {
        super.onPause();
        AdManager.getInstance().unregisterLoadListener(pushAdListener);
        AdManager.getInstance().stopAutoRefresh(AdConfig2.getAdInfo("puspb1"));
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPushAd();
    }

    /**
     * Called by the gate through the callback passed in onViewCreated; it does nothing before the
     * gate exists.
     */
    private void updateAdLayout() {
        if (adManager == null) {
            return;
        }
        adManager.applyVisibility(downloadCard, downloadButton, needsDownload);
    }

    /**
     * Does nothing when cropping is off, the view is missing or no page is current. Progress
     * resets to 0 only when the animation was hidden, so repeated show calls do not restart it;
     * hiding uses INVISIBLE, which keeps its layout space.
     */
    private void showOrHideScan(final boolean isShow) {
        log.Logger2.debug(TAG, "ai crop showOrHideScan isShow= " + isShow);
        if (!this.aiCropEnabled) return;
        if (scanAnimation == null || currentIndex.get() == -1) return;
        if (isShow) {
            if (scanAnimation.getVisibility() != View.VISIBLE) {
                scanAnimation.setProgress(0f);
            }
            scanAnimation.setVisibility(View.VISIBLE);
        } else {
            scanAnimation.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Loads the cropped image with the disk cache off and fades the panel in over 500 ms. The
     * panel stays disabled during the fade and is enabled only if the activity is alive and the
     * same page is still current.
     */
    private void showAiCrop(final Uri mUri, final int position) {
        log.Logger2.debug(TAG, "ai crop showAiCrop");
        Analytics.logEvent("StickerPreview_AICrop_Show");

        GenericDraweeHierarchy hierarchy =
                new GenericDraweeHierarchyBuilder(requireContext().getResources())
                        .setActualImageScaleType(ScaleType.FIT_CENTER)
                        .build();
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(mUri).setAutoRotateEnabled(true).disableDiskCache().build();
        DraweeController controller =
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .build();
        aiCropImage.setHierarchy(hierarchy);
        aiCropImage.setController(controller);

        aiCropView.setAlpha(0f);
        aiCropView.setVisibility(View.VISIBLE);
        aiCropView.setEnabled(false);
        aiCropView
                .animate()
                .alpha(1f)
                .setDuration(500L)
                .setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                if (ActivityUtils.isActivityGone(getContext())) {
                                    return;
                                }
                                if (currentIndex.get() != position) {
                                    return;
                                }
                                aiCropView.setEnabled(true);
                            }
                        })
                .start();
        // The handlers capture this crop's URI, so each new crop rebinds them.
        aiCropView.findViewById(R.id.iv_diy).setOnClickListener(view -> onAiCropDiyClick(mUri, view));
        aiCropView.findViewById(R.id.iv_edit).setOnClickListener(view -> onAiCropEditClick(mUri, view));
    }

    /**
     * Sets currentIndex before any check, so stale crop results are dropped even when this call
     * returns early. Skips when the page was already cropped or its image has not loaded. For
     * example, landing on page 2 before its image loads returns here; when ImagePositionEvent(2)
     * arrives with page 2 current, this runs again and the crop starts.
     */
    private void updateAiCropView(SimpleSticker sticker, final int position) {
        log.Logger2.debug(TAG, "ai crop updateAiCropView");
        if (!this.aiCropEnabled) {
            return;
        }
        currentIndex.set(position);
        if (position == aiCropIndex.get()) {
            log.Logger2.debug(TAG, "ai crop updateAiCropView same position!");
            return;
        }
        if (!(Boolean) cropSuccessMap.getOrDefault(position, Boolean.FALSE)) {
            log.Logger2.debug(TAG, "ai crop updateAiCropView img not succ! position = " + position);
            return;
        }
        if (sticker.getAnimatedStickerPack()) {
            showOrHideScan(false);
            return;
        }
        startAiCrop(sticker, position);
        showOrHideScan(true);
        // Hides the previous page's crop panel while the new crop runs.
        aiCropView.setVisibility(View.GONE);
        // Recorded after starting, so returning to this page later will not crop it again.
        aiCropIndex.set(position);
    }

    /**
     * Prefers the image cache file for the URI, then "<id>.webp" in the app files directory, else
     * passes a null file; the URI is always passed as well.
     */
    private void sendSticker(SimpleSticker sticker) {
        SendShareDialog dialog = SendShareDialog.Factory.newSendInstance(ShareArea.ShareType.SP_SEND, ShareSourceType.ShareFunction.NONE, "pdd1");
        File file = ImageLoadUtils.getCachedFile(sticker.getUri().toString());
        if (file == null) {
            String id = sticker.getId();
            String fileName = (StringUtils.isEmpty(id) ? LocalStickerHelper.extractStickerId(sticker.getUri().toString()) : id) + ".webp";
            file = new File(getContext().getFilesDir(), fileName);
            if (!file.exists()) {
                log.Logger2.debug(TAG, "send file not exists");
                file = null;
            }
        }
        dialog.setStickerFile(file);
        dialog.setStickerUri(sticker.getUri());
        dialog.setSelectedIds(sendTags);
        dialog.show(getChildFragmentManager(), null);
    }

    private String pushStyle;

    private String pushLabel;


    private String pushSource;

    /**
     * Adds each push field only when non-empty and returns the same object so calls can be
     * chained.
     */
    private EventParams addPushParams(EventParams eventParams){
        if (!StringUtils.isEmpty(pushStyle)) {
            eventParams.put("push_style", pushStyle);
        }
        if (!StringUtils.isEmpty(pushLabel)) {
            eventParams.put("push_label", pushLabel);
        }
        if (!StringUtils.isEmpty(pushSource)) {
            eventParams.put("push_source", pushSource);
        }
        return eventParams;
    }


    /**
     * Push fields are overwritten only by non-empty arguments. allStickers keeps every sticker
     * whose URI does not contain "empty_sticker", while currentSticker is taken from the raw list
     * at the argument position.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAnim = requireArguments().getBoolean("isAnim", false);
        ralreLin = requireArguments().getString("ralreLin", null);
        String pushStyle = requireArguments().getString("push_style");
        String pushLabel = requireArguments().getString("push_label");
        String pushSource = requireArguments().getString("push_source");
        log.Logger2.debug(TAG, "pushStyle = " + this.pushStyle + " pushLabel = " + pushLabel);
        if (!StringUtils.isEmpty(pushStyle)) {
            this.pushStyle = pushStyle;
        }
        if (!StringUtils.isEmpty(pushLabel)) {
            this.pushLabel = pushLabel;
        }
        if (!StringUtils.isEmpty(pushSource)) {
            this.pushSource = pushSource;
        }
        try {
            position = requireArguments().getInt("pos");
            stickers = requireArguments().getParcelableArrayList("stickers");
            Objects.requireNonNull(stickers);
            this.allStickers.clear();
            if (!CollectionUtils.isEmptyCollection(stickers)) {
                Iterator iterator = stickers.iterator();
                while (iterator.hasNext()) {
                    SimpleSticker sticker = (SimpleSticker) iterator.next();
                    // Skipping placeholders shifts later indices: with a placeholder at raw index
                    // 0, raw index 2 becomes index 1 in allStickers.
                    if (StringUtils.containsAny(sticker.getUri().toString(), "empty_sticker")) {
                        continue;
                    }
                    allStickers.add(sticker);
                }
            } else {
                allStickers.add(currentSticker);
            }
            currentSticker = (SimpleSticker) stickers.get(position);
            bindOnlineSticker(currentSticker);
            currentIndex.set(position);
        } catch (Throwable se) {
        }
    }

    /**
     * The gate is created before the list so the first button refresh can reach it. The
     * image-event subscription marks pages as loaded and crops the current one. The spac1 listener
     * is registered and an ad preloaded so showRewardAd can find one cached, and the default
     * placement is preloaded for locked downloads.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The gate reads isNetworkSticker through a supplier and calls updateAdLayout when its
        // layout should change.
        adManager = new RewardedAdGate(this.requireActivity(), this.getViewLifecycleOwner(), GateSource.StickerPreview, () -> isNetworkSticker(), () -> updateAdLayout());
        adManager.start();
        EventBus.getInstance().observe(ImagePositionEvent.class).subscribe(new NoOpSubscriber() {
            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                loadDisposable = disposable;

            }

            @Override
            public void onNext(Object o) {
                handleImageLoaded((ImagePositionEvent) o);
            }

            private void handleImageLoaded(ImagePositionEvent event) {
                super.onNext(event);
                if (event == null) {
                    return;
                }
                final int position = event.getPosition();
                log.Logger2.debug(TAG, "img load succ position = " + position);
                // Every loaded page is marked, even when not current, so updateAiCropView can crop
                // it when the user scrolls there.
                cropSuccessMap.put(position, true);
                if (position == currentIndex.get()) {
                    if (stickers == null || CollectionUtils.isEmptyCollection(stickers)) {
                        return;
                    }
                    // Event positions come from the adapter, which indexes allStickers.
                    SimpleSticker rawSticker = (SimpleSticker) allStickers.get(position);
                    updateAiCropView(rawSticker, position);
                }
            }
        });
        if (view instanceof ViewGroup) {
            bindViews((ViewGroup) view);
        } else {
            log.Logger2.debug(TAG, "not view group");
        }


        WhatsAppHelper.isWaToDownloadEnabled(true);
        AdInfo spacAdInfo = AdConfig2.getAdInfo("spac1");
        AdManager.getInstance().registerLoadListener(spacAdInfo, pageAdListener);
        AdManager.getInstance().preloadAds(spacAdInfo);
        setupList();
        AdInfo adInfo = AdConfig2.getAdInfo(AdPlacement.getDefault());
        AdManager.getInstance().preloadIfNoCache(adInfo);

    }

    /**
     * Disposes the image-event subscription and timer, unregisters both ad listeners and clears
     * pendingAction so an ad closing after the view is gone runs nothing. The banner listener is
     * unregistered in onPause instead.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        if (adListener != null) {
            AdManager.getInstance().unregisterLoadListener(adListener);
        }
        AdManager.getInstance().unregisterLoadListener(pageAdListener);
        pendingAction = null;
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    private void setupList() {
        try {
            setupStickerList();
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs only when ralreLin was passed; the click callback is installed once and only logs an
     * event.
     */
    private void setupSinglePack() {
        if (StringUtils.isEmpty(ralreLin)) {
            return;
        }
        if (singlePackHelper == null) {
            singlePackHelper = new RalreLinManager();
        }
        if (singlePackHelper.getAfterRalreLinClick() == null) {
            singlePackHelper.setAfterRalreLinClick(new Function0<kotlin.Unit>() {
                @Override
                public kotlin.Unit invoke() {
                    Analytics.logEvent("StickerPreview_SinglePack_Click");
                    return null;
                }
            });
        }
        singlePackHelper.show(getContext(), downloadCard, ralreLin);
    }

    /**
     * Builds a horizontal pager with one snapped page per sticker and starts at currentSticker's
     * index in allStickers. When scrolling stops, the first fully visible item sets the arrows and
     * becomes the current sticker. With 5 stickers, settling on index 4 hides next, shows prev and
     * binds sticker 4.
     */
    private void setupStickerList() {
        int currentPos = allStickers.indexOf(this.currentSticker);


        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.stickerList.setLayoutManager(layoutManager);

        StickerPreviewAdapter adapter = new StickerPreviewAdapter(getContext(), allStickers);

        // PagerSnapHelper makes each fling settle on a single page, which the idle handler depends
        // on to find a fully visible item.
        new androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(this.stickerList);

        this.stickerList.setAdapter(adapter);
        this.stickerList.scrollToPosition(currentPos);

        // Sets the button for the starting sticker before any scroll has happened.
        refreshStateInBackground();

        stickerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                // Returns -1 when no item is fully visible; that falls into the first branch for
                // the arrows and is excluded from the update below.
                final int firstItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstItem <= 0) {
                    prevButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                } else if (firstItem >= allStickers.size() - 1) {
                    nextButton.setVisibility(View.GONE);
                    prevButton.setVisibility(View.VISIBLE);
                } else {
                    prevButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                }
                if (firstItem >= 0 && firstItem <= allStickers.size()) {

                    currentSticker = (SimpleSticker) allStickers.get(firstItem);
                    bindOnlineSticker(currentSticker);
                    updateAiCropView(currentSticker, firstItem);
                    refreshStateInBackground();
                }
            }
        });
        setupSinglePack();

    }

    /**
     * Holds the fragment's allStickers reference, so adapter positions match the indices used in
     * the fragment.
     */
    private static class StickerPreviewAdapter extends RecyclerView.Adapter {
        private Context context;
        private List stickers;

        private StickerPreviewAdapter(Context context, List stickers) {
            this.context = context;
            this.stickers = stickers;
        }

        @Override
        public StickerPreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.layout_sticker_preview_list_item, parent, false);
            return new StickerPreviewViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((StickerPreviewViewHolder) holder, position);
        }

        public void bindViewHolder(StickerPreviewViewHolder holder, int position) {
            holder.loadSticker((SimpleSticker) stickers.get(position), position);
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }
    }

    private static class StickerPreviewViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView previewImage;

        public StickerPreviewViewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.iv_preview);
        }

        /**
         * Loads the sticker with Fresco, autoplaying animations when the remote flag is on. Once
         * the final image is set, it posts ImagePositionEvent with this page index, which marks
         * the page as ready for cropping.
         */
        private void loadSticker(final SimpleSticker sticker, final int position) {
            final Uri uri = sticker.getUri();
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();

            DraweeController controller =
                    Fresco.newDraweeControllerBuilder()
                            .setImageRequest(imageRequest)
                            .setAutoPlayAnimations(RemoteConfigLoader.getInstance().isFeatureAlwaysOn())
                            .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                @Override
                                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                    log.Logger2.debug(TAG, "preview load uri = " + uri + " position = " + position);
                                    Context context = previewImage.getContext();
                                    // Skips the event when the view has no context.
                                    if (context == null) {
                                        return;
                                    }
                                    log.Logger2.debug(TAG, "send load succ event position = " + position);
                                    EventBus.getInstance().post(new ImagePositionEvent(position));
                                }
                            })
                            .setOldController(previewImage.getController())
                            .build();
            previewImage.setController(controller);
        }
    }

}
