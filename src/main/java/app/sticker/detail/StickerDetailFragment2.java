/*
 * Drives a sticker detail page: a preview image with an AI-crop overlay, a main download/add
 * button, an operation bar, tags, a connect banner and a two-column list of related stickers under
 * a header view. A presenter of type StickerDetailPtr loads the data and calls back through the
 * StickerDetailView methods, and most callbacks hop to the UI thread before touching views. Button
 * taps go through a RewardedAdGate and often through a cached "sac1" ad before the real download
 * or add action runs. Download progress is shown in a SimulateDialog that is created lazily, and
 * every later use checks it for null. Event-bus subscriptions, ad listeners and fragment lifecycle
 * callbacks are registered in onViewCreated or onResume and released in onPause or onDestroy.
 */
package app.sticker.detail;

import androidx.core.view.WindowInsetsCompat;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import io.reactivex.disposables.CompositeDisposable;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.internal.FlowLayout;
import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.uc.UserCenter;
import com.calrolin.uikit.widget.loading.LoadingView;
import com.calrolin.uikit.widget.loading.LoadingWithTitleFragment;
import com.calrolin.uikit.widget.loading.LoadingWithTitleStyle;
import com.bratelio.serverAnalysis.Item;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.feed.HeaderFooterAdapter;
import com.bratelio.sticker.http.AiTagStore;
import com.bratelio.sticker.http.TagViewReporter;
import com.bratelio.sticker.moudle.detail.SimpleSticker;
import com.bratelio.sticker.moudle.detail.StickerActionDialog;
import com.bratelio.sticker.moudle.detail.StickerDetailSheet;
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess;
import com.bratelio.sticker.moudle.maker.anim.StickerGalleryActivity;
import com.bratelio.sticker.moudle.maker.result.save.to.pack.SaveToPackActivity;
import com.bratelio.sticker.moudle.stickers.detail.StickerDetailStyle1Activity;
import com.bratelio.sticker.moudle.stickers.detail.StickerOperationBarView;
import com.bratelio.sticker.moudle.tag.ui.sticker.TagStickerActivity;
import com.bratelio.sticker.opener.OpenStickerDetailParams;
import com.bratelio.sticker.pojo.MixSticker;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.pojo.VirtualSticker;
import com.bratelio.sticker.pojo.DalveRo;
import com.bratelio.sticker.utils.ActivityUtils;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.DateUtils;
import com.bratelio.sticker.utils.ImageLoadUtils;
import com.bratelio.sticker.utils.OnlineStickerConverter;
import com.bratelio.sticker.utils.SafHelper;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ToastUtils;
import com.bratelio.sticker.widgets.ConnectWABanner;
import com.bratelio.sticker.widgets.CustomTitleBar;
import com.bratelio.sticker.widgets.SafeStaggeredGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import ads.listener.AdListener2;
import ads.manager.AdManager;
import ads.manager.AdPlacement;
import ads.model.AdInfo;
import ads.model.AdWrapper;
import ads.reward.GateSource;
import ads.reward.RewardedAdGate;
import app.ads2.AdConfig2;
import ads2.AdLoadException;
import app.ads2.AdRenderer;
import events.EventParams;
import events.EventParamsBuilder;
import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;
import related.RelatedScroller;
import app.base.ContentOpener;
import app.collection.data.StickerManager;
import app.config2.ExperimentFlag;
import app.config2.RemoteConfigLoader;
import core.AppContext;
import app.dialog.DownloadTipsDialog;
import app.dialog2.MessageDialog;
import app.dialogs2.FeedAdHelper;
import app.diversion.GooglePlayHelper;
import app.event.EventBus;
import app.event.MsgEvent;
import app.event.NoOpSubscriber;
import app.config2.FlagHelper;
import app.flavor.AppFlavor;
import app.lifecycle.StickerConstants;
import app.sylatia.GuideManager;
import ui.spotlight.SpotlightListener;
import app.ralrelin.RalreLinManager;
import app.pack.share.ShareToFriendDialog;
import app.permission.PermissionRequester;
import app.permission.PermissionResult;
import app.permission.PermissionType;
import app.push.PushSource;
import app.ads.SearchAdListener;
import app.report.ItemClickReporter;
import sticker.wrapper.StickerWrapper;
import app.reward.RewardDialog;
import app.saf.StickerDocHelper;
import app.share.ShareArea;
import share.ShareCollectData;
import share.SharePageUiConfig;
import share.ShareToFriendPageData;
import app.function.ShareSourceType;
import app.spread.CounterHolder;
import app.spread.SpreadHelper;
import app.sticker.cloud.CloudStorageManager;
import app.sticker.cloud.GlobalSettingsHelper;
import app.sticker.cloud.StickerHelper;
import app.sticker.detail2.DownloadParams;
import app.sticker.detail2.StickerDetailPtr;
import app.sticker.detail2.StickerDetailPtrImpl;
import app.sticker.detail2.StickerDetailView;
import app.sticker.item.BaseStickerItem;
import app.sticker.item.OnlineStickerItem;
import app.sticker.item.ShareItem;
import app.sticker.item.WhatsAppStickerItem;
import app.sticker4.StickerAddStatus;
import app.sticker2.AdShowLimit;
import app.sticker2.DownloadCountHelper;
import app.sticker2.GifProvider;
import com.bratelio.sticker.pack.StickerPackLoader;
import app.sticker2.PackInstallChecker;
import app.permission.PermissionUtils;
import app.sticker2.LocalStickerHelper;
import app.sticker2.SimulateDialog;
import app.dialog.FindDownloadDialog;
import app.sticker2.TelegramHelper;
import app.sticker2.WaFolderHelper;
import app.sticker2.WhatsAppHelper;
import app.sticker2.WhatsAppStickerFolder;
import app.sticker5.StickerMapper;
import app.storage.PreferenceStore;
import titlebar.TitleBar;
import app.dalvero.WAScanner;
import feed.items.FeedItem;
import log.Logger;
import mvp.BaseMvpFragment;
import sticker.list.StickerBaseAdapter;
import ui.sendshare.SendShareDialog;

public class StickerDetailFragment2 extends BaseMvpFragment<StickerDetailPtr> implements StickerDetailView {

    /**
     * Log tag used by every Logger call in this class.
     */
    private static final String TAG = "SDFra";
    private ConnectWABanner connectBanner;
    private TextView createTimeView;
    private FrameLayout bannerContainer;
    private FrameLayout saveToPackContainer;
    private StickerOperationBarView operationBar;
    private SimulateDialog simulateDialog;
    /**
     * Set once by registerFragmentListener and cleared by removeFragmentListener, so a second
     * registration on the child fragment manager is skipped.
     */
    private FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks;
    /**
     * Copied into the SimulateDialog when it is created. Nothing in the shown code assigns it, so
     * it stays null unless set elsewhere.
     */
    private String primaryText;
    /**
     * Set to the same URI as stickerUri in notifyStickerDelegate and turned into a string for the
     * share-to-friend page.
     */
    private Uri shareUri;
    /**
     * Last preview URI from the presenter; showShareDialog uses it to find the cached image file
     * for the share sheet.
     */
    private Uri stickerUri;
    private String pushStyle;
    private String pushLabel;
    private String pushSource;
    /**
     * Action parked while a "sac1" ad is on screen; sacLoadListener takes it and runs it once the
     * ad finishes.
     */
    private Runnable pendingAction;
    private RalreLinManager ralreLinManager;
    /**
     * Parcelable launch parameters from the "openParams" argument; the source of push style, push
     * label, external source and search type for analytics.
     */
    private OpenStickerDetailParams openParams;
    private RecyclerView recyclerView;
    /**
     * Created in onViewCreated with the view lifecycle owner. It stays null before that, and
     * runWithRewardGate then runs actions directly.
     */
    private RewardedAdGate rewardGate;
    /**
     * Also set as the header/footer adapter. Its item list holds ShareItem, OnlineStickerItem,
     * WhatsAppStickerItem and feed ad entries side by side.
     */
    private StickerBaseAdapter adapter;
    private SimpleDraweeView previewImage;
    private ImageView tgIcon;
    private View headerView;
    private LoadingView loadingView;
    private FlowLayout tagLayout;
    /**
     * Holds the event-bus subscription made in onResume; disposed in onPause, and again at the
     * start of each subscribeEvents call.
     */
    private CompositeDisposable detailDisposables;
    private View aiCropView;
    /**
     * Holds the event-bus subscription for dialog results and install results. It is made once in
     * onViewCreated and released in onDestroy.
     */
    private CompositeDisposable connectDisposables;
    private SimpleDraweeView aiCropImage;
    private LottieAnimationView aiCropAnimation;
    private View shadowView;
    /**
     * Current listener on the main button. It is compared by identity against the final listener
     * fields to learn which mode the button is in, so it must only ever hold one of those fields.
     */
    private View.OnClickListener leftButtonClick;
    private View aiCloseView;
    private View actionBar;
    private CardView leftButtonCard;
    private TextView leftButtonText;
    private ViewGroup adContainer;
    private FrameLayout adFrame;
    private View waTipView;
    /**
     * Status shown on the main button in the simple style. It resets to NONE whenever
     * notifyStickerDelegate sees a different sticker id.
     */
    private StickerAddStatus statusState = StickerAddStatus.NONE;
    /**
     * The presenter is paused from onFirstAdded and resumed from onEmpty, so playback follows what
     * the tracker reports about the dialogs and child fragments it tracks.
     */
    private final FragmentTracker fragmentTracker = new FragmentTracker(new FragmentTracker.IdleListener() {
        @Override
        public void onEmpty() {
            getPresenter().resume();
        }

        @Override
        public void onFirstAdded() {
            getPresenter().pause();
        }
    });
    /**
     * Set by renderFullAd once an interstitial has been shown.
     */
    private boolean adRendered = false;
    /**
     * Holds the last sticker id from the presenter. notifyStickerDelegate compares against it to
     * detect a sticker change before overwriting it.
     */
    private String tertiaryText = null;
    /**
     * Short id shown in the download dialog; kept here so a dialog created later can receive it.
     */
    private String secondaryText = null;
    /**
     * Watermarked local copy made on an IO thread by loadCachedFile and passed to the download
     * dialog and the share-to-friend page.
     */
    private File stickerFile = null;
    private boolean isVirtualSticker = false;
    private boolean isMixSticker = false;
    private boolean isMineLocal = false;
    private boolean isMemeSource = false;
    /**
     * Saved state of the sticker. It is posted from background-safe code, and onViewCreated
     * observes it to update the operation bar.
     */
    private MutableLiveData<Boolean> downloadLiveData = new MutableLiveData<>();
    /**
     * Bookmark state, posted by toggleBookmark and updateOperationBar and observed to toggle the
     * favor button.
     */
    private MutableLiveData<Boolean> bookmarkLiveData = new MutableLiveData<>();
    /**
     * Ids handed to the share sheet through setSelectedIds. "EDIT", "COLLECT" and "SF" are added
     * when the matching operation-bar buttons are hidden.
     */
    private final HashSet<String> sharedTags = new HashSet<>();
    /**
     * Zero until updateAICropImage runs. It is then set to 1 or 2, which stops
     * updateAiCropStatus(true) from restarting the scan animation.
     */
    private final CounterHolder aiCropCounter = new CounterHolder();
    private final AdListener2 sacLoadListener = new AdListener2() {
        @Override
        public void onAdEvent(AdWrapper ad, int type, Map map) {
            // 9: the sac ad has finished, run the action it was shown for
            if (type == 9) {
                // Unregistered before running the action, so a later ad event cannot fire it a
                // second time.
                AdManager.getInstance().unregisterLoadListener(this);
                // The field is cleared before the action runs, so each parked action runs at most
                // once even if the action itself parks a new one.
                Runnable action = pendingAction;
                pendingAction = null;
                if (action != null) {
                    action.run();
                }
            }
        }
    };
    /**
     * Set just before the document-access request starts; runConnectAction runs it after the
     * activity result arrives and then clears it.
     */
    private Runnable pendingConnectAction = null;
    /**
     * TRUE after related items are inserted and FALSE after a related failure. The observer from
     * onResume only acts on FALSE, setting the footer status to 4.
     */
    private final MutableLiveData<Boolean> relatedLoaded = new MutableLiveData<>();
    private String fulldataImageUrl = null;
    private boolean previewLoaded = false;
    private boolean flagEnabled = false;
    /**
     * Sum of vertical scroll deltas since the list was created, used to slide the AI-crop overlay
     * up with the header.
     */
    private int totalDy = 0;
    /**
     * Atomic flag set when the user closes the AI-crop overlay. Once set, both updateAICropImage
     * and showAiCrop stop showing it.
     */
    private final AtomicBoolean aiCropClosed = new AtomicBoolean(false);
    private final StickerBaseAdapter.ItemActionListener itemActionListener = new StickerBaseAdapter.ItemActionListener() {
        private boolean onMenuItemClick(BaseStickerItem item, MenuItem menuItem) {
            // Only this one menu id triggers a report; every click still returns true, marking the
            // click as handled.
            if (menuItem.getItemId() == 2131361894) {
                reportItem(item);
            }
            return true;
        }

        @Override
        public void onPrimaryAction(View view, BaseStickerItem item) {
            PopupMenu popupMenu = ActivityUtils.createPopupMenu(view.getContext(), view, 2131623940);
            // createPopupMenu may return null, for example without a usable context; then nothing
            // is tracked.
            if (popupMenu == null) {
                return;
            }
            Analytics.trackMap("StickerDetail_Item_Menu_Click", EventParamsBuilder.create().put("lang", String.valueOf(RemoteConfigLoader.getInstance().getLang())).build());
            popupMenu.setOnMenuItemClickListener(menuItem -> onMenuItemClick(item, menuItem));
        }

        @Override
        public void onSecondaryAction(View view, BaseStickerItem item) {
            // The item's position in the adapter is sent as "index"; the push fields are added
            // only when they are non-empty.
            AnalyticsParams params = AnalyticsParams.of("index", String.valueOf(adapter.indexOfItem(item)));
            String style = openParams != null ? openParams.resolvePushStyle() : null;
            if (!TextUtils.isEmpty(style)) {
                params.put("push_style", style);
            }
            String label = openParams != null ? openParams.getPushParentLabel() : null;
            if (!TextUtils.isEmpty(label)) {
                params.put("push_label", label);
            }
            String source = getPushSource();
            if (!TextUtils.isEmpty(source)) {
                params.put("push_source", source);
            }
            if (item.getData() instanceof OnlineSticker) {
                String strategy = ((OnlineSticker) item.getData()).getStrategy();
                if (!TextUtils.isEmpty(strategy)) {
                    params.put("strategy", strategy);
                }
            }
            Analytics.trackParams("StickerDetail_Item_Click", params);
            // Local DalveRo items open by file path with the "local_list" portal and -1 for both
            // the HD and anim values.
            if (item.getData() instanceof DalveRo) {
                ContentOpener.openStickerDetail(getActivity(), ((DalveRo) item.getData()).getPath(), null, null, false, "local_list", null,
                        -1, -1, null, null);
                return;
            }
            if (item.getData() instanceof OnlineSticker) {
                OnlineSticker sticker = (OnlineSticker) item.getData();
                // The view item is stored in the sticker extras under a fixed key. When present it
                // is reported as clicked and passed on, so the next page keeps the same tracking
                // item.
                Object extra = sticker.getExtras().getObjectExtra("ONLINE_STICKER_EXTRA_VIEW_ITEM_KEY");
                Item viewItem = extra instanceof Item ? (Item) extra : null;
                if (viewItem != null) {
                    ItemClickReporter.INSTANCE.addItem(viewItem);
                }
                ContentOpener.openStickerDetail(getActivity(), sticker.getId(), null, null, false, "relateds", null,
                        sticker.getIsHD(), sticker.getAnim(), null,
                        new OpenStickerDetailParams(null, null, -1, sticker.getStrategy(), viewItem));
            }
        }
    };
    private boolean guideNotShown = true;
    /**
     * Computed once when the fragment is built. When the send config is non-empty,
     * updateDownloadIcon leaves the button icon alone.
     */
    private final boolean sendQueueEnabled = !StringUtils.isEmpty(RemoteConfigLoader.getInstance().getSendConfig());
    /**
     * Also fixed at construction. When true, and the sticker is not the user's own, the main
     * button becomes a Send button.
     */
    private final boolean hasSendItems = !CollectionUtils.isEmpty(ShareArea.Companion.getItemsForKey("sd_send_queue"));
    /**
     * Makes "StickerDetail_Edit_Show" fire once per fragment, the first time the edit button is
     * made visible.
     */
    private boolean editShowPending = true;
    /**
     * One-shot guard so showAiCrop builds the overlay only once, even if the presenter reports
     * several crop URIs.
     */
    private boolean aiCropRequested = false;
    private final View.OnClickListener sendClick;
    private final View.OnClickListener downloadClick;
    private final AdListener2 sdhrAdListener;
    private final View.OnClickListener downloadWithWaterClick;
    private LoadingWithTitleFragment noWaterLoading;
    private final StickerBaseAdapter.MediaListener mediaListener;
    private final View.OnClickListener editClick;
    private final View.OnClickListener editTextClick;
    private final View.OnClickListener peltaRexClick;
    private final View.OnClickListener peltaRexDownloadClick;
    private final View.OnClickListener downloadDefaultClick;
    private final View.OnClickListener downloadOnlyClick;
    private final View.OnClickListener spreadClick;
    /**
     * Vertical position of the AI-crop overlay, computed in setupPageOffset; the scroll listener
     * also uses it as the upper bound for sliding it.
     */
    private int headerOffset;

    public StickerDetailFragment2() {
        // Each method reference is evaluated once and stored, because the button mode checks
        // compare listeners with ==, and a fresh method reference would never be equal.
        sendClick = this::onSendClick;
        downloadClick = this::onDownloadClick;
        sdhrAdListener = new AdListener2() {
            @Override
            public void onAdLoaded(AdInfo info, AdWrapper ad, boolean fromCache) {
                AdListener2.super.onAdLoaded(info, ad, fromCache);
                // Loads served from cache are ignored here. Only a fresh network load dismisses
                // the spinner and shows the rewarded ad.
                if (fromCache) {
                    return;
                }
                Logger.d(TAG, "ad sdhr load success");
                dismissNoWaterLoading();
                AdRenderer.render(getActivity(), ad, AdPlacement.getRewardPlacement());
            }

            @Override
            public void onAdEvent(AdWrapper ad, int type, Map map) {
                AdListener2.super.onAdEvent(ad, type, map);
                Logger.d(TAG, "ad sdhr load event = " + type);
                if (type == 1) {
                    Logger.d(TAG, "ad sdhr load TYPE_AD_REWARDED_COMPLETE");
                    dismissNoWaterLoading();
                    unlockReward();
                    Analytics.track("StickerDetail_Reward_Succ");
                    return;
                }
                if (type == 2) {
                    Logger.d(TAG, "ad sdhr load TYPE_AD_REWARDED_STOP");
                    dismissNoWaterLoading();
                    ToastUtils.show(AppContext.get(), 2131887529);
                    // The failure code comes from the event map when it has a "code" key,
                    // otherwise 0, so the event is named for example "failed_0".
                    Object code = map != null && map.containsKey("code") ? map.get("code") : Integer.valueOf(0);
                    Analytics.trackMap("StickerDetail_Reward_Failed", EventParamsBuilder.create().put("reason", "failed_" + code).build());
                    return;
                }
                if (type == 6) {
                    Logger.d(TAG, "ad sdhr load TYPE_AD_REWARDED_CLOSE");
                    // When the rewarded ad closes, the watermark-free download starts only if the
                    // reward was actually granted.
                    if (isWatermarkUnlocked()) {
                        startDownload(true);
                    }
                    // Unregistering on close ends this listener's work for one ad cycle;
                    // downloadWithoutWatermark registers it again next time.
                    AdManager.getInstance().unregisterLoadListener(this);
                }
            }

            @Override
            public void onAdLoadFailed(AdInfo info, boolean fromCache, AdLoadException e) {
                AdListener2.super.onAdLoadFailed(info, fromCache, e);
                if (fromCache) {
                    return;
                }
                dismissNoWaterLoading();
                ToastUtils.show(getContext(), 2131886604);
                // A failed load also unregisters the listener, so a later cached load does not
                // reach a page that has given up.
                AdManager.getInstance().unregisterLoadListener(this);
                Logger.d(TAG, "ad sdhr load onAdLoadFailed");
            }
        };
        downloadWithWaterClick = this::onDownloadWithWaterClick;
        // One loading fragment instance is reused for every watermark-free attempt;
        // showNoWaterLoading removes it first if it is still attached.
        noWaterLoading = LoadingWithTitleFragment.newInstance(LoadingWithTitleStyle.STYLE_WHILE);
        mediaListener = new StickerBaseAdapter.MediaListener() {
            @Override
            public void onMediaSelected(Uri uri) {
                reportUri(uri);
            }

            @Override
            public void onMediaRemoved(Uri uri) {
                // Opening the removed media copies the document into the cache on an IO thread
                // before the detail page starts.
                openLocalStickerAsync(uri);
            }
        };
        editClick = this::onEditClick;
        editTextClick = this::onEditTextClick;
        peltaRexClick = this::onPeltaRexClick;
        peltaRexDownloadClick = this::onPeltaRexDownloadClick;
        downloadDefaultClick = this::onDownloadDefaultClick;
        downloadOnlyClick = this::onDownloadOnlyClick;
        spreadClick = this::onSpreadClick;
        headerOffset = 0;
    }

    private OnlineSticker getCurrentSticker() {
        // Only the concrete presenter exposes the OnlineSticker. With any other presenter this
        // returns null, and callers then treat the page as having no online sticker.
        if (getPresenter() instanceof StickerDetailPtrImpl) {
            return ((StickerDetailPtrImpl) getPresenter()).getOnlineSticker();
        }
        return null;
    }

    private void onDownloadClick(View view) {
        // isFastClick drops repeated taps on the same view that come too close together.
        if (ActivityUtils.isFastClick(view)) {
            return;
        }
        DownloadCountHelper.INSTANCE.recordIntent(DownloadCountHelper.IntentPageType.SD);
        if (getPresenter().isFromNotification()) {
            Analytics.track("Noti_Sticker_Detail_Dld");
        }
        EventParams params = new EventParams();
        if (!TextUtils.isEmpty(pushStyle)) {
            params.put("push_style", pushStyle);
        }
        if (!TextUtils.isEmpty(pushLabel)) {
            params.put("push_label", pushLabel);
        }
        params.put("isAnim", String.valueOf(getAnimFlag()));
        addAnalyticsParams(params);
        params.withPortal(getPortal());
        String from = getAnalyticsFrom();
        if (!TextUtils.isEmpty(from)) {
            params.put("from", from);
        }
        Analytics.trackMap("StickerDetail_Download_Click", params);
        // The gate may take over (for example to show a rewarded ad) and run downloadOrShowTips
        // later. Otherwise the action runs at once.
        runWithRewardGate(RewardedAdGate.RewardAction.DOWNLOAD, this::downloadOrShowTips);
    }

    private Unit onDownloadDialogDismiss() {
        // The dialog is saved locally first, because onDownloadDialogDone sets simulateDialog to
        // null and its operate type is needed afterwards.
        SimulateDialog dialog = simulateDialog;
        onDownloadDialogDone();
        // Download-type dialogs report "FwDown_succ" when the watermark is unlocked, else
        // "Down_succ"; any other type, or no dialog, reports "Add_succ".
        String portal = dialog != null && dialog.getOperateType() == SimulateDialog.OperateType.DOWNLOAD
                ? isWatermarkUnlocked() ? "FwDown_succ" : "Down_succ" : "Add_succ";
        HashMap<String, String> map = new HashMap<>();
        map.put("portal", portal);
        Analytics.trackMap("StickerDetail_Dlg_Show", map);
        simulateDialog = null;
        return Unit.INSTANCE;
    }

    private void updateConnectBannerState(boolean connected, boolean userAction) {
        if (connected) {
            // A connected result enables local sticker and pack settings and broadcasts event
            // 200004 before hiding the banner. Only a user-started check also records the
            // connection and refreshes the folder.
            GlobalSettingsHelper.enableStickerAndPackLocal();
            EventBus.getInstance().post(new MsgEvent(200004, ""));
            connectBanner.setVisibility(View.GONE);
            if (userAction) {
                WaFolderHelper.markConnected("StickerDetail");
                WaFolderHelper.refresh();
                Analytics.track("StickerDetail_Connect_EXP_Success");
            }
            return;
        }
        connectBanner.setVisibility(View.VISIBLE);
        connectBanner.showConnectButton();
    }

    private String getPortal() {
        String portal = "";
        // getStringExtra can fail when the fragment is detached, so any exception leaves the
        // portal empty and it falls back to "default".
        try {
            portal = requireActivity().getIntent().getStringExtra("portal");
        } catch (Exception e) {
        }
        String value = TextUtils.isEmpty(portal) ? "default" : portal;
        // Virtual stickers always report the GIF provider name, whatever the intent carried. For
        // example, a missing portal gives "default" for an online sticker.
        return isVirtualSticker ? GifProvider.getProviderName() : value;
    }

    private void downloadWithoutWatermark() {
        // Unless a reward is already running or the watermark is unlocked, a rewarded ad is loaded
        // first. The listener is unregistered before loading so it is never registered twice.
        if (!RewardedAdGate.isRewardingNow() && !isWatermarkUnlocked()) {
            Logger.d(TAG, "no water is lock!");
            showNoWaterLoading();
            AdInfo info = AdConfig2.getAdInfo(AdPlacement.getRewardPlacement());
            AdManager.getInstance().unregisterLoadListener(sdhrAdListener);
            AdManager.getInstance().loadAdWithCallback(info, sdhrAdListener);
            // Safety timeout: after 5000 ms the spinner is removed even if no ad event arrived,
            // provided the fragment is still attached.
            new Handler().postDelayed(() -> {
                if (isAdded()) {
                    dismissNoWaterLoading();
                }
            }, 5000L);
        } else {
            Logger.d(TAG, "no water is unlock!");
            startDownload(true);
        }
        // The click is logged as "Fwdown" in both branches, whether an ad was needed or not.
        logDownloadClick(true);
    }

    private void guardWithRewardAd(boolean hdOnly, Runnable action) {
        // The action runs directly when a reward is already in progress or no "sac1" ad could be
        // shown; otherwise sacLoadListener runs it after the ad.
        if (!RewardedAdGate.isRewardingNow() && tryRewardAd(hdOnly, action)) {
            return;
        }
        action.run();
    }

    private HashMap<String, String> buildAnalyticsParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("portal", "StickerDetail");
        String source = getPushSource();
        if (!TextUtils.isEmpty(source)) {
            map.put("push_source", source);
        }
        return map;
    }

    private void onDownloadWithWaterClick(View view) {
        if (ActivityUtils.isFastClick(view)) {
            return;
        }
        DownloadCountHelper.INSTANCE.recordIntent(DownloadCountHelper.IntentPageType.SD);
        if (getPresenter().isFromNotification()) {
            Analytics.track("Noti_Sticker_Detail_Dld");
        }
        runWithRewardGate(RewardedAdGate.RewardAction.DOWNLOAD, this::downloadWithoutWatermark);
    }

    private void runWithRewardGate(RewardedAdGate.RewardAction action, Runnable next) {
        RewardedAdGate gate = rewardGate;
        // tryRunRewarded returning true means the gate took charge of running next; false means
        // the action runs right away.
        if (gate != null && gate.tryRunRewarded(action, next)) {
            return;
        }
        next.run();
    }

    private String getPushSource() {
        // An explicit push_source argument wins. Otherwise the openParams external source is
        // mapped, and with neither, null is returned and the callers skip the field.
        if (!TextUtils.isEmpty(pushSource)) {
            return pushSource;
        }
        OpenStickerDetailParams params = openParams;
        if (params == null) {
            return null;
        }
        return PushSource.mapSource(params.getExternalSource());
    }

    private void onEditClick(View view) {
        if (ActivityUtils.isFastClick(view)) {
            return;
        }
        Analytics.trackMap("StickerDetail_Edit_Click", EventParamsBuilder.forActivity(getActivity()).put("portal", getClassificationPortal()).build());
        getPresenter().makeFromSticker();
    }

    private void onRewardClick(RewardDialog dialog, View view) {
        getPresenter().loadRewardAd();
        dialog.dismiss();
        Analytics.track("StickerDetail_RewardDlg_Reward");
    }

    private void updateLeftButton(boolean isHd, boolean hasEdit) {
        updateLeftButtonState(isHd);
    }

    private String getSpreadInfoText() {
        // Returns "" when there is no online sticker or it has no spread info, so the analytics
        // portal is never null.
        if (getCurrentSticker() == null) {
            return "";
        }
        if (getCurrentSticker().getSdSpreadInfo() == null) {
            return "";
        }
        return getCurrentSticker().getSdSpreadInfo().getKey();
    }

    private void onEditTextClick(View view) {
        if (ActivityUtils.isFastClick(view)) {
            return;
        }
        Analytics.trackMap("StickerDetail_Edit_Click", new EventParams().withPortal("text"));
        // The sticker's text field, possibly null, is passed to the text maker with the "DIY"
        // source.
        String textField = getCurrentSticker() != null ? getCurrentSticker().getTextField() : null;
        ToolsMakerProcess.create().openTextMaker(getContext(), textField, "DIY");
    }

    private Unit onTipsStillClick() {
        // Reached from the download-tips dialog when the user chooses to go on; it starts the
        // plain download, with watermark.
        startDownload(false);
        return Unit.INSTANCE;
    }

    private void updateLeftButtonState(boolean isHd) {
        OnlineSticker sticker = getCurrentSticker();
        // Decides the main button's listener, text and icon. An id of -1 means "leave unchanged",
        // so the Send branch and the plain download branches keep the current icon.
        Logger.d(TAG, "setLeftBtn: " + hasSendItems + "  " + sticker);
        int textId;
        int iconId;
        // Send mode needs send-queue items, a loaded online sticker and a sticker that is not the
        // user's own.
        if (hasSendItems && sticker != null && !getPresenter().isOwnSticker()) {
            leftButtonClick = sendClick;
            textId = 2131887601;
            iconId = -1;
        } else {
            // With WA-to-download off, HD stickers get peltaRexDownloadClick and others get
            // peltaRexClick. With it on, HD gets downloadOnlyClick and others
            // downloadDefaultClick. For example, WA-to-download off and isHd true gives the
            // peltaRex download mode.
            boolean downloadOnly = WhatsAppHelper.isWaToDownloadEnabled(Boolean.FALSE);
            iconId = 2131232390;
            if (!downloadOnly && isHd) {
                leftButtonClick = peltaRexDownloadClick;
                textId = 2131886188;
            } else if (!WhatsAppHelper.isWaToDownloadEnabled(Boolean.FALSE)) {
                leftButtonClick = peltaRexClick;
                textId = 2131886187;
            } else {
                if (isHd) {
                    leftButtonClick = downloadOnlyClick;
                    textId = 2131886179;
                } else {
                    leftButtonClick = downloadDefaultClick;
                    textId = 2131886178;
                }
                iconId = -1;
            }
        }
        if (-1 != textId) {
            // In the simple-style experiment, once a download status is known the peltaRex modes
            // show the status text instead of the fixed label.
            if (ExperimentFlag.SD_SIMPLE_STYLE.isEnabled() && statusState != StickerAddStatus.NONE && isSimpleStyleButton()) {
                showSimpleStyleText();
            } else {
                leftButtonText.setText(textId);
            }
        }
        if (-1 != iconId) {
            leftButtonText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(requireContext(), iconId), null,
                    null, null);
        }
        leftButtonCard.setOnClickListener(leftButtonClick);
        RewardedAdGate gate = rewardGate;
        if (gate != null) {
            // The gate re-applies its visibility rules, because they depend on which listener the
            // button now has.
            gate.updateStatusUi();
        }
    }

    private String getAnalyticsType() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        return activity.getIntent().getStringExtra("analytics_type");
    }

    private void startAddToWa() {
        // Starts the add flow without download params and then marks the dialog as ADD_WA, so the
        // dismiss and see-more analytics report "Add_succ".
        getPresenter().download(false, null);
        SimulateDialog dialog = simulateDialog;
        if (dialog != null) {
            dialog.setOperateType(SimulateDialog.OperateType.ADD_WA);
        }
    }

    private boolean hasPendingDownload() {
        // A download counts as pending when the tracker still holds tags or the download dialog is
        // on screen; onResume then leaves the presenter and the list alone.
        if (!fragmentTracker.hasTrackedTags()) {
            SimulateDialog dialog = simulateDialog;
            if (dialog == null || !dialog.isShowing()) {
                return false;
            }
        }
        return true;
    }

    private Unit onShareFriendDownload() {
        // The click is passed a null view, so the fast-click check inside gets no view to compare.
        downloadWithWaterClick.onClick(null);
        return Unit.INSTANCE;
    }

    private void showShareDialog(boolean isSend) {
        // Only the share variant, with a loaded sticker, tells the presenter the share sheet was
        // shown.
        if (!isSend && getCurrentSticker() != null) {
            getPresenter().onShareShown();
        }
        String stickerId = getCurrentSticker() != null ? getCurrentSticker().getId() : "";
        SendShareDialog dialog;
        if (isSend) {
            dialog = SendShareDialog.Factory.newSendInstance(ShareArea.ShareType.SD_SEND, ShareSourceType.ShareFunction.SD_FUNCTION, "sdd1");
        } else {
            dialog = SendShareDialog.Factory.newShareInstance(ShareArea.ShareType.SD_SHARE, ShareSourceType.ShareFunction.SD_FUNCTION, stickerId,
                    getPresenter().getShortId(), getPresenter().getShareUrl(), "ssd1");
        }
        // The selected ids let the sheet hide entries for features already hidden on this page,
        // such as EDIT or COLLECT.
        dialog.setSelectedIds(sharedTags);
        dialog.setOnDownloadClick(this::onShareDownloadClick);
        dialog.setOnMoreClick(this::onShareMoreClick);
        dialog.setOnOpenClick(this::onShareOpenClick);
        dialog.setOnBookmarkClick(this::onShareBookmarkClick);
        dialog.setOnEditClick(this::onShareEditClick);
        dialog.setOnCopyLinkClick(this::onShareCopyLinkClick);
        dialog.setOnCopyIdClick(this::onShareCopyIdClick);
        dialog.setOnSaveToClick(this::onShareSaveToClick);
        dialog.setOnSaveToPackClick(this::onShareSaveToPackClick);
        Uri uri = stickerUri;
        if (uri != null) {
            dialog.setStickerUri(uri);
            // The share sheet gets the cached image file for the preview URI, looked up by its
            // string form.
            dialog.setStickerFile(ImageLoadUtils.getCachedFile(stickerUri.toString()));
        }
        dialog.show(getChildFragmentManager(), null);
    }

    private void hideExtraTip() {
    }

    private boolean isDerivativeEnabled() {
        // The connect experiment path is used when either of the two remote connect flags is on.
        return RemoteConfigLoader.getInstance().isConnectExpEnabled() || RemoteConfigLoader.getInstance().isConnectExp2Enabled();
    }

    private void dismissProgress() {
        // Removes the progress fragment added by showProgress under the same "showProgress" tag;
        // committing with state loss avoids a crash when state is already saved.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("showProgress");
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    private void showPeltaRexGuide(boolean fromAd) {
        // The guide needs the Style1 activity's content container as its root; in any other host
        // activity it is skipped.
        ViewGroup root = getActivity() instanceof StickerDetailStyle1Activity
                ? ((StickerDetailStyle1Activity) getActivity()).getContentContainer() : null;
        if (root != null && leftButtonCard != null && getActivity() != null) {
            GuideManager.INSTANCE.showLegacyDownloadGuide(getActivity(), leftButtonCard, root, true, fromAd, new SpotlightListener() {
                @Override
                public void onStart() {
                    // The spotlight start and end set previewLoaded, so isPageLoaded is true only
                    // while this guide is running.
                    setPreviewLoaded(true);
                }

                @Override
                public void onEnd() {
                    setPreviewLoaded(false);
                }
            });
        }
    }

    private void initViews() {
        previewImage = headerView.findViewById(2131363756);
        addTgIcon();
        tagLayout = headerView.findViewById(2131363835);
        // The preview only records a click event; fast repeat taps are dropped first.
        previewImage.setOnClickListener(view -> {
            if (ActivityUtils.isFastClick(view)) {
                return;
            }
            Analytics.track("StickerDetail_Preview_Click");
        });
        loadingView = headerView.findViewById(2131362581);
        loadingView.setIndicatorColor(getResources().getColor(2131099815));
        // The spinner stays up until the preview image is set or the presenter reports loading
        // finished.
        loadingView.show();
        actionBar = headerView.findViewById(2131363267);
        leftButtonCard = headerView.findViewById(2131362374);
        leftButtonText = headerView.findViewById(2131362384);
        waTipView = headerView.findViewById(2131364118);
        headerView.findViewById(2131363949).setOnClickListener(this::onWaTipClick);
        connectBanner = headerView.findViewById(2131362238);
        createTimeView = headerView.findViewById(2131362302);
        operationBar = headerView.findViewById(2131363270);
        // Views must be bound before setupRelatedList and loadSticker, because presenter callbacks
        // start writing into them right away.
        applySimpleStyle();
        setupRelatedList();
        getPresenter().loadSticker(false);
    }

    private void loadStickerUri(Uri uri, String stickerId) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
        Logger.d(TAG, "notify sticker uri = " + uri);
        // Autoplay of animated stickers follows a remote flag. setOldController lets Fresco reuse
        // the previous controller when the preview changes.
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                .setAutoPlayAnimations(RemoteConfigLoader.getInstance().isAutoPlayAnim()).setControllerListener(new BaseControllerListener<ImageInfo>() {
            private void notifyPreviewShown() {
                // Preparing the share URI is skipped when the page has been destroyed during the
                // 2-second delay.
                if (ActivityUtils.isDestroyed(getContext())) {
                    return;
                }
                getPresenter().prepareShareUri();
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
                onImageSet(id, info, animatable);
            }

            public void onImageSet(String id, ImageInfo info, Animatable animatable) {
                Logger.d(TAG, "preview load uri = " + uri.toString());
                // A detached fragment has no context, and the rest touches views, so it stops
                // here.
                if (getContext() == null) {
                    return;
                }
                loadingView.hide();
                // A null id comes from preloadFulldata; then no cached file is made and only the
                // image is shown.
                if (stickerId != null) {
                    loadStickerFileAsync(uri.toString(), stickerId);
                }
                // Starts the scan animation, unless the AI-crop result already arrived and set the
                // counter to a non-zero value.
                updateAiCropStatus(true);
                ThreadUtils.runDelayed(this::notifyPreviewShown, 2000L);
            }
        }).setOldController(previewImage.getController()).build();
        previewImage.setController(controller);
    }

    private void showAiCrop(Uri uri) {
        // Runs at most once and never after the user closed the overlay.
        if (aiCropRequested || aiCropClosed.get()) {
            return;
        }
        aiCropRequested = true;
        Analytics.track("StickerDetail_AICrop_Show");
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(requireContext().getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).build();
        // Both caches are disabled for the crop image, so each request loads it fresh instead of
        // reusing a cached bitmap.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).disableDiskCache().disableMemoryCache().build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).build();
        aiCropImage.setHierarchy(hierarchy);
        aiCropImage.setController(controller);
        aiCropView.setAlpha(0.0F);
        aiCropView.setVisibility(View.VISIBLE);
        // The overlay ignores taps while it fades in for 500 ms and is enabled only when the fade
        // ends on a live page.
        aiCropView.setEnabled(false);
        aiCropView.animate().alpha(1.0F).setDuration(500L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (ActivityUtils.isDestroyed(getContext())) {
                    return;
                }
                aiCropView.setEnabled(true);
            }
        }).start();
        // Two views in the overlay both start the maker from the crop URI and log the same event.
        aiCropView.findViewById(2131363892).setOnClickListener(view -> {
            Analytics.track("StickerDetail_AICrop_Click");
            getPresenter().makeFromUri(uri);
        });
        aiCropView.findViewById(2131362680).setOnClickListener(view -> {
            Analytics.track("StickerDetail_AICrop_Click");
            getPresenter().makeFromUri(uri);
        });
    }

    private void updateOperationBar() {
        if (operationBar == null) {
            return;
        }
        View header = headerView;
        View bar = header != null ? header.findViewById(2131363271) : null;
        // In the simple style the operation area is hidden by applySimpleStyle, and it must stay
        // hidden here too.
        if (bar != null && bar.getVisibility() == View.GONE) {
            return;
        }
        operationBar.setVisibility(View.VISIBLE);
        OnlineSticker sticker = getCurrentSticker();
        operationBar.setOnDownloadTap(this::onDownloadTap);
        operationBar.setOnEditTap(this::onEditTap);
        if (sticker != null) {
            // Saved state checks the same count value that onSaveToPackClick passes to
            // showStickerDialog; bookmark state checks count 1. Both are posted to LiveData and
            // set directly on the bar.
            boolean saved = StickerManager.getInstance().hasStickerWithCount(sticker.getId(), 2147483646);
            downloadLiveData.postValue(saved);
            boolean bookmarked = StickerManager.getInstance().hasStickerWithCount(sticker.getId(), 1);
            bookmarkLiveData.postValue(bookmarked);
            operationBar.setSaved(saved);
            operationBar.setFavorActivated(bookmarked);
            operationBar.setOnCollectionTap(this::onCollectionTap);
            operationBar.setOnFavorTap(() -> onFavorTap(sticker));
        } else {
            // Without an online sticker there is nothing to save or bookmark, so both buttons are
            // hidden.
            operationBar.binding.collectionButton.setVisibility(View.GONE);
            operationBar.binding.favorButton.setVisibility(View.GONE);
        }
        // A hidden favor button means the share sheet should not offer collect and "SF" either.
        if (operationBar.binding.favorButton.getVisibility() != View.VISIBLE) {
            sharedTags.add("COLLECT");
            sharedTags.add("SF");
        }
    }

    private void preloadSacAd() {
        AdInfo info = AdConfig2.getAdInfo("sac1");
        // Preloads only when the cache has no "sac1" ad, so tryRewardAd later has a cached ad to
        // show.
        if (AdManager.getInstance().loadAdFromCache(info, false) == null) {
            AdManager.getInstance().preloadAds(info);
        }
    }

    private void showExtraTip() {
    }

    private void setupRelatedList() {
        // Sets footer status 2 before the first related load, then refreshes the connect banner
        // with logging and a connect check.
        adapter.setFooterStatus(2);
        refreshConnectBanner(true, true);
    }

    private void onTagClick(String tag, View view) {
        Analytics.track("StickerDetail_Tag_Clicked");
        // The tag is passed as both the tag and its title, with "OnlineSticker" as the source
        // type.
        TagStickerActivity.start(getActivity(), tag, tag, "OnlineSticker");
    }

    private void notifyOperationAreaInternal(boolean visible, OnlineSticker sticker, long thumbUpCount, long favorCount, long createTime) {
        Logger.d(TAG,
                "notifyOperationArea: visible=" + visible + "; thumbup num=" + thumbUpCount + "; favor num=" + favorCount + "; createTime=" + createTime);
        // The operation area updates only for a live, attached page, and only when the presenter
        // says it is visible.
        if (!ActivityUtils.isDestroyed(getActivity()) && isAdded() && visible) {
            updateOperationBar();
            TextView view = createTimeView;
            if (view != null) {
                // The creation time is taken as epoch milliseconds by the Date constructor.
                view.setText(DateUtils.format(new Date(createTime)));
            }
        }
    }

    private void showDownloadDialog() {
        // When the first value of the sdd1 config is false, no dialog is made and simulateDialog
        // stays null; every caller checks for that.
        if (!AdConfig2.getSdd1Config().first) {
            return;
        }
        // If the tracker will not take the "download" tag, the presenter is paused here by hand,
        // and onDownloadDialogDone resumes it the same way.
        if (!fragmentTracker.isTrackable("download")) {
            getPresenter().pause();
        }
        simulateDialog = new SimulateDialog();
        simulateDialog.action(requireActivity(), StickerActionDialog.Type2.STICKER, StickerDetailSheet.DetailType.STICKER);
        simulateDialog.setDismissAction(this::onDownloadDialogDismiss);
        simulateDialog.setSecondaryAction(this::onDialogRetry);
        simulateDialog.setTertiaryAction(this::onDialogSeeMore);
        simulateDialog.setPrimaryAction(this::onDialogNext);
        Logger.d(TAG, "showDownloadDlg: " + getCurrentSticker() + " " + getPresenter().isOwnSticker());
        // Values gathered before the dialog existed are copied in now; later updates reach it
        // through the setters that check simulateDialog.
        simulateDialog.setResultFile(stickerFile);
        simulateDialog.setPrimaryText(primaryText);
        simulateDialog.setSecondaryText(secondaryText);
        simulateDialog.setTertiaryText(tertiaryText);
        simulateDialog.show(getChildFragmentManager());
        Analytics.track("StickerDetail_Dlg_Show_Download");
    }

    private void addTgIcon() {
        ConstraintLayout container = headerView.findViewById(2131363385);
        if (container == null) {
            return;
        }
        tgIcon = new ImageView(requireContext());
        tgIcon.setImageResource(2131231422);
        tgIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tgIcon.setContentDescription(getString(2131887735));
        tgIcon.setVisibility(View.GONE);
        tgIcon.setOnClickListener(view -> TelegramHelper.share(getActivity(), getCurrentSticker()));
        // A 32 dp square icon pinned by constraints to the top and end edges of the preview view.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(DisplayUtils.dp2px(32.0F),
                DisplayUtils.dp2px(32.0F));
        params.endToEnd = 2131363756;
        params.topToTop = 2131363756;
        container.addView(tgIcon, params);
    }

    /**
     * Local media URIs become ShareItems. With clear set, only the existing ShareItems are removed
     * first, so online related items stay.
     */
    private void updateRelatedList(List uris, boolean clear) {
        if (!ActivityUtils.isDestroyed(getActivity()) && isAdded()) {
            if (clear) {
                List<FeedItem> removeList = new ArrayList<>();
                for (FeedItem item : (List<FeedItem>) adapter.getItems()) {
                    if (item instanceof ShareItem) {
                        removeList.add(item);
                    }
                }
                adapter.removeItems(removeList);
            }
            List<FeedItem> items = new ArrayList<>();
            for (Uri uri : (List<Uri>) uris) {
                items.add(new ShareItem(uri));
            }
            // The items are passed as a fresh list copy.
            adapter.appendAll(new ArrayList<>(items));
        }
    }

    private void showRewardDialog() {
        RewardDialog dialog = new RewardDialog(getActivity());
        dialog.setOnCloseClick(view -> {
            Analytics.track("StickerDetail_RewardDlg_Close");
            dialog.dismiss();
        });
        dialog.setOnRewardClick(view -> onRewardClick(dialog, view));
        // Shown through the tracker under the "reward" tag, so the presenter pauses while it is up
        // if the tracker accepts the tag.
        showManagedDialog(dialog, "reward");
        Analytics.track("StickerDetail_RewardDlg_Show");
    }

    private void initRecyclerView(ViewGroup contentRoot) {
        saveToPackContainer = contentRoot.findViewById(2131362086);
        // The decor view's bottom padding follows the system-bar inset, so the list ends above the
        // navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(requireActivity().getWindow().getDecorView(), (view, insets) -> {
            view.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
            return insets;
        });
        recyclerView = contentRoot.findViewById(2131362335);
        // Two staggered columns; 1 is the vertical orientation constant of the staggered grid
        // manager.
        SafeStaggeredGridLayoutManager manager = new SafeStaggeredGridLayoutManager(2, 1);
        recyclerView.setLayoutManager(manager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                totalDy += dy;
                Logger.d(TAG, "totalDy : " + totalDy);
                // The overlay moves up with the scroll but stops after headerOffset pixels. For
                // example, with headerOffset 1736, a total scroll of 500 gives -500 and a scroll
                // of 3000 gives -1736.
                aiCropView.setTranslationY(-Math.min(headerOffset, totalDy));
            }
        });
        // The header is inflated against the list for its layout params but not attached; the
        // adapter shows it as the header.
        headerView = getLayoutInflater().inflate(2131559036, recyclerView, false);
        // The AI-crop overlay and its image and close views come from the fragment root, not the
        // header, so they float above the list.
        aiCropView = getView().findViewById(2131361964);
        aiCropImage = getView().findViewById(2131361969);
        aiCropAnimation = headerView.findViewById(2131361968);
        aiCloseView = getView().findViewById(2131361963);
        shadowView = headerView.findViewById(2131362718);
        // An empty listener makes the shadow view clickable, so taps on it are consumed instead of
        // reaching views behind it.
        shadowView.setOnClickListener(view -> {
        });
        View closeView = aiCloseView;
        if (closeView != null) {
            closeView.setOnClickListener(this::onAiCropCloseClick);
        }
        adContainer = headerView.findViewById(2131361908);
        adFrame = headerView.findViewById(2131361927);
        bannerContainer = headerView.findViewById(2131362354);
        adapter = new StickerBaseAdapter(getLayoutInflater(), itemActionListener);
        adapter.setHeaderView(headerView);
        adapter.setMediaListener(mediaListener);
        adapter.setStickerSource(new SearchAdListener(this), "related");
        adapter.setListener(new FeedViewHolder.FeedCallback() {
            @Override
            public void onRetry() {
            }

            @Override
            public void onFooterAction(int type) {
                // Footer action 3 only logs that the footer link was shown; action 1 opens the
                // footer link and logs a click.
                if (type == 3) {
                    Analytics.trackParams("Footer_GP_Show", AnalyticsParams.of("portal", "StickerDetail"));
                    return;
                }
                if (type == 1) {
                    GooglePlayHelper.openUrl(getActivity(), GooglePlayHelper.obtainFooterLink(), true);
                    Analytics.trackParams("Footer_GP_Click", AnalyticsParams.of("portal", "StickerDetail"));
                }
            }
        });
        adapter.setFooterStatus(1);
        adapter.setFirstSpanType(2);
        // One dimension is used as the gap between the two columns.
        int space = ActivityUtils.getDimension(2131165343);
        recyclerView.addItemDecoration(new SpacedItemDecoration(space, 2));
        recyclerView.setAdapter(adapter);
        // That view is shown only for the style category.
        contentRoot.findViewById(2131362008).setVisibility(!StickerConstants.defaultCategory.isStyle() ? View.GONE : View.VISIBLE);
        // initViews comes last, because it uses the adapter and header views built above, and it
        // starts the sticker load.
        initViews();
    }

    private Unit runConnectAction() {
        Runnable action = pendingConnectAction;
        if (action != null) {
            action.run();
            // Cleared after running so a later activity result cannot repeat the connect check.
            pendingConnectAction = null;
        }
        return Unit.INSTANCE;
    }

    private void updateRelatedInternal(List relatedList, boolean append, boolean clear) {
        if (!ActivityUtils.isDestroyed(getActivity()) && isAdded()) {
            // Marks the related list as loaded, so the resume observer leaves the footer alone.
            relatedLoaded.setValue(Boolean.TRUE);
            if (clear) {
                List<FeedItem> removeList = new ArrayList<>();
                for (FeedItem item : (List<FeedItem>) adapter.getItems()) {
                    // Appending clears the old WhatsAppStickerItem entries; inserting at the top
                    // clears the old OnlineStickerItem entries. Each kind replaces only its own
                    // kind.
                    if (item instanceof WhatsAppStickerItem && append) {
                        removeList.add(item);
                        continue;
                    }
                    if (item instanceof OnlineStickerItem && !append) {
                        removeList.add(item);
                    }
                }
                adapter.removeItems(removeList);
            }
            ArrayList items = new ArrayList<>(relatedList);
            if (append) {
                // Feed ads are mixed into appended batches. A top insert gets them only when the
                // adapter was empty, so refreshed top batches do not pile up ads.
                FeedAdHelper.insertFeedAd("sticker_related", adapter.getItems(), items, 2);
                adapter.appendAll(items);
            } else {
                if (adapter.isItemsEmpty()) {
                    FeedAdHelper.insertFeedAd("sticker_related", adapter.getItems(), items, 2);
                }
                adapter.insertAll(0, items);
            }
            if (!CollectionUtils.isEmpty(items)) {
                showRelatedHeader();
            }
            // Footer status 4 is set without an immediate refresh; notifyDataSetChanged then
            // redraws the whole list once.
            adapter.setFooterStatusAndRefresh(4, false);
            adapter.notifyDataSetChanged();
        }
    }

    private void showManagedDialog(Dialog dialog, String tag) {
        if (dialog != null) {
            // A tag the tracker will not take shows the dialog untracked, so it does not affect
            // presenter pausing.
            if (!fragmentTracker.isTrackable(tag)) {
                dialog.show();
                return;
            }
            fragmentTracker.setDismissTag(dialog, tag);
            fragmentTracker.track(tag);
            try {
                dialog.show();
            } catch (Throwable e) {
                // If show throws, the tag is removed again, so the tracker does not keep counting
                // a dialog that never appeared.
                fragmentTracker.untrack(tag);
                Logger.e(TAG, "showManagedDialog", e);
            }
        }
    }

    private boolean isAdEligible() {
        OnlineSticker sticker = getCurrentSticker();
        // Ads are offered only for a loaded online sticker that is not local to the user, not a
        // mix sticker and has no RalreLin value.
        return sticker != null && !isMineLocal && !isMixSticker && StringUtils.isEmpty(sticker.getRalreLin());
    }

    private void notifyStickerDelegate(Uri uri, String authorName, long createTime, boolean isReady, boolean isHd, boolean isTemplate,
            boolean isWhiteListed, List tags, String stickerId, String shortId) {
        Logger.d(TAG,
                "notifySticker uri=" + uri.toString() + "; authorName=" + authorName + "; createTime=" + createTime + "; isTemplate="
                + isTemplate + "; isWhiteListed=" + isWhiteListed);
        if (!ActivityUtils.isDestroyed(getActivity()) && isAdded()) {
            updateTgBadge();
            // tertiaryText still holds the previous sticker id here, so a new id resets the button
            // status before the fields are overwritten below.
            if (!TextUtils.equals(tertiaryText, stickerId)) {
                statusState = StickerAddStatus.NONE;
            }
            if (tags != null && !tags.isEmpty() && getContext() != null) {
                TagViewReporter.report(getContext(), "view", tags);
            }
            OnlineSticker sticker = getCurrentSticker();
            // AI tags of the current sticker are stored whenever a sticker is delivered.
            if (sticker != null && sticker.getAiTags() != null) {
                AiTagStore.save(sticker.getAiTags());
            }
            stickerUri = uri;
            shareUri = uri;
            showRalreLinBanner();
            secondaryText = shortId;
            tertiaryText = stickerId;
            SimulateDialog dialog = simulateDialog;
            if (dialog != null) {
                dialog.setSecondaryText(shortId);
                simulateDialog.setTertiaryText(stickerId);
            }
            updateLicenseFlag();
            resetTitleBar(stickerId, shortId == null ? "" : shortId);
            loadStickerUri(uri, stickerId);
            Object tag = recyclerView.getTag();
            boolean hasEdit = true;
            // A null tag means this is the first sticker on this list, so it scrolls to the top
            // once and leaves a marker; later stickers keep the scroll position.
            if (tag == null) {
                recyclerView.setTag(Integer.valueOf(1));
                recyclerView.scrollToPosition(0);
            }
            // Edit is offered for templates, virtual, mix, local and own stickers. Any other
            // online sticker hides it, unless showEditIfEnabled shows it below.
            if (!isTemplate && !isVirtualSticker && !isMixSticker && !isMineLocal && !getPresenter().isOwnSticker()) {
                hasEdit = false;
            }
            operationBar.binding.editButton.setVisibility(hasEdit ? View.VISIBLE : View.GONE);
            if (hasEdit) {
                markEditShown();
            }
            if (!CollectionUtils.isEmpty(tags)) {
                // Chips are rebuilt only when the new sticker has tags, so an empty tag list keeps
                // the previous chips.
                tagLayout.removeAllViews();
                for (String tagName : (List<String>) tags) {
                    View item = getLayoutInflater().inflate(2131559062, tagLayout, false);
                    item.setOnClickListener(view -> onTagClick(tagName, view));
                    ((TextView) item.findViewById(2131363858)).setText("#" + tagName);
                    tagLayout.addView(item);
                }
            }
            // The button tag holds the preview URI until markClickedAndLoading replaces it with
            // "clicked".
            leftButtonCard.setTag(uri.toString());
            updateLeftButton(isHd, hasEdit);
            // With WA-to-download on, only readiness decides the tip. Otherwise the sticker must
            // also be on the white list.
            if (WhatsAppHelper.isWaToDownloadEnabled(Boolean.FALSE)) {
                if (isReady) {
                    hideExtraTip();
                } else {
                    showExtraTip();
                }
            } else if (isReady && isWhiteListed) {
                hideExtraTip();
            } else {
                showExtraTip();
            }
            showPage();
            // The download guide is shown once per fragment, and only for stickers without a
            // RalreLin value, which uses the button for its own banner.
            if (guideNotShown && StringUtils.isEmpty(getRalreLin())) {
                guideNotShown = false;
                showPeltaRexGuide(false);
            }
            if (operationBar.binding.editButton.getVisibility() != View.VISIBLE) {
                sharedTags.add("EDIT");
            }
            // Remote edit-button mode 1 can still reveal the button here, after the "EDIT" share
            // id was decided above.
            showEditIfEnabled();
            if (operationBar.binding.editButton.getVisibility() == View.VISIBLE) {
                ImageView editIcon = headerView.findViewById(2131362711);
                if (editIcon != null) {
                    ImageLoadUtils.loadResource(editIcon, 2131231223);
                }
            }
        }
    }

    private void showDownloadTips() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The tips dialog offers a way to go on; that path leads to onTipsStillClick and a plain
        // download.
        DownloadTipsDialog dialog = new DownloadTipsDialog(context, 2131951870);
        dialog.setOnStillClickListener(this::onTipsStillClick);
        showManagedDialog(dialog, "download_tips");
    }

    private boolean isWatermarkUnlocked() {
        if (getPresenter() instanceof StickerDetailPtrImpl) {
            StickerDetailPtrImpl presenter = (StickerDetailPtrImpl) getPresenter();
            // Checked again after the cast.
            if (presenter == null) {
                return false;
            }
            return presenter.isWatermarkUnlocked();
        }
        return false;
    }

    private void updateDownloadIcon(boolean installed) {
        if (!ActivityUtils.isDestroyed(getActivity()) && getView() != null && isAdded()) {
            View.OnClickListener click = leftButtonClick;
            // Only the peltaRex modes change icon with install state, and only when the send queue
            // config is empty.
            if ((click == peltaRexClick || click == peltaRexDownloadClick) && !sendQueueEnabled) {
                Context context;
                int iconId;
                if (installed) {
                    context = AppContext.get();
                    iconId = 2131231503;
                } else {
                    context = AppContext.get();
                    iconId = 2131232390;
                }
                Drawable drawable = ContextCompat.getDrawable(context, iconId);
                leftButtonCard.setCardBackgroundColor(ContextCompat.getColor(AppContext.get(), 2131099834));
                leftButtonText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
    }

    private void showNoWaterLoading() {
        // The same fragment instance is reused; it is removed first if still attached, because
        // showing a fragment that is already added fails.
        if (noWaterLoading.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(noWaterLoading).commitAllowingStateLoss();
        }
        noWaterLoading.show(getChildFragmentManager(), "noWaterLoading");
    }

    private void onInstallResult(boolean installed) {
        ThreadUtils.runOnUi(() -> onApiUploadStatus(installed));
    }

    private void updateAiCropStatus(boolean show) {
        if (aiCropAnimation != null && RemoteConfigLoader.getInstance().isAiCropEnabled()) {
            Logger.d(TAG, "ai crop show or hide = " + show);
            if (show) {
                // The scan starts only while no AI-crop result has arrived; a running animation is
                // not restarted.
                if (aiCropCounter.getCounter().get() == 0) {
                    Logger.d(TAG, "ai crop prepare");
                    aiCropAnimation.setVisibility(View.VISIBLE);
                    if (!aiCropAnimation.isAnimating()) {
                        aiCropAnimation.setAnimation("ic_ai_crop_scan.json");
                        aiCropAnimation.playAnimation();
                    }
                }
                return;
            }
            Logger.d(TAG, "ai crop finished");
            // INVISIBLE keeps the animation view's space in the layout, so the preview does not
            // shift when the scan ends.
            aiCropAnimation.setVisibility(View.INVISIBLE);
            return;
        }
        Logger.d(TAG, "");
    }

    private boolean hasTextField() {
        if (getCurrentSticker() != null) {
            return !StringUtils.isEmpty(getCurrentSticker().getTextField());
        }
        return false;
    }

    private Unit onSaveToPackResult(Boolean saved, List list) {
        // A save-to-pack result updates the saved state through LiveData, which then updates the
        // operation bar.
        downloadLiveData.postValue(saved);
        return Unit.INSTANCE;
    }

    private void onApiUploadStatus(boolean success) {
        if (!ActivityUtils.isDestroyed(getActivity()) && getView() != null && isAdded() && simulateDialog != null) {
            Logger.d(TAG, "onApiUploadStatus: " + success);
            // Progress is pushed only into a dialog that is showing on a live page.
            if (simulateDialog.isShowing()) {
                simulateDialog.updateProgress(success);
            }
        }
    }

    private void showPage() {
        Logger.d(TAG, "is gone = false");
        // The action bar is only ever switched on here, never hidden.
        if (actionBar.getVisibility() == View.VISIBLE) {
            return;
        }
        actionBar.setVisibility(View.VISIBLE);
    }

    private boolean isSimpleStyleButton() {
        // True for the two peltaRex modes; the simple-style status text applies only to them.
        View.OnClickListener click = leftButtonClick;
        return click == peltaRexClick || click == peltaRexDownloadClick;
    }

    private void updateSavedState(Boolean saved) {
        StickerOperationBarView bar = operationBar;
        if (bar != null) {
            bar.setSaved(saved);
        }
    }

    private void renderAdInContainer(AdWrapper ad) {
        // Replaces any earlier native ad and hides the other ad frame, so only one ad view is
        // shown.
        adContainer.removeAllViews();
        adContainer.setVisibility(View.VISIBLE);
        adFrame.setVisibility(View.GONE);
        View view = View.inflate(getActivity(), 2131558480, null);
        AdRenderer.renderInto(getActivity(), adContainer, view, ad, getAdPortal());
        // If the guide is running (isPageLoaded) and the sticker has no RalreLin value, the guide
        // is redrawn 500 ms after the ad, as the ad may have moved the button.
        if (StringUtils.isEmpty(getRalreLin()) && isPageLoaded()) {
            Logger.d(TAG, "re show guide from ad");
            leftButtonCard.postDelayed(this::showGuideFromAd, 500L);
        }
    }

    private void showProgress(long delay, String title) {
        // The progress loader is added under the "showProgress" tag, which dismissProgress later
        // finds.
        LoadingWithTitleFragment.newInstance(LoadingWithTitleStyle.STYLE_WHILE, false, title)
                .show(getChildFragmentManager(), "showProgress");
    }

    private void reportItem(BaseStickerItem item) {
        // The report dialog is built on the UI thread because the menu callback may arrive
        // elsewhere.
        ThreadUtils.runOnUi(() -> showReportDialogForItem(item));
    }

    private void updateBookmarkState(Boolean bookmarked) {
        StickerOperationBarView bar = operationBar;
        if (bar != null) {
            bar.setFavorActivated(bookmarked);
        }
    }

    private void showRelatedHeader() {
        View header = headerView;
        if (header != null) {
            // Reveals the related section header once at least one related item has been inserted.
            header.findViewById(2131362354).setVisibility(View.VISIBLE);
        }
    }

    private void reportUri(Uri uri) {
        ThreadUtils.runOnUi(() -> showReportDialogForUri(uri));
    }

    private void onRelatedFailed(String msg) {
        relatedLoaded.setValue(Boolean.FALSE);
    }

    private boolean tryRewardAd(boolean hdOnly, Runnable action) {
        // Checks in order: the HD reward condition, the sticker-download ad limit, then a cached
        // "sac1" ad. Any failed check returns false, and the caller runs the action at once.
        if (hdOnly && RemoteConfigLoader.getInstance().isHdRewardEnabled() && !UserCenter.getInstance().isProUser()
                && PreferenceStore.getInstance().getInt("hd_sticker_download_count") >= 0) {
            return false;
        }
        if (!AdShowLimit.getSTICKER_DOWNLOAD().shouldShowAd(true)) {
            return false;
        }
        AdInfo info = AdConfig2.getAdInfo("sac1");
        AdWrapper ad = AdManager.getInstance().loadAdFromCache(info, true);
        if (ad == null) {
            return false;
        }
        // The action is parked and the listener registered before rendering, so the finish event
        // is not missed.
        pendingAction = action;
        AdManager.getInstance().registerLoadListener(info, sacLoadListener);
        AdRenderer.render(getActivity(), ad, "sac1");
        // The show is counted against the download ad limit only after the ad is rendered.
        AdShowLimit.getSTICKER_DOWNLOAD().markShown();
        return true;
    }

    private void showShareDialogAsSend(boolean isSend) {
        showShareDialog(isSend);
    }

    private Unit onConnectWaClick() {
        Analytics.track("StickerDetail_Connect_EXP_Click");
        // The pending action is set before the auth request, because the result arrives in
        // onActivityResult.
        pendingConnectAction = () -> refreshConnectStatus(true);
        if (!StickerDocHelper.INSTANCE.tryStartAuth(this, true, "StickerDetail", null)) {
            // When auth could not start, the pending action is dropped so a later unrelated result
            // cannot run it.
            pendingConnectAction = null;
            connectBanner.showConnectButton();
        }
        return Unit.INSTANCE;
    }

    private void openLocalStickerFile(Uri uri) {
        // Must run off the UI thread, as it copies the document into the cache; a null copy opens
        // nothing.
        File file = SafHelper.copyDalveRoToCache(uri);
        if (file == null) {
            return;
        }
        ContentOpener.openStickerDetail(getActivity(), file.getAbsolutePath(), null, uri.toString(), false, "local_list", null, -1, -1, null,
                null);
    }

    private void onDownloadDialogDone() {
        SimulateDialog dialog = simulateDialog;
        // A successful dialog is followed by the find-download dialog.
        if (dialog != null && dialog.getState() == SimulateDialog.SimulateState.SUCCESS) {
            FindDownloadDialog.Companion.show(getChildFragmentManager(), true, "StickerDetail");
        }
        // Mirrors the manual pause in showDownloadDialog when the tracker does not take the
        // "download" tag.
        if (!fragmentTracker.isTrackable("download")) {
            getPresenter().resume();
        }
        refreshBanner();
        simulateDialog = null;
        // In RelatedScroller mode 1 the scroll to the related list is requested a second time.
        if (RelatedScroller.INSTANCE.getConfig().getMode() == 1) {
            refreshBanner();
        }
    }

    private void showShareFriendDialog(String tag, SharePageUiConfig config, String from, OnlineSticker sticker, boolean isSend) {
        ShareArea area = new ShareArea();
        area.setKey(tag);
        // The ShareArea keyed by the dialog tag supplies the queue for the share page. The same
        // tag is used for the fragment transaction.
        ShareToFriendDialog.Companion.newInstance(new ShareToFriendPageData(config, new ShareCollectData("StickerDetail", from), "sdd1", area.getQueue(), sticker, stickerFile, isSend, StringUtils.uriToString(shareUri),
                this::onShareFriendDownload)).show(getChildFragmentManager(), tag);
    }

    private void onConnectWaSuccess() {
        Analytics.track("StickerDetail_Connect_Click");
        connectBanner.setVisibility(View.GONE);
        // Unlike the exp path, this success enables all local settings and always records the
        // connection.
        GlobalSettingsHelper.enableAllLocal();
        WaFolderHelper.markConnected("StickerDetail");
        WaFolderHelper.refresh();
        EventBus.getInstance().post(new MsgEvent(200004, ""));
    }

    private void onSaveToPackClick() {
        Analytics.track("StickerDetail_SaveTo_Click");
        OnlineSticker sticker = getCurrentSticker();
        if (sticker != null) {
            StickerManager.getInstance()
                    .showStickerDialog(getChildFragmentManager(), saveToPackContainer, 1, StickerMapper.toItem(sticker), 2147483646,
                    (Function2<Boolean, List, Unit>) (saved, list) -> onSaveToPackResult(saved, list));
            return;
        }
        // Without an online sticker there is nothing to save, so collect and favor are hidden
        // instead.
        operationBar.binding.collectionButton.setVisibility(View.GONE);
        operationBar.binding.favorButton.setVisibility(View.GONE);
    }

    private void subscribeConnectEvents() {
        connectDisposables = new CompositeDisposable();
        EventBus.getInstance().observe(MsgEvent.class).subscribe(new NoOpSubscriber() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                // Each subscription is added to the container so disposeConnect can cancel it in
                // onDestroy.
                connectDisposables.add(disposable);
            }

            @Override
            public void onNext(Object event) {
                handleEvent((MsgEvent) event);
            }

            public void handleEvent(MsgEvent event) {
                Logger.d(TAG, "onNext: code=" + event.getCode() + "; msg=" + event.getMessage());
                // Code 500000 carries a dialog result string that is handled on an IO thread; code
                // 400011 carries "true" or "false" for an install result.
                if (event.getCode() == 500000) {
                    onDialogCallback(event.getMessage());
                    return;
                }
                if (event.getCode() == 400011) {
                    onInstallResult(event.getMessage().equals(String.valueOf(true)));
                }
            }
        });
    }

    private void handleConnectResult(PermissionResult result) {
        try {
            if (result.isGrantedAll()) {
                ConnectWABanner banner = connectBanner;
                if (banner != null) {
                    banner.showConnectedState();
                }
                ThreadUtils.runDelayed(this::onConnectWaSuccess, 800L);
                return;
            }
            ConnectWABanner banner = connectBanner;
            if (banner != null) {
                banner.showConnectButton();
            }
        } catch (Throwable e) {
            ConnectWABanner banner = connectBanner;
            if (banner != null) {
                banner.showConnectButton();
            }
        }
    }

    private void renderFullAd(AdWrapper ad) {
        AdRenderer.render(getActivity(), ad, AdPlacement.getRewardPlacement());
        adRendered = true;
    }

    private void subscribeEvents() {
        // Any earlier subscription is disposed first, so repeated resumes keep at most one live
        // subscription.
        disposeDetail();
        detailDisposables = new CompositeDisposable();
        EventBus.getInstance().observe(MsgEvent.class).subscribe(new NoOpSubscriber() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                detailDisposables.add(disposable);
            }

            @Override
            public void onNext(Object event) {
                handleEvent((MsgEvent) event);
            }

            public void handleEvent(MsgEvent event) {
                Logger.d(TAG, "onNext: code=" + event.getCode() + "; msg=" + event.getMessage());
                // Event code 1000 closes the download dialog if it is showing.
                if (event.getCode() == 1000 && simulateDialog != null && simulateDialog.isShowing()) {
                    simulateDialog.dismiss();
                }
            }
        });
    }

    private void addAnalyticsParams(EventParams params) {
        String source = getPushSource();
        if (!TextUtils.isEmpty(source)) {
            params.put("push_source", source);
        }
        String type = getAnalyticsType();
        // The intent's "analytics_type" wins; otherwise the search type from openParams is used,
        // and an empty value adds nothing.
        if (TextUtils.isEmpty(type)) {
            OpenStickerDetailParams open = openParams;
            if (open != null) {
                type = open.getSearchType();
            }
        }
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
    }

    private void openLocalStickerAsync(Uri uri) {
        // Copying a document can block, so it runs on an IO thread.
        ThreadUtils.runOnIo(() -> openLocalStickerFile(uri));
    }

    private void copyShortId() {
        try {
            ((ClipboardManager) AppContext.get().getSystemService("clipboard"))
                    .setPrimaryClip(ClipData.newPlainText("shortId", getPresenter().getShortId()));
            // Any failure, such as a missing clipboard service, is logged instead of crashing the
            // menu action.
            ToastUtils.show(AppContext.get(), 2131886484);
        } catch (Throwable e) {
            Logger.e(TAG, "error", e);
        }
    }

    private void applySimpleStyle() {
        if (ExperimentFlag.SD_SIMPLE_STYLE.isEnabled()) {
            View header = headerView;
            if (header != null) {
                // The simple style hides the operation area and makes the preview a 270 dp square.
                View bar = header.findViewById(2131363271);
                if (bar != null) {
                    bar.setVisibility(View.GONE);
                }
                View preview = headerView.findViewById(2131363386);
                if (preview != null) {
                    ViewGroup.LayoutParams params = preview.getLayoutParams();
                    params.height = params.width = DisplayUtils.dp2px(270.0F);
                    preview.setLayoutParams(params);
                }
            }
        }
    }

    private void copyLinkAsync() {
        ThreadUtils.runOnIo(this::copyLinkNow);
    }

    private void showSimpleStyleText() {
        if (ExperimentFlag.SD_SIMPLE_STYLE.isEnabled()) {
            // The status object writes its own text into the button label.
            statusState.applyStatusText(leftButtonText);
        }
    }

    private void showLeftButtonText() {
        leftButtonText.setVisibility(View.VISIBLE);
    }

    private void copyLinkNow() {
        ((ClipboardManager) AppContext.get().getSystemService("clipboard"))
                .setPrimaryClip(ClipData.newPlainText("link", getPresenter().getShareUrl()));
        ToastUtils.show(AppContext.get(), 2131886484);
    }

    private void updateConnectBanner(boolean logShow) {
        connectBanner.setVisibility(View.VISIBLE);
        // The banner is shown only when WA connect is off, the remote banner flag is on and at
        // least 10 DalveRo items are found. For example, 9 items hide it.
        if (!GlobalSettingsHelper.isStickerPackWaConnectEnabled() && RemoteConfigLoader.getInstance().isConnectBannerEnabled() && WAScanner.getDalveRoCount() >= 10) {
            // The WA tip is hidden while the connect banner is offered, so only one of them
            // appears.
            waTipView.setVisibility(View.GONE);
            if (logShow) {
                Analytics.track("StickerDetail_Connect_Show");
            }
            connectBanner.setOnConnect(() -> {
                requestConnectWa();
                return Unit.INSTANCE;
            });
            return;
        }
        connectBanner.setVisibility(View.GONE);
    }

    private void onLoadingFinished(boolean ready) {
        if (ready) {
            actionBar.isShown();
            // When ready, the tip update is run as a background task with a 200 ms delay.
            ThreadUtils.runTask(new ThreadUtils.Task() {
                @Override
                public void callback(Exception e) {
                    hideExtraTip();
                }
            }, 0L, 200L);
        } else {
            leftButtonText.setVisibility(View.VISIBLE);
            actionBar.isShown();
        }
        loadingView.smoothToHide();
        // The banner is refreshed without logging a show event, but with a connect check.
        refreshConnectBanner(false, true);
    }

    private void openEditor() {
        Analytics.trackMap("StickerDetail_Edit_Click", EventParamsBuilder.forActivity(getActivity()).put("portal", getClassificationPortal()).build());
        getPresenter().makeFromSticker();
    }

    private void updateConnectBannerExp(boolean logShow) {
        // On the exp path the banner is hidden once WA connect is already on; the connect handler
        // is attached in both cases.
        if (GlobalSettingsHelper.isStickerPackWaConnectEnabled()) {
            connectBanner.setVisibility(View.GONE);
        } else {
            connectBanner.setVisibility(View.VISIBLE);
            if (logShow) {
                Analytics.track("StickerDetail_Connect_Show");
            }
        }
        connectBanner.setOnConnect(this::onConnectWaClick);
    }

    private void saveToPackAsync() {
        // The cache download in saveToPack blocks, so the whole method runs on an IO thread.
        ThreadUtils.runOnIo(this::saveToPack);
    }

    private void toggleBookmark(OnlineSticker sticker) {
        // Count 1 marks a bookmark. A bookmarked sticker calls queryStickers with count 1 and
        // posts false; otherwise a collection entry is created and true is posted.
        if (StickerManager.getInstance().hasStickerWithCount(sticker.getId(), 1)) {
            Analytics.track("StickerDetail_unBookmark_Click");
            StickerManager.getInstance().queryStickers(sticker.getId(), null, 1);
            bookmarkLiveData.postValue(Boolean.FALSE);
            return;
        }
        Analytics.track("StickerDetail_Bookmark_Click");
        StickerManager.getInstance().createCollection(null, 1, StickerMapper.toItem(sticker));
        bookmarkLiveData.postValue(Boolean.TRUE);
        ToastUtils.show(AppContext.get(), 2131886393);
    }

    private void preloadFulldata() {
        // A full-data image URL from the arguments is shown before the sticker loads; with a null
        // id no cached file is made. Parse failures are only logged.
        if (!TextUtils.isEmpty(fulldataImageUrl)) {
            try {
                loadStickerUri(Uri.parse(fulldataImageUrl), null);
            } catch (Throwable e) {
                Logger.e(TAG, "preloadFulldata", e);
            }
        }
    }

    private void saveToPack() {
        OnlineSticker sticker = getCurrentSticker();
        if (sticker != null) {
            DialogFragment loading = LoadingWithTitleFragment.newInstance(LoadingWithTitleStyle.STYLE_WHILE);
            loading.show(getChildFragmentManager(), "toSaveToPack");
            // Blocking download into the cache; the loader stays up until it returns.
            File file = CloudStorageManager.downloadStickerToCache(sticker.getId(), sticker.getUrl());
            loading.dismiss();
            if (file != null && file.exists()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("portal", "StickerDetail");
                Analytics.trackMap("EditorSave_SavePack_Click", map);
                ArrayList<String> names = new ArrayList<>();
                names.add(file.getName());
                // Only the cached file's name is passed to the pack screen, and the result
                // callback does nothing.
                SaveToPackActivity.Companion.start(requireContext(), names, null,
                        (Function1<StickerPack, Unit>) pack -> Unit.INSTANCE);
            }
        }
    }

    private void markEditShown() {
        if (editShowPending) {
            Analytics.track("StickerDetail_Edit_Show");
            editShowPending = false;
        }
    }

    private void preloadAdIfNeeded() {
        AdInfo info = AdConfig2.getAdInfo(AdPlacement.getRewardPlacement());
        AdManager.getInstance().preloadIfNoCache(info);
    }

    private void logDownloadClick(boolean withoutWatermark) {
        String action = withoutWatermark ? "Fwdown" : "Down";
        HashMap<String, String> map = new HashMap<>();
        // Starts from the base params ("portal" and an optional "push_source"), then adds author
        // and push fields. The event becomes "StickerDetail_Fwdown_Click" or
        // "StickerDetail_Down_Click".
        map.putAll(buildAnalyticsParams());
        map.put("author", getCurrentSticker() == null ? "" : getCurrentSticker().getAuthorTypeName());
        OpenStickerDetailParams params = openParams;
        String label = null;
        String style;
        if (params != null) {
            style = params.resolvePushStyle();
        } else {
            style = null;
        }
        if (!TextUtils.isEmpty(style)) {
            map.put("push_style", style);
        }
        OpenStickerDetailParams params1 = openParams;
        if (params1 != null) {
            label = params1.getPushParentLabel();
        }
        if (!TextUtils.isEmpty(label)) {
            map.put("push_label", label);
        }
        Analytics.trackMap("StickerDetail_" + action + "_Click", map);
    }

    private void onWaTipClick(View view) {
        Analytics.track("StickerDetail_WA_Tip_Click");
        // Dismissing the tip turns it off in global settings, so it is not offered again.
        GlobalSettingsHelper.disableStickerLocalTip();
        waTipView.setVisibility(View.GONE);
    }

    private void setSecondaryText(String text) {
        // Empty values are ignored, so a late empty callback cannot wipe a known short id.
        if (!StringUtils.isEmpty(text)) {
            secondaryText = text;
            SimulateDialog dialog = simulateDialog;
            if (dialog != null) {
                dialog.setSecondaryText(text);
            }
        }
    }

    private void dismissSimpleStyleGuide() {
        if (ExperimentFlag.SD_SIMPLE_STYLE.isEnabled() && isSimpleStyleButton()) {
            // Tapping the main button in simple style counts as a retry for the current status.
            statusState.trackRetryClick();
        }
    }

    private void requestConnectWa() {
        WaFolderHelper.markConnectStart("StickerDetail");
        try {
            // Storage permission is asked through the parent fragment manager. A failure to even
            // start the request restores the connect button.
            PermissionRequester.request(requireActivity(), getParentFragmentManager(), PermissionType.STORAGE, "StickerDetail_ConnectWA", false,
                    this::handleConnectResult);
        } catch (Throwable e) {
            ConnectWABanner banner = connectBanner;
            if (banner != null) {
                banner.showConnectButton();
            }
        }
    }

    private Unit onDownloadTap() {
        logMemeFinish();
        // The tap goes through the same listener as the main download click, with the bar's
        // download button as the view for the fast-click check.
        downloadClick.onClick(operationBar.binding.downloadButton);
        return Unit.INSTANCE;
    }

    private void onReportUriSubmit(MessageDialog dialog, Uri uri, View view) {
        dialog.dismiss();
        LocalStickerHelper.reportStickers(uri.toString());
        // Iterates a copy of the items so that async removals cannot disturb the loop; URIs are
        // compared by their string form.
        for (FeedItem item : new ArrayList<FeedItem>((List<FeedItem>) adapter.getItems())) {
            if (item instanceof ShareItem && StringUtils.equalsText(uri.toString(), ((ShareItem) item).getMedia().toString())) {
                adapter.removeItemAsync(item);
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("lang", String.valueOf(RemoteConfigLoader.getInstance().getLang()));
        OnlineSticker sticker = getCurrentSticker();
        if (sticker != null) {
            map.put("resourceId", sticker.getId());
        }
        Analytics.trackParams("StickerDetail_List_Report_Submit", AnalyticsParams.fromMap(map));
    }

    private void setTertiaryText(String text) {
        if (!StringUtils.isEmpty(text)) {
            tertiaryText = text;
            SimulateDialog dialog = simulateDialog;
            if (dialog != null) {
                dialog.setTertiaryText(text);
            }
        }
    }

    private void unlockReward() {
        // Only the concrete presenter knows the reward target; nothing is unlocked when it has
        // none.
        Object target = ((StickerDetailPtrImpl) getPresenter()).getRewardTarget();
        if (target != null) {
            StickerWrapper.wrap(target).unlock();
        }
    }

    private void dismissNoWaterLoading() {
        // Dismisses the kept instance and also removes any fragment under the tag, in case the two
        // differ.
        noWaterLoading.dismissAllowingStateLoss();
        Fragment fragment = getChildFragmentManager().findFragmentByTag("noWaterLoading");
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    private Unit onEditTap() {
        // Stickers with a text field open the text maker; the rest go to the general editor.
        if (hasTextField()) {
            Analytics.trackMap("StickerDetail_Edit_Click", new EventParams().withPortal("text"));
            String textField = getCurrentSticker() != null ? getCurrentSticker().getTextField() : null;
            ToolsMakerProcess.create().openTextMaker(getContext(), textField, "DIY");
            return Unit.INSTANCE;
        }
        openEditor();
        return Unit.INSTANCE;
    }

    private void onReportItemSubmit(MessageDialog dialog, BaseStickerItem item, View view) {
        dialog.dismiss();
        LocalStickerHelper.reportStickers(item.getKey());
        adapter.removeItemAsync(item);
        Map<String, String> map = new HashMap<>();
        map.put("lang", String.valueOf(RemoteConfigLoader.getInstance().getLang()));
        map.put("resourceId", item.getKey());
        Analytics.trackParams("StickerDetail_List_Report_Submit", AnalyticsParams.fromMap(map));
    }

    private void showEditIfEnabled() {
        // Remote edit-button mode 1 forces the button visible even when the sticker type would
        // hide it.
        if (operationBar.binding.editButton.getVisibility() != View.VISIBLE && RemoteConfigLoader.getInstance().getEditButtonMode() == 1) {
            operationBar.binding.editButton.setVisibility(View.VISIBLE);
        }
    }

    private void removeFragmentListener() {
        if (fragmentCallbacks == null) {
            return;
        }
        getChildFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
        fragmentCallbacks = null;
    }

    private void dispatchDownloadState(SimulateDialog.SimulateState state) {
        Logger.d(TAG, "dlg state = " + state);
        if (simulateDialog != null) {
            switch (state) {
                case FAIL:
                    simulateDialog.onFail();
                    return;
                // On success, WA-to-download always reports installed; otherwise the install check
                // of the presenter's pack decides.
                case SUCCESS: {
                    if (WhatsAppHelper.isWaToDownloadEnabled(Boolean.FALSE)) {
                        simulateDialog.onSuccess(true);
                        return;
                    }
                    StickerPack pack = StickerPackLoader.getStickerPack(AppContext.get(), getPresenter().getPackIdentifier());
                    boolean installed = pack != null && PackInstallChecker.isInstalled(AppContext.get(), pack.getIdentifier(), false);
                    simulateDialog.onSuccess(installed);
                    return;
                }
                // OOPS and CANCEL break out of the switch and so also call onCancel below.
                case OOPS:
                    simulateDialog.onOops();
                    break;
                case CANCEL:
                    break;
                // CONNECT falls through into PREPARE, so the dialog is reset right after
                // onConnect.
                case CONNECT:
                    simulateDialog.onConnect();
                case PREPARE:
                    simulateDialog.reset();
                    return;
                default:
                    return;
            }
            simulateDialog.onCancel();
        }
    }

    private Unit onCollectionTap() {
        onSaveToPackClick();
        return Unit.INSTANCE;
    }

    private void onBackClick(View view) {
        // Finishes the host activity unless it is already destroyed.
        if (!ActivityUtils.isDestroyed(getActivity())) {
            getActivity().finish();
        }
    }

    private void applyStickerFileOnUi() {
        ThreadUtils.runOnUi(this::applyStickerFile);
    }

    private void disposeConnect() {
        CompositeDisposable disposables = connectDisposables;
        if (disposables == null) {
            return;
        }
        // clear cancels the subscriptions and dispose stops the container from taking new ones;
        // the field is then nulled so the method can run again.
        if (!disposables.isDisposed()) {
            connectDisposables.clear();
            connectDisposables.dispose();
        }
        connectDisposables = null;
    }

    private void refreshFavorList() {
        HeaderFooterAdapter feedAdapter = adapter;
        // The filters edit the adapter's own list in place, so one notifyDataSetChanged afterwards
        // refreshes the view.
        if (feedAdapter != null && !CollectionUtils.isEmpty(feedAdapter.getItems())) {
            removeReportedRelated(adapter.getItems());
            removeDownloadedRelated(adapter.getItems());
            adapter.notifyDataSetChanged();
        }
    }

    private Unit onFavorTap(OnlineSticker sticker) {
        toggleBookmark(sticker);
        return Unit.INSTANCE;
    }

    private void applyStickerFile() {
        SimulateDialog dialog = simulateDialog;
        if (dialog != null) {
            File file = stickerFile;
            // The file is set only when the IO work has produced one, and only if a dialog exists.
            if (file != null) {
                dialog.setResultFile(file);
            }
        }
    }

    private void disposeDetail() {
        CompositeDisposable disposables = detailDisposables;
        if (disposables == null) {
            return;
        }
        if (!disposables.isDisposed()) {
            detailDisposables.clear();
            detailDisposables.dispose();
        }
        detailDisposables = null;
    }

    private void loadStickerFileAsync(String uri, String stickerId) {
        // Downloads and watermarks on an IO thread; the result reaches the dialog through
        // applyStickerFileOnUi.
        ThreadUtils.runOnIo(() -> loadCachedFile(uri, stickerId));
    }

    private void onDialogCallback(String result) {
        ThreadUtils.runOnIo(() -> handleDialogState(result));
    }

    private void setupPageOffset() {
        FragmentActivity activity = requireActivity();
        View titleBar = requireActivity().findViewById(2131363990);
        // Before layout a view's height reads 0, and the offset then leaves out the title bar.
        int titleBarHeight = titleBar != null ? titleBar.getHeight() : 0;
        // Offset = screen height - 196 dp + title bar height + 8 dp. For example, 2000 px screen,
        // density 2 and a 112 px bar give 2000 - 392 + 112 + 16 = 1736.
        headerOffset = DisplayUtils.getScreenHeight(activity) - DisplayUtils.dp2px(196.0F) + titleBarHeight
                + DisplayUtils.dp2px(8.0F);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) aiCropView.getLayoutParams();
        layoutParams.setMargins(0, headerOffset, layoutParams.rightMargin, 0);
        aiCropView.setLayoutParams(layoutParams);
        aiCropView.requestLayout();
    }

    private void loadCachedFile(String uri, String stickerId) {
        // stickerFile is written from this IO thread and read on the UI thread after the posted
        // update.
        File file = CloudStorageManager.downloadStickerToCache(stickerId, uri);
        if (file != null) {
            File stickerCopy = CloudStorageManager.createWatermarkedFile(file, stickerId);
            if (stickerCopy != null) {
                stickerFile = stickerCopy;
                applyStickerFileOnUi();
            }
        }
    }

    private void onAiCropCloseClick(View view) {
        // The flag makes later crop results and showAiCrop calls do nothing for this fragment.
        aiCropClosed.set(true);
        Analytics.track("StickerDetail_AICrop_Close_Click");
        aiCropView.setVisibility(View.GONE);
    }

    private Unit onShareDownloadClick() {
        downloadWithWaterClick.onClick(operationBar.binding.downloadButton);
        return null;
    }

    private void handleDialogState(String result) {
        // Runs on an IO thread; dialog states go through notifyDialogState, which hops back to the
        // UI thread, and button status changes are posted directly.
        switch (result) {
            case "Ok":
                notifyDialogState(SimulateDialog.SimulateState.SUCCESS);
                ThreadUtils.runOnUi(() -> updateDownloadStatusView(StickerAddStatus.SUCCESS));
                return;
            case "Cancel":
                notifyDialogState(SimulateDialog.SimulateState.CANCEL);
                return;
            case "Failed":
                notifyDialogState(SimulateDialog.SimulateState.FAIL);
                ThreadUtils.runOnUi(() -> updateDownloadStatusView(StickerAddStatus.FAIL));
                return;
            default:
                return;
        }
    }

    private void updateRewardGateView() {
        RewardedAdGate gate = rewardGate;
        if (gate != null) {
            View header = headerView;
            View adAction = header == null ? null : header.findViewById(2131361925);
            View.OnClickListener click = leftButtonClick;
            gate.applyVisibility(leftButtonCard, adAction,
                    click == peltaRexClick || click == peltaRexDownloadClick || click == downloadDefaultClick || click == downloadOnlyClick);
            StickerOperationBarView bar = operationBar;
            if (bar != null) {
                rewardGate.applyVisibility(bar.binding.downloadButton, bar.binding.downloadTag, true);
            }
        }
    }

    private void connectDialog() {
        SimulateDialog dialog = simulateDialog;
        if (dialog != null) {
            dialog.onConnect();
        }
    }

    private void onPeltaRexClick(View view) {
        if (ActivityUtils.isFastClick(view)) {
            return;
        }
        // The retry is counted before anything else, even if the gate later delays the action.
        dismissSimpleStyleGuide();
        DownloadCountHelper.INSTANCE.recordIntent(DownloadCountHelper.IntentPageType.SD);
        logMemeFinish();
        if (getPresenter().isFromNotification()) {
            Analytics.track("Noti_Sticker_Detail_Dld");
        }
        EventParams params = new EventParams();
        if (!TextUtils.isEmpty(pushStyle)) {
            params.put("push_style", pushStyle);
        }
        if (!TextUtils.isEmpty(pushLabel)) {
            params.put("push_label", pushLabel);
        }
        params.put("isAnim", String.valueOf(getAnimFlag()));
        addAnalyticsParams(params);
        Analytics.trackMap("StickerDetail_Download_Click", params.withPortal(getPortal()).put("from", getDownloadPortal()));
        // First the reward gate for ADD_WA, then the "sac1" ad guard without the HD condition,
        // then the add flow.
        runWithRewardGate(RewardedAdGate.RewardAction.ADD_WA, () -> guardWithRewardAd(false, this::startAddToWa));
    }

    private Unit onShareMoreClick() {
        getPresenter().onShareMore();
        return null;
    }

    private void showGuideFromAd() {
        if (isPageLoaded() && getActivity() != null) {
            // Any guide on screen is dismissed first so the fromAd version does not stack on it.
            GuideManager.INSTANCE.dismissLegacyDownloadGuideIfShowing(getActivity());
            showPeltaRexGuide(true);
        }
    }

    private void showRalreLinBanner() {
        OnlineSticker sticker = getCurrentSticker();
        if (sticker == null) {
            return;
        }
        // Created once per fragment; the click hook is attached only once.
        if (ralreLinManager == null) {
            ralreLinManager = new RalreLinManager();
        }
        if (ralreLinManager.getAfterRalreLinClick() == null) {
            ralreLinManager.setAfterRalreLinClick(() -> {
                Analytics.track("StickerDetail_SinglePack_Click");
                return null;
            });
        }
        // The RalreLin banner is anchored to the main button.
        ralreLinManager.show(getContext(), leftButtonCard, sticker.getRalreLin());
    }

    private void onDownloadFailed(boolean showToast) {
        // The label is made visible again, the simple-style status becomes FAIL and the dialog
        // shows its fail state; the toast is optional.
        notifyShowActionText();
        updateDownloadStatusView(StickerAddStatus.FAIL);
        SimulateDialog dialog = simulateDialog;
        if (dialog != null) {
            dialog.onFail();
        }
        if (showToast) {
            ToastUtils.show(getActivity(), 2131886604);
        }
    }

    private void markClickedAndLoading() {
        // Marking the button "clicked" replaces the URI tag set in notifyStickerDelegate.
        leftButtonCard.setTag("clicked");
        getPresenter().download(true, null);
    }

    private Unit onShareOpenClick() {
        OnlineSticker sticker = getCurrentSticker();
        if (sticker != null) {
            getPresenter().sendToApp(sticker, getActivity());
        }
        return null;
    }

    private void refreshConnectIfNeeded() {
        if (isDerivativeEnabled()) {
            checkWaConnect();
        }
    }

    private void refreshConnectBanner(boolean logShow, boolean refresh) {
        if (isDerivativeEnabled()) {
            // The exp path checks the real connection on an IO thread only when refresh is
            // requested.
            updateConnectBannerExp(logShow);
            if (refresh) {
                refreshConnectIfNeeded();
            }
            return;
        }
        updateConnectBanner(logShow);
    }

    private void prepareDownloadDialog() {
        // Tries to create the dialog; when config keeps it from showing, the checks below leave
        // simulateDialog null.
        if (simulateDialog == null) {
            showDownloadDialog();
        }
        SimulateDialog dialog = simulateDialog;
        if (dialog != null) {
            dialog.reset();
        }
        View.OnClickListener click = leftButtonClick;
        // In the two plain download modes the dialog is switched to the DOWNLOAD type, so its
        // analytics read as downloads.
        if (click == downloadDefaultClick || click == downloadOnlyClick) {
            SimulateDialog dialog1 = simulateDialog;
            if (dialog1 != null) {
                dialog1.setOperateType(SimulateDialog.OperateType.DOWNLOAD);
            }
        }
        actionBar.isShown();
    }

    private Unit onShareBookmarkClick() {
        OnlineSticker sticker = getCurrentSticker();
        if (sticker != null) {
            toggleBookmark(sticker);
        }
        return null;
    }

    private void registerFragmentListener() {
        if (fragmentCallbacks != null) {
            return;
        }
        // Callbacks are registered recursively, so nested child fragments are reported to the
        // tracker too.
        fragmentCallbacks = fragmentTracker.createLifecycleCallbacks();
        getChildFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
    }

    private void updateTgBadge() {
        if (tgIcon == null) {
            return;
        }
        OnlineSticker sticker = getCurrentSticker();
        // Visible only when the sticker's isTg is 1 and TelegramHelper reports it is available.
        tgIcon.setVisibility(sticker != null && sticker.getIsTg() == 1 && TelegramHelper.isAvailable() ? View.VISIBLE : View.GONE);
    }

    private void startDownload(boolean withoutWatermark) {
        if (simulateDialog == null) {
            showDownloadDialog();
        }
        // The title names the outcome shown on success: "FwDown_succDlg" without the watermark,
        // "Down_succDlg" with it.
        String portal = withoutWatermark ? "FwDown_succDlg" : "Down_succDlg";
        SimulateDialog.OperateType type = SimulateDialog.OperateType.DOWNLOAD;
        if (simulateDialog != null) {
            simulateDialog.setTitle(portal);
            simulateDialog.setOperateType(type);
        }
        // The DownloadParams tell the presenter the operate type and whether the watermark is left
        // out.
        getPresenter().download(false, new DownloadParams(type, withoutWatermark));
    }

    private void onPeltaRexDownloadClick(View view) {
        if (ActivityUtils.isFastClick(view)) {
            return;
        }
        dismissSimpleStyleGuide();
        DownloadCountHelper.INSTANCE.recordIntent(DownloadCountHelper.IntentPageType.SD);
        logMemeFinish();
        if (getPresenter().isFromNotification()) {
            Analytics.track("Noti_Sticker_Detail_Dld");
        }
        EventParams params = new EventParams();
        if (!TextUtils.isEmpty(pushStyle)) {
            params.put("push_style", pushStyle);
        }
        if (!TextUtils.isEmpty(pushLabel)) {
            params.put("push_label", pushLabel);
        }
        params.put("isAnim", String.valueOf(getAnimFlag()));
        addAnalyticsParams(params);
        Analytics.trackMap("StickerDetail_Download_Click", params.withPortal(getPortal()).put("from", getDownloadPortal()));
        // HD add path: the reward gate for ADD_WA, then the HD-aware ad guard, then the marked
        // download.
        runWithRewardGate(RewardedAdGate.RewardAction.ADD_WA, () -> guardWithRewardAd(true, this::markClickedAndLoading));
    }

    private Unit onShareEditClick() {
        openEditor();
        return null;
    }

    private void updateDownloadStatusView(StickerAddStatus status) {
        // Status is stored and shown only in the simple style with a peltaRex button; in other
        // modes it is ignored.
        if (ExperimentFlag.SD_SIMPLE_STYLE.isEnabled() && isSimpleStyleButton()) {
            statusState = status;
            status.applyStatusText(leftButtonText);
            status.trackStatusShown();
        }
    }

    private void setDownloadTip(boolean isHd, boolean ready) {
        if (simulateDialog != null) {
            // In the non-WA path the dialog first gets onSuccess(false) and then the result of the
            // install check.
            if (WhatsAppHelper.isWaToDownloadEnabled(Boolean.FALSE)) {
                simulateDialog.onSuccess(true);
            } else {
                simulateDialog.onSuccess(false);
                StickerPack pack = StickerPackLoader.getStickerPack(AppContext.get(), getPresenter().getPackIdentifier());
                boolean installed = pack != null && PackInstallChecker.isInstalled(AppContext.get(), pack.getIdentifier(), false);
                simulateDialog.onSuccess(installed);
            }
        }
        notifyHideLoading(ready);
        Analytics.trackMap("StickerDetail_Tap_Show", EventParamsBuilder.create().put("lang", String.valueOf(RemoteConfigLoader.getInstance().getLang())).build());
    }

    private Unit onShareCopyLinkClick() {
        copyLinkAsync();
        return null;
    }

    private void removeDownloadedRelated(List relatedItems) {
        // Drops items whose key is in the stored downloaded-id list, editing the passed list in
        // place; the caller notifies the adapter.
        List<String> ids = new ArrayList<>(Arrays.asList(PreferenceStore.getInstance().getStringArray("OnlineStickersDownloaded")));
        List<FeedItem> removeList = new ArrayList<>();
        for (FeedItem item : (List<FeedItem>) relatedItems) {
            if (!(item instanceof BaseStickerItem) || !ids.contains(((BaseStickerItem) item).getKey())) {
                continue;
            }
            removeList.add(item);
        }
        relatedItems.removeAll(removeList);
    }

    private Unit onShareCopyIdClick() {
        copyShortId();
        return null;
    }

    /**
     * Drops items whose id has been reported. It edits the passed list in
     * place, and the caller notifies the adapter.
     */
    private void removeReportedRelated(List relatedItems) {
        Set ids = LocalStickerHelper.getReportedStickerIds();
        List<FeedItem> removeList = new ArrayList<>();
        for (FeedItem item : (List<FeedItem>) relatedItems) {
            if (!(item instanceof BaseStickerItem) || !ids.contains(((BaseStickerItem) item).getKey())) {
                continue;
            }
            removeList.add(item);
        }
        relatedItems.removeAll(removeList);
    }

    private void onDownloadDefaultClick(View view) {
        if (ActivityUtils.isFastClick(view)) {
            return;
        }
        DownloadCountHelper.INSTANCE.recordIntent(DownloadCountHelper.IntentPageType.SD);
        logMemeFinish();
        if (getPresenter().isFromNotification()) {
            Analytics.track("Noti_Sticker_Detail_Dld");
        }
        EventParams params = new EventParams();
        if (!TextUtils.isEmpty(pushStyle)) {
            params.put("push_style", pushStyle);
        }
        if (!TextUtils.isEmpty(pushLabel)) {
            params.put("push_label", pushLabel);
        }
        params.put("isAnim", String.valueOf(getAnimFlag()));
        addAnalyticsParams(params);
        Analytics.trackMap("StickerDetail_Download_Click", params.withPortal(getPortal()).put("from", getDownloadPortal()));
        // Plain download path: the DOWNLOAD gate, then the ad guard without the HD condition, then
        // a download without params.
        runWithRewardGate(RewardedAdGate.RewardAction.DOWNLOAD, () -> guardWithRewardAd(false, () -> getPresenter().download(false, null)));
    }

    private Unit onShareSaveToClick() {
        onSaveToPackClick();
        return null;
    }

    private void showReportDialogForUri(Uri uri) {
        Analytics.trackMap("StickerDetail_List_Report_Show", EventParamsBuilder.create().put("lang", String.valueOf(RemoteConfigLoader.getInstance().getLang())).build());
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(getString(2131888078));
        dialog.setMessage(getString(2131887493));
        // The report dialog cannot be cancelled by back press or outside touch; only its two
        // buttons close it.
        dialog.setCancelable(false);
        dialog.setNegativeClickListener(view -> dialog.dismiss());
        dialog.setPositiveClickListener(view -> onReportUriSubmit(dialog, uri, view));
        showManagedDialog(dialog, "report");
    }

    private String getAnalyticsFrom() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        return activity.getIntent().getStringExtra("analytics_from");
    }

    private Unit onShareSaveToPackClick() {
        saveToPackAsync();
        return null;
    }

    private void showReportDialogForItem(BaseStickerItem item) {
        Analytics.trackMap("StickerDetail_List_Report_Show", EventParamsBuilder.create().put("lang", String.valueOf(RemoteConfigLoader.getInstance().getLang())).build());
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(getString(2131888078));
        dialog.setMessage(getString(2131887493));
        dialog.setCancelable(false);
        dialog.setNegativeClickListener(view -> {
            dialog.dismiss();
            Analytics.trackMap("StickerDetail_List_Report_Cancel", EventParamsBuilder.create().put("lang", String.valueOf(RemoteConfigLoader.getInstance().getLang())).build());
        });
        dialog.setPositiveClickListener(view -> onReportItemSubmit(dialog, item, view));
        showManagedDialog(dialog, "report");
    }

    private String getClassificationPortal() {
        // Order matters: virtual stickers report the provider id, then a RalreLin value gives
        // "SinglePack", then mix stickers, then "Diy" without a sticker, else the sticker's
        // classification.
        if (isVirtualSticker) {
            return GifProvider.getProviderId();
        }
        if (!StringUtils.isEmpty(getRalreLin())) {
            return "SinglePack";
        }
        if (isVirtualSticker) {
            return "tenoro";
        }
        if (isMixSticker) {
            if (isMemeSource) {
                return "MemeSticker";
            }
            return "mixsticker";
        }
        if (getCurrentSticker() == null) {
            return "Diy";
        }
        return getCurrentSticker().getClassification();
    }

    private void logMemeFinish() {
        if (isMemeSource) {
            Analytics.trackParams("Tool_Finish", AnalyticsParams.ofValue("MEME"));
        }
    }

    private String getDownloadPortal() {
        String portal = "";
        try {
            // getActivity may be null after detach, so any exception leaves the portal "" and it
            // becomes "unknown".
            portal = getActivity().getIntent().getStringExtra("portal");
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(portal)) {
            portal = "unknown";
        }
        if (isVirtualSticker) {
            return GifProvider.getProviderId();
        }
        // Portals map to fixed names, and anything unlisted becomes "OnlineList". For example,
        // "search_all" gives "Search" and a missing portal gives "OnlineList", except for virtual
        // stickers, which report the provider id.
        if (TextUtils.equals(portal, "search_all") || TextUtils.equals(portal, "search")) {
            return "Search";
        }
        if (TextUtils.equals("MixSticker", portal)) {
            return "MixSticker";
        }
        if (TextUtils.equals("relateds", portal)) {
            return "Related";
        }
        if (TextUtils.equals(portal, "MemeSticker")) {
            return "MemeSticker";
        }
        if (TextUtils.equals(portal, "MainTag")) {
            return "MainTag";
        }
        if (TextUtils.equals(portal, "TagChoose")) {
            return "TagChoose";
        }
        if (TextUtils.equals(portal, "SuperTag")) {
            return "SuperTag";
        }
        if (TextUtils.equals(portal, "Like")) {
            return "Like";
        }
        if (TextUtils.equals("HDStickerDlg", portal)) {
            return "HDStickerDlg";
        }
        return "OnlineList";
    }

    private void onDownloadOnlyClick(View view) {
        if (ActivityUtils.isFastClick(view)) {
            return;
        }
        DownloadCountHelper.INSTANCE.recordIntent(DownloadCountHelper.IntentPageType.SD);
        logMemeFinish();
        if (getPresenter().isFromNotification()) {
            Analytics.track("Noti_Sticker_Detail_Dld");
        }
        EventParams params = new EventParams();
        if (!TextUtils.isEmpty(pushStyle)) {
            params.put("push_style", pushStyle);
        }
        if (!TextUtils.isEmpty(pushLabel)) {
            params.put("push_label", pushLabel);
        }
        params.put("isAnim", String.valueOf(getAnimFlag()));
        addAnalyticsParams(params);
        Analytics.trackMap("StickerDetail_Download_Click", params.withPortal(getPortal()).put("from", getDownloadPortal()));
        // HD download path: the DOWNLOAD gate, then the HD-aware ad guard, then the marked
        // download.
        runWithRewardGate(RewardedAdGate.RewardAction.DOWNLOAD, () -> guardWithRewardAd(true, this::markClickedAndLoading));
    }

    private void resetTitleBar(String stickerId, String shortId) {
        Logger.d(TAG, "short Id" + shortId + " sticker id:" + stickerId);
        if (getContext() != null && getActivity() != null) {
            Logger.d(TAG, "resetTitleBar: ");
            TitleBar.MenuProvider menuProvider = new TitleBar.MenuProvider() {
                // With an online sticker the menu opens the share sheet; without one it falls back
                // to the report dialog.
                private void onMenuClick(View view) {
                    if (getCurrentSticker() != null) {
                        Logger.d(TAG, "setOnMenuItemClick: 1");
                        Analytics.track("StickerDetail_More_Click");
                        showShareDialog(false);
                        return;
                    }
                    Logger.d(TAG, "setOnMenuItemClick: 2");
                    Analytics.track("StickerDetail_More_Click");
                    showReportDialog();
                }

                @Override
                public View createView() {
                    View view = LayoutInflater.from(getContext()).inflate(2131559044, null);
                    ImageView icon = view.findViewById(2131362666);
                    // The menu icon follows the simple-style experiment.
                    if (ExperimentFlag.SD_SIMPLE_STYLE.isEnabled()) {
                        icon.setImageResource(2131231510);
                    } else {
                        icon.setImageResource(2131231507);
                    }
                    view.setOnClickListener(v -> onMenuClick(v));
                    return view;
                }

                @Override
                public void setClickListener(View.OnClickListener listener) {
                }
            };
            TitleBar titleBar = (CustomTitleBar) requireActivity().findViewById(2131363990);
            titleBar.setConfig(new TitleBar.Config.Builder().setBackgroundColor(getResources().getColor(2131100300))
                    .setTitleColor(getResources().getColor(2131100303)).setLeftClick(this::onBackClick).setMenuProvider(menuProvider)
                    .setLeftIcon(2131232222).setShowBottomLine(true).build());
            // The title reads "Show" only when the id contains "sticker_show" and the category is
            // style; otherwise a string resource is used.
            titleBar.setTitle(StringUtils.containsText(stickerId, "sticker_show") && StickerConstants.defaultCategory.isStyle() ? "Show" : getString(2131887090));
        }
    }

    private void updateLicenseFlag() {
        FlagHelper.Config config = FlagHelper.INSTANCE.getConfig();
        // With a config present the flag comes from it; otherwise a null lookup result counts as
        // false.
        if (config != null) {
            flagEnabled = FlagHelper.getFlag(config, getStickerId());
            return;
        }
        flagEnabled = Boolean.TRUE.equals(FlagHelper.getFlagOrNull(getStickerId()));
    }

    private void onSpreadClick(View view) {
        if (!ActivityUtils.isFastClick(view)) {
            Analytics.trackMap("StickerDetail_Spread_Click", EventParamsBuilder.create().put("portal", getSpreadInfoText()).build());
            OnlineSticker sticker = getCurrentSticker();
            if (sticker != null) {
                SpreadHelper.SpreadInfo spreadInfo = sticker.getSdSpreadInfo();
                // The spread link is opened only when the sticker carries spread info.
                if (spreadInfo != null) {
                    SpreadHelper.jumpToUrl(getActivity(), spreadInfo.getUrl());
                }
            }
        }
    }

    private Unit onDialogRetry() {
        Analytics.track("StickerDetail_Dlg_Retry_Download");
        // A retry uses the DOWNLOAD gate when WA-to-download is on, else the ADD_WA gate.
        RewardedAdGate.RewardAction action = WhatsAppHelper.isWaToDownloadEnabled(Boolean.FALSE)
                ? RewardedAdGate.RewardAction.DOWNLOAD : RewardedAdGate.RewardAction.ADD_WA;
        runWithRewardGate(action, () -> getPresenter().download(false, null));
        return Unit.INSTANCE;
    }

    private void checkWaConnect() {
        refreshConnectStatus(false);
    }

    private String getStickerId() {
        OnlineSticker sticker = getCurrentSticker();
        if (sticker == null) {
            return null;
        }
        return sticker.getId();
    }

    private void sendSticker(OnlineSticker sticker) {
        showShareFriendDialog("sd_send_queue", new SharePageUiConfig(getString(2131887600), false, false, ""), "Send", sticker, true);
    }

    private Unit onDialogSeeMore() {
        SimulateDialog dialog = simulateDialog;
        String portal = dialog != null && dialog.getOperateType() == SimulateDialog.OperateType.DOWNLOAD
                ? isWatermarkUnlocked() ? "FwDown_succDLG" : "Down_succDLG"
                : "Add_succDLG";
        HashMap<String, String> map = new HashMap<>();
        map.put("portal", portal);
        Analytics.trackMap("StickerDetail_Dlg_Seemore_Click", map);
        refreshBanner();
        return Unit.INSTANCE;
    }

    private void refreshConnectStatus(boolean userAction) {
        ThreadUtils.runOnIo(() -> refreshConnectUi(userAction));
    }

    private String getRalreLin() {
        OnlineSticker sticker = getCurrentSticker();
        if (sticker != null) {
            return sticker.getRalreLin();
        }
        return null;
    }

    private void onSendClick(View view) {
        if (!ActivityUtils.isFastClick(view)) {
            logMemeFinish();
            DownloadCountHelper.INSTANCE.recordIntent(DownloadCountHelper.IntentPageType.SD);
            if (getPresenter() instanceof StickerDetailPtrImpl) {
                Object source = getPresenter().getSticker();
                OnlineSticker sticker;
                // Online stickers are marked as downloaded for this action; virtual stickers are
                // converted to an online sticker before sending.
                if (source instanceof OnlineSticker) {
                    sticker = (OnlineSticker) source;
                    StickerHelper.markStickerAction(sticker, "download");
                } else {
                    sticker = null;
                }
                if (source instanceof VirtualSticker) {
                    sticker = OnlineStickerConverter.INSTANCE.toOnlineSticker((VirtualSticker) source);
                }
                if (sticker != null) {
                    String pushSourceValue = getPushSource();
                    if (!TextUtils.isEmpty(pushSourceValue)) {
                        Analytics.trackMap("StickerDetail_Send_Click", EventParamsBuilder.create().put("push_source", pushSourceValue).build());
                    } else {
                        Analytics.track("StickerDetail_Send_Click");
                    }
                    OnlineSticker finalSticker = sticker;
                    // The send page opens after the "sac1" ad guard, or at once when no ad is
                    // shown.
                    guardWithRewardAd(false, () -> sendSticker(finalSticker));
                }
            }
        }
    }

    private void addPackToWa(StickerPack pack) {
        WhatsAppHelper.addStickerPack(getActivity(), pack, "box");
    }

    private void refreshConnectUi(boolean userAction) {
        boolean connected;
        if (userAction) {
            // A user-started check asks about folder access directly; background checks only look
            // for persisted folder URIs.
            connected = WaFolderHelper.hasFolderAccess();
        } else {
            List uris = WhatsAppStickerFolder.getPersistedUris();
            connected = uris != null && !uris.isEmpty();
        }
        updateConnectUi(connected, userAction);
    }

    private int getAnimFlag() {
        Bundle arguments = getArguments();
        int anim;
        if (arguments != null) {
            // Bundle.getInt returns 0 for a missing key, so -1 arises only with no arguments or an
            // explicit -1. Only then is the sticker's anim value used.
            anim = arguments.getInt("isAnim");
        } else {
            anim = -1;
        }
        if (arguments != null) {
            arguments.getInt("isHd");
        }
        if (anim == -1) {
            OnlineSticker sticker = getCurrentSticker();
            if (sticker != null) {
                return sticker.getAnim();
            }
        }
        return anim;
    }

    private void downloadOrShowTips() {
        // With the watermark unlocked, a plain download goes through the tips dialog, which can
        // still start it.
        if (isWatermarkUnlocked()) {
            showDownloadTips();
            return;
        }
        startDownload(false);
    }

    private Unit onDialogNext() {
        StickerPack pack = StickerPackLoader.getStickerPack(AppContext.get(), getPresenter().getPackIdentifier());
        // A pack that exists but is not added to WA is added behind the ADD_WA gate; otherwise the
        // page opens the pack maker or the gallery, depending on the category.
        if (pack != null && !PackInstallChecker.isAddedToWa(AppContext.get(), pack.getIdentifier())) {
            runWithRewardGate(RewardedAdGate.RewardAction.ADD_WA, () -> addPackToWa(pack));
        } else {
            AppFlavor category = StickerConstants.defaultCategory;
            if (!category.isAnimated() && !category.isStyle()) {
                ContentOpener.openMakePack(getActivity(), "SDetail", null);
            } else {
                StickerGalleryActivity.start(getActivity());
            }
        }
        return Unit.INSTANCE;
    }

    private void updateConnectUi(boolean connected, boolean userAction) {
        ThreadUtils.runOnUi(() -> updateConnectBannerState(connected, userAction));
    }

    @Override
    public void notifyDownloadIcon(boolean installed) {
        // Presenter callbacks from here down may come on any thread; each posts its real work to
        // the UI thread.
        ThreadUtils.runOnUi(() -> updateDownloadIcon(installed));
    }

    @Override
    public void notifyRelatedFailed(String msg) {
        ThreadUtils.runOnUi(() -> onRelatedFailed(msg));
    }

    @Override
    public void notifyShortId(String text) {
        ThreadUtils.runOnUi(() -> setSecondaryText(text));
    }

    public void setPreviewLoaded(boolean previewLoaded) {
        this.previewLoaded = previewLoaded;
    }

    @Override
    public String getAdPortal() {
        // Fixed portal name used when rendering native ads into the header container.
        return "sdb1";
    }

    @Override
    public void notifyHideLoading(boolean ready) {
        ThreadUtils.runOnUi(() -> onLoadingFinished(ready));
    }

    @Override
    public void notifyShowReward() {
        ThreadUtils.runOnUi(this::showRewardDialog);
    }

    @Override
    public void notifyOperationArea(boolean visible, OnlineSticker sticker, long thumbUpCount, long favorCount, long createTime) {
        ThreadUtils.runOnUi(() -> notifyOperationAreaInternal(visible, sticker, thumbUpCount, favorCount, createTime));
    }

    @Override
    public void updateAICropImage(Uri uri) {
        // Uri.EMPTY marks that no AI crop image is available
        Logger.d(TAG, "updateAICropImage uri = null? " + (uri == Uri.EMPTY));
        if (aiCropClosed.get()) {
            return;
        }
        aiCropView.setVisibility(uri == Uri.EMPTY ? View.GONE : View.VISIBLE);
        if (uri == Uri.EMPTY) {
            // Counter 2 for no crop and 1 for a crop. Either way the scan stops now and cannot
            // restart later.
            aiCropCounter.getCounter().set(2);
            updateAiCropStatus(false);
            return;
        }
        aiCropCounter.getCounter().set(1);
        updateAiCropStatus(false);
        showAiCrop(uri);
    }

    @Override
    public void notifySticker(Uri uri, String authorName, long createTime, boolean isReady, boolean isHd, boolean isTemplate,
            boolean isWhiteListed, List tags, String stickerId, String shortId) {
        ThreadUtils.runOnUi(() -> notifyStickerDelegate(uri, authorName, createTime, isReady, isHd, isTemplate, isWhiteListed, tags,
                stickerId, shortId));
    }

    public boolean isPageLoaded() {
        return previewLoaded;
    }

    @Override
    public void notifyLocalRelated(List uris, boolean clear) {
        ThreadUtils.runOnUi(() -> updateRelatedList(uris, clear));
    }

    @Override
    public StickerDetailPtr createPresenter() {
        // The presenter receives this fragment as its view.
        return new StickerDetailPtrImpl(this);
    }

    @Override
    public void notifyShowActionText() {
        ThreadUtils.runOnUi(this::showLeftButtonText);
    }

    @Override
    public void notifyTapState(boolean isHd, boolean ready) {
        ThreadUtils.runOnUi(() -> setDownloadTip(isHd, ready));
    }

    @Override
    public void hideProgress() {
        ThreadUtils.runOnUi(this::dismissProgress);
    }

    @Override
    public void showDownloadPrepare() {
        ThreadUtils.runOnUi(this::prepareDownloadDialog);
    }

    @Override
    public void showDownloadConnect() {
        ThreadUtils.runOnUi(this::connectDialog);
    }

    public void refreshBanner() {
        // Scrolls the list so the related section, marked by the banner container, comes into
        // view.
        RelatedScroller.INSTANCE.scrollToRelated(recyclerView, bannerContainer);
    }

    @Override
    public void notifyProgress(long delay, String title) {
        ThreadUtils.runOnUi(() -> showProgress(delay, title));
    }

    @Override
    public void showInterstitialAd(AdWrapper ad) {
        ThreadUtils.runOnUi(() -> renderFullAd(ad));
    }

    @Override
    public void showNativeAd(AdWrapper ad) {
        ThreadUtils.runOnUi(() -> renderAdInContainer(ad));
    }

    @Override
    public void notifyDownloadFailed(boolean showToast) {
        ThreadUtils.runOnUi(() -> onDownloadFailed(showToast));
    }

    @Override
    public void notifyStickerId(String text) {
        ThreadUtils.runOnUi(() -> setTertiaryText(text));
    }

    @Override
    public void notifyDialogState(SimulateDialog.SimulateState state) {
        ThreadUtils.runOnUi(() -> dispatchDownloadState(state));
    }

    @Override
    public void notifyTemplateStatus(boolean refreshing) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands document-access results to StickerDocHelper, which runs the pending connect action
        // when it applies.
        StickerDocHelper.INSTANCE.onActivityResult(requestCode, resultCode, data, this::runConnectAction);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131558680, container, false);
    }

    @Override
    public void onDestroy() {
        // Listeners and subscriptions are removed and the parked ad action dropped before the
        // presenter is destroyed, so late ad or event callbacks find nothing to run.
        removeFragmentListener();
        fragmentTracker.clearTags();
        disposeConnect();
        AdManager.getInstance().unregisterLoadListener(sacLoadListener);
        AdManager.getInstance().unregisterLoadListener(sdhrAdListener);
        pendingAction = null;
        getPresenter().destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops the tracker's timer, hides shown flags in the list and cancels the event
        // subscription made in onResume.
        fragmentTracker.stopTimer();
        adapter.hideShownFlag();
        disposeDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        // tryIdle reports whether the tracker resumed things itself; if so, the presenter is not
        // resumed a second time.
        boolean restored = fragmentTracker.tryIdle();
        adapter.showShownFlag();
        getPresenter().setPaused(false);
        subscribeEvents();
        // While a download dialog or tracked dialog is up, the presenter stays paused and the list
        // is not filtered.
        if (!hasPendingDownload()) {
            if (!restored) {
                getPresenter().resume();
            }
            if (!adRendered) {
                adRendered = false;
            }
            refreshFavorList();
        }
        SimulateDialog dialog = simulateDialog;
        // A dialog still showing SUCCESS gets onSuccess again with a fresh install check, so it
        // reflects the pack's state when the user returns.
        if (dialog != null && dialog.isShowing() && simulateDialog.getState() == SimulateDialog.SimulateState.SUCCESS) {
            if (WhatsAppHelper.isWaToDownloadEnabled(Boolean.FALSE)) {
                simulateDialog.onSuccess(true);
            } else {
                StickerPack pack = StickerPackLoader.getStickerPack(AppContext.get(), getPresenter().getPackIdentifier());
                boolean installed = pack != null && PackInstallChecker.isInstalled(AppContext.get(), pack.getIdentifier(), false);
                simulateDialog.onSuccess(installed);
            }
        }
        // Observers are removed before adding a new one, otherwise each resume would stack another
        // observer on the view lifecycle.
        relatedLoaded.removeObservers(getViewLifecycleOwner());
        relatedLoaded.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loaded) {
                if (!loaded) {
                    adapter.setFooterStatusAndRefresh(4, false);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The gate uses the view lifecycle owner and asks isAdEligible and updateRewardGateView
        // for its eligibility and UI refresh.
        rewardGate = new RewardedAdGate(requireActivity(), getViewLifecycleOwner(), GateSource.StickerDetail, () -> isAdEligible(),
                () -> updateRewardGateView());
        rewardGate.start();
        registerFragmentListener();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Only the first match of the sticker type arguments applies: virtual first, then mix,
            // then local.
            if (arguments.get("virtualSticker") instanceof VirtualSticker) {
                VirtualSticker virtualSticker = (VirtualSticker) arguments.get("virtualSticker");
                getPresenter().setVirtualSticker(virtualSticker);
                isVirtualSticker = true;
            } else if (arguments.get("mixToolSticker") instanceof MixSticker) {
                MixSticker mixSticker = (MixSticker) arguments.get("mixToolSticker");
                getPresenter().setMixSticker(mixSticker);
                isMixSticker = true;
            } else if (arguments.get("mineLocalSticker") instanceof SimpleSticker) {
                SimpleSticker simpleSticker = (SimpleSticker) arguments.get("mineLocalSticker");
                getPresenter().setSimpleSticker(simpleSticker);
                isMineLocal = true;
            } else if (arguments.get("mixToolSticker") instanceof MixSticker) {
                MixSticker mixSticker = (MixSticker) arguments.get("mixToolSticker");
                getPresenter().setMixSticker(mixSticker);
                isMixSticker = true;
            }
            // Arguments are read before initRecyclerView, because initViews starts loadSticker,
            // and the presenter and type flags must be set by then.
            getPresenter().setStickerId(arguments.getString("sticker"));
            if (TextUtils.equals(arguments.getString("source"), "MemeSticker")) {
                isMemeSource = true;
            }
            pushStyle = arguments.getString("push_style");
            pushLabel = arguments.getString("push_label");
            pushSource = arguments.getString("push_source");
            openParams = (OpenStickerDetailParams) arguments.getParcelable("openParams");
            getPresenter().setPortal(arguments.getString("source"));
            getPresenter().setParams(openParams);
            getPresenter().setTemplateId(arguments.getString("templateId"));
            fulldataImageUrl = getArguments().getString("fulldataImgUrl");
            Logger.d(TAG, "onViewCreated fulldataImgUrl = " + fulldataImageUrl);
        }
        if (view instanceof ViewGroup) {
            initRecyclerView((ViewGroup) view);
        }
        // Runs after initRecyclerView, because it needs the preview view.
        preloadFulldata();
        updateLicenseFlag();
        subscribeConnectEvents();
        preloadSacAd();
        // The reward ad for watermark-free download is preloaded only while the watermark is still
        // locked.
        if (!isWatermarkUnlocked()) {
            preloadAdIfNeeded();
        }
        downloadLiveData.observe(getViewLifecycleOwner(), saved -> updateSavedState(saved));
        bookmarkLiveData.observe(getViewLifecycleOwner(), bookmarked -> updateBookmarkState(bookmarked));
        // Runs last, as it needs the AI-crop overlay found in initRecyclerView.
        setupPageOffset();
    }

    void showReportDialog() {
        // A sticker already reported does not get the dialog again.
        if (getPresenter().isReported()) {
            return;
        }
        Pair pair = getPresenter().getReportIds();
        Analytics.trackMap("StickerDetail_Report_Show", EventParamsBuilder.create().put("lang", String.valueOf(RemoteConfigLoader.getInstance().getLang())).build());
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(getString(2131888078));
        dialog.setMessage(getString(2131887493));
        dialog.setCancelable(false);
        dialog.setNegativeClickListener(view -> dialog.dismiss());
        dialog.setPositiveClickListener(view -> {
            dialog.dismiss();
            // With no report ids the dialog just closes; otherwise both ids of the pair are
            // reported.
            if (pair == null) {
                return;
            }
            LocalStickerHelper.reportStickers((String) pair.first);
            LocalStickerHelper.reportStickers((String) pair.second);
            Analytics.trackMap("StickerDetail_Report_Submit", EventParamsBuilder.create().put("lang", String.valueOf(RemoteConfigLoader.getInstance().getLang())).build());
        });
        showManagedDialog(dialog, "report");
    }

    @Override
    public SimulateDialog getDownloadDialog() {
        return simulateDialog;
    }

    @Override
    public void notifyRelated(List relatedList, boolean append, boolean clear) {
        // Presenter lists are applied on the UI thread; append and clear choose which kind of item
        // is replaced.
        ThreadUtils.runOnUi(() -> updateRelatedInternal(relatedList, append, clear));
    }
}
