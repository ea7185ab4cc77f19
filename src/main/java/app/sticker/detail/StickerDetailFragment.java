/*
 * Runs the detail screen for one sticker: a preview header above a two-column feed of related
 * stickers, a download or unlock card, ad slots, and share, report and save dialogs. It is the
 * view half of an MVP pair. createPresenter builds a StickerDetailPtrImpl, the presenter reports
 * back through the notify methods, and each notify method posts its work to the UI thread before
 * touching views. Click handlers first pass a rewarded-ad gate, then may pass an interstitial
 * gate, and only then call the presenter to download. Download progress, arriving as presenter
 * calls or event-bus messages, drives the state of the shared downloadDialog. onViewCreated must
 * pass arguments to the presenter before initViews starts loading, and a FragmentTracker pauses
 * the presenter while tracked dialogs are open and resumes it once they close.
 */
package app.sticker.detail;

import ads.model.AdInfo;
import ads.listener.AdListener2;
import ads.manager.AdManager;
import ads.manager.AdPlacement;
import ads.model.AdWrapper;
import app.ads.SearchAdListener;
import app.ads2.AdConfig2;
import ads2.AdLoadException;
import app.ads2.AdRenderer;
import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;
import related.RelatedScroller;
import mvp.BaseMvpFragment;
import app.base.ContentOpener;
import app.flavor.AppFlavor;
import app.collection.data.StickerManager;
import app.config2.ExperimentFlag;
import app.config2.RemoteConfigLoader;
import app.saf.StickerDocHelper;
import core.AppContext;
import app.dialog.DownloadTipsDialog;
import app.dialog2.MessageDialog;
import app.dialogs2.FeedAdHelper;
import app.diversion.GooglePlayHelper;
import app.event.EventBus;
import app.event.NoOpSubscriber;
import app.event.MsgEvent;
import feed.items.FeedItem;
import sticker.list.StickerBaseAdapter;
import app.sticker.item.ShareItem;
import app.sticker.item.OnlineStickerItem;
import app.sticker.item.WhatsAppStickerItem;
import app.sticker.item.BaseStickerItem;
import app.sylatia.GuideManager;
import ui.spotlight.SpotlightListener;
import app.ralrelin.RalreLinManager;
import app.lifecycle.StickerConstants;
import tenor.OnlineStickerApi;
import log.Logger2;
import app.dalvero.WAScanner;
import app.permission.PermissionRequester;
import app.permission.PermissionResult;
import app.permission.PermissionType;
import app.push.PushSource;
import app.report.ItemClickReporter;
import app.reward.RewardDialog;
import sticker.wrapper.StickerWrapper;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import app.pack.share.ShareToFriendDialog;
import share.ShareCollectData;
import share.SharePageUiConfig;
import share.ShareToFriendPageData;
import app.share.ShareArea;
import ui.sendshare.SendShareDialog;
import app.function.ShareSourceType;
import app.spread.CounterHolder;
import app.spread.SpreadHelper;
import events.EventParams;
import events.EventParamsBuilder;
import app.sticker.cloud.CloudStorageManager;
import app.sticker.cloud.GlobalSettingsHelper;
import app.sticker.cloud.StickerHelper;
import app.sticker.detail2.DownloadParams;
import app.sticker.detail2.StickerDetailPtr;
import app.sticker.detail2.StickerDetailPtrImpl;
import app.sticker.detail2.StickerDetailView;
import app.sticker2.AdShowLimit;
import app.sticker2.DownloadCountHelper;
import com.bratelio.sticker.pack.StickerPackLoader;
import app.sticker2.PackInstallChecker;
import app.sticker2.LocalStickerHelper;
import app.sticker2.SimulateDialog;
import app.sticker2.StickerFloatHelper;
import app.sticker2.TelegramHelper;
import app.sticker2.WaFolderHelper;
import app.sticker2.WhatsAppHelper;
import app.sticker5.StickerMapper;
import app.storage.PreferenceStore;
import titlebar.TitleBar;
import ads.reward.GateSource;
import ads.reward.RewardedAdGate;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.BaseBundle;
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
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.uc.UserCenter;
import com.calrolin.uikit.widget.loading.LoadingView;
import com.calrolin.uikit.widget.loading.LoadingWithTitleFragment;
import com.calrolin.uikit.widget.loading.LoadingWithTitleStyle;
import com.bratelio.serverAnalysis.Item;
import com.bratelio.sticker.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.http.AiTagStore;
import com.bratelio.sticker.http.TagViewReporter;
import com.bratelio.sticker.moudle.detail.SimpleSticker;
import com.bratelio.sticker.moudle.detail.StickerActionDialog;
import com.bratelio.sticker.moudle.detail.StickerDetailSheet;
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess;
import com.bratelio.sticker.moudle.maker.anim.StickerGalleryActivity;
import com.bratelio.sticker.moudle.maker.result.save.to.pack.SaveToPackActivity;
import com.bratelio.sticker.moudle.stickers.detail.StickerDetailStyle1Activity;
import com.bratelio.sticker.opener.OpenStickerDetailParams;
import com.bratelio.sticker.pojo.MixSticker;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.pojo.VirtualSticker;
import com.bratelio.sticker.pojo.DalveRo;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.ImageLoadUtils;
import com.bratelio.sticker.utils.OnlineStickerConverter;
import com.bratelio.sticker.utils.SafHelper;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ToastUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import com.bratelio.sticker.widgets.ConnectWABanner;
import com.bratelio.sticker.widgets.CustomTitleBar;
import com.bratelio.sticker.widgets.SafeStaggeredGridLayoutManager;
import com.bratelio.sticker.utils.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The generic argument makes getPresenter() return StickerDetailPtr, so code that needs members
 * only StickerDetailPtrImpl has checks the type first, or casts directly as openRecentSticker
 * does.
 */
public class StickerDetailFragment extends BaseMvpFragment<StickerDetailPtr> implements StickerDetailView {
    private static final String TAG = "SDFra";

    private String packName;
    /**
     * Set together with previewUri in bindStickerData; showSendQueue turns it into a string for
     * the send page, so the value is null until the presenter has delivered a sticker.
     */
    private Uri stickerUri;
    /**
     * Null until notifySticker arrives; showShareDialog attaches the preview to the share dialog
     * only when this is set.
     */
    private Uri previewUri;
    private String pushStyle;
    private String pushLabel;
    private String pushSource;
    /**
     * Action waiting for the interstitial started by tryShowInterstitial; interstitialListener
     * runs it once and clears it, and onDestroy drops it so it cannot run after teardown.
     */
    private Runnable pendingAction;
    /**
     * Created lazily by loadSinglePack on the first bind that has a current sticker, then reused
     * for later binds.
     */
    private RalreLinManager singlePackHelper;
    private OpenStickerDetailParams openParams;
    /**
     * Created in onViewCreated; while it is null, runWithAdGateSimple and bindAdGateViews skip the
     * gate, so a click before the view exists runs its action directly.
     */
    private RewardedAdGate adHelper;
    /**
     * Holds the subscription made in onResume and disposed in onPause, so its messages are only
     * handled while the fragment is resumed.
     */
    private CompositeDisposable resumeDisposables;
    /**
     * Holds the subscription made in onViewCreated, which lives until onDestroy disposes it.
     */
    private CompositeDisposable eventDisposables;
    private RecyclerView recyclerView;
    private StickerBaseAdapter stickerFeedAdapter;
    private View.OnClickListener activeClickListener;
    private SimpleDraweeView previewImage;
    private ImageView tgIcon;
    private View headerView;
    private LoadingView loadingView;
    private CardView downloadCard;
    private TextView actionText;
    private ViewGroup adContainer;
    private FrameLayout adLoadingContainer;
    private View bottomSpacer;
    private View waTipView;
    private ConnectWABanner connectBanner;
    private FrameLayout bannerContainer;
    private FrameLayout saveToPackContainer;
    /**
     * Progress and result dialog shared by every download path. showDownloadDialog creates it only
     * when the sdd1 config allows it, and the dismiss and finish paths set it back to null, so
     * every user checks for null.
     */
    private SimulateDialog downloadDialog;
    /**
     * Callbacks from FragmentTracker, registered on the child FragmentManager at most once and
     * removed in onDestroy.
     */
    private FragmentManager.FragmentLifecycleCallbacks savedFragmentState;
    /**
     * Tracks dialogs by tag and pauses the presenter when the first tracked dialog appears, then
     * resumes it when the last one goes. This way preview playback or loading work stops while a
     * report, reward or tips dialog covers the screen.
     */
    private final FragmentTracker managedDialogs = new FragmentTracker(new FragmentTracker.IdleListener() {
        @Override
        public void onEmpty() {
            getPresenter().resume();
        }

        @Override
        public void onFirstAdded() {
            getPresenter().pause();
        }
    });
    private boolean adRewarded = false;
    private String stickerId = null;
    private String shortId = null;
    private File stickerFile = null;
    private boolean isVirtualSticker = false;
    private boolean isMixSticker = false;
    private boolean isMineLocalSticker = false;
    private boolean isMemeSticker = false;
    /**
     * Written with postValue from the save-to-pack callback, which lets that callback run on any
     * thread.
     */
    private MutableLiveData saveToPackData = new MutableLiveData();
    private MutableLiveData packLiveData = new MutableLiveData();
    /**
     * Passed to the share dialog as its selected ids; this fragment never adds to it, so the
     * dialog receives whatever the set holds.
     */
    private final HashSet excludedIds = new HashSet<>();
    private final CounterHolder counterHolder = new CounterHolder();
    /**
     * One-shot listener for the sac1 interstitial. On event code 9 it unregisters itself, then
     * reads pendingAction and clears it before running it, so a repeated event or a nested gate
     * call cannot run the same action twice.
     */
    private final AdListener2 interstitialListener = new AdListener2() {
        @Override
        public void onAdEvent(AdWrapper adWrapper, int event, Map map) {
            if (event == 9) {
                AdManager.getInstance().unregisterLoadListener(StickerDetailFragment.this.interstitialListener);
                Runnable runnable = pendingAction;
                pendingAction = null;
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
    };
    /**
     * Work to resume after the storage-access flow returns; onConnectWa sets it and
     * runPendingAction runs it once from onActivityResult.
     */
    private Runnable pendingRunnable = null;
    /**
     * TRUE once a related list is bound and FALSE when loading it fails; the observer installed in
     * onResume reacts only to FALSE, by settling the list footer.
     */
    private final MutableLiveData listVisibleData = new MutableLiveData();
    /**
     * Taken from the fulldataImgUrl argument and loaded into the preview by preloadFulldata before
     * the presenter delivers the real sticker URI.
     */
    private String fulldataUrl = null;
    private boolean guideShowing = false;
    private boolean isFavorite = false;
    private int retryCount = 0;
    private final AtomicBoolean downloadInProgress = new AtomicBoolean(false);
    /**
     * Handles the two actions on related-feed items: a menu on one view and opening the item's own
     * detail page on the other.
     */
    private final StickerBaseAdapter.ItemActionListener itemMenuListener = new StickerBaseAdapter.ItemActionListener() {
        // Only the report entry has an effect; the method returns true for every entry, so the
        // popup treats each click as consumed.
        private boolean handleMenuItem(BaseStickerItem item, MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.menu_item_sticker_report) {
                showReportDialogAsync(item);
            }
            return true;
        }

        @Override
        public void onPrimaryAction(View anchor, BaseStickerItem item) {
            // createPopupMenu may return null, and the menu analytics event is sent only once a
            // menu exists.
            PopupMenu popupMenu = ActivityUtils.createPopupMenu(anchor.getContext(), anchor, R.menu.local_sticker_item_menu);
            if (popupMenu == null) {
                return;
            }
            Analytics.eventWithMap("StickerDetail_Item_Menu_Click", EventParamsBuilder.create().put("lang", String.valueOf(RemoteConfigLoader.getInstance().getLang())).build());
            popupMenu.setOnMenuItemClickListener(menuItem -> handleMenuItem(item, menuItem));
        }

        @Override
        public void onSecondaryAction(View view, BaseStickerItem item) {
            // The index comes from the adapter's current item list, so it shifts as reported or
            // downloaded items are filtered out.
            AnalyticsParams params = AnalyticsParams.of("index", String.valueOf(stickerFeedAdapter.indexOfItem(item)));

            String pushStyle = null;
            if (openParams != null) {
                pushStyle = openParams.resolvePushStyle();
            }
            if (!TextUtils.isEmpty(pushStyle)) {
                params.put("push_style", pushStyle);
            }

            String pushLabel = null;
            if (openParams != null) {
                pushLabel = openParams.getPushParentLabel();
            }
            if (!TextUtils.isEmpty(pushLabel)) {
                params.put("push_label", pushLabel);
            }
            String pushSource = getPushSource();
            if (!TextUtils.isEmpty(pushSource)) {
                params.put("push_source", pushSource);
            }
            if (item.getData() instanceof OnlineSticker) {
                String strategy = ((OnlineSticker) item.getData()).getStrategy();
                if (!TextUtils.isEmpty(strategy)) {
                    params.put("strategy", strategy);
                }
            }

            Analytics.eventWithParams("StickerDetail_Item_Click", params);
            // The item type decides the route: a DalveRo opens by local file path under the
            // local_list portal, and an OnlineSticker opens by id under relateds. Any other item
            // type is only logged.
            if (item.getData() instanceof DalveRo) {
                ContentOpener.openStickerDetail(getActivity(),
                        ((DalveRo) item.getData()).getPath(), null,
                        null, false, "local_list", null, -1, -1,
                        null, null);
                return;
            }
            if (item.getData() instanceof OnlineSticker) {
                OnlineSticker os = (OnlineSticker) item.getData();
                // The view Item stored in the sticker extras is reported as clicked and is also
                // passed in the new page's params, so the next detail page can tie its events to
                // this impression.
                Object extra = os.getExtras().getObjectExtra("ONLINE_STICKER_EXTRA_VIEW_ITEM_KEY");
                Item viewItem = extra instanceof Item ? (Item) extra : null;
                if (viewItem != null) {
                    ItemClickReporter.INSTANCE.addItem(viewItem);
                }
                ContentOpener.openStickerDetail(getActivity(), ((OnlineSticker) item.getData()).getId(), null, null, false, "relateds", null, ((OnlineSticker) item.getData()).getIsHD(), ((OnlineSticker) item.getData()).getAnim(), null,
                        new OpenStickerDetailParams(null, null, -1, os.getStrategy(), viewItem));
            }
        }
    };
    private boolean isFirstRun = true;
    /**
     * Read once when the fragment is constructed, so later remote-config changes do not affect an
     * open detail page.
     */
    private final boolean isSendQueueEnabled = !StringUtils.isEmpty(RemoteConfigLoader.getInstance().getSendQueueConfig());
    private final boolean isTagEnabled = !CollectionUtils.isEmpty(ShareArea.Companion.getItemsForKey("sd_send_queue"));
    private boolean isFirstEditShow = true;
    private final View.OnClickListener sendClickListener = this::onSendClick;
    private final View.OnClickListener downloadClickListener = this::onDownloadClick;
    /**
     * Listener for the no-watermark rewarded ad that unlockWithAd loads. Preload results are
     * ignored, and a real load renders the ad in the no-water placement.
     */
    private final AdListener2 sdhrAdListener = new AdListener2() {
        @Override
        public void onAdLoaded(AdInfo adInfo, AdWrapper adWrapper, boolean preload) {
            AdListener2.super.onAdLoaded(adInfo, adWrapper, preload);
            // Preload callbacks are ignored. Only the other load path hides the loading
            // screen and shows the ad.
            if (preload) {
                return;
            }
            Logger2.debug(TAG, "ad sdhr load success");
            dismissNoWaterLoading();
            AdRenderer.render(getActivity(), adWrapper, AdPlacement.getNoWaterPlacement());
        }

        @Override
        public void onAdEvent(AdWrapper adWrapper, int event, Map map) {
            AdListener2.super.onAdEvent(adWrapper, event, map);
            Logger2.debug(TAG, "ad sdhr load event = " + event);
            // Event 1 is logged as rewarded-complete: loading is dismissed and the presenter's
            // reward target is unlocked. Event 2 is logged as rewarded-stop: a toast shows and the
            // failure reason is "failed_" plus the map's code, so code 3 gives failed_3 and a null
            // map gives failed_0.
            if (event == 1) {
                Logger2.debug(TAG, "ad sdhr load TYPE_AD_REWARDED_COMPLETE");
                dismissNoWaterLoading();
                openRecentSticker();
                Analytics.event("StickerDetail_Reward_Succ");
                return;
            }
            if (event == 2) {
                Logger2.debug(TAG, "ad sdhr load TYPE_AD_REWARDED_STOP");
                dismissNoWaterLoading();
                ToastUtils.show(AppContext.get(), R.string.error_common_tip);
                Object errCode = map != null && map.containsKey("code") ? map.get("code") : Integer.valueOf(0);
                Analytics.eventWithMap("StickerDetail_Reward_Failed", EventParamsBuilder.create().put("reason", "failed_" + errCode).build());
                return;
            }
            // On event 6, logged as rewarded-close, the success dialog opens only if the presenter
            // now reports the watermark unlocked, and the listener unregisters so a later load
            // does not call back here.
            if (event == 6) {
                Logger2.debug(TAG, "ad sdhr load TYPE_AD_REWARDED_CLOSE");
                if (isNoWatermark()) {
                    showDownloadSuccessDialog(true);
                }
                AdManager.getInstance().unregisterLoadListener(this);
            }
        }

        @Override
        public void onAdLoadFailed(AdInfo adInfo, boolean preload, AdLoadException error) {
            AdListener2.super.onAdLoadFailed(adInfo, preload, error);
            if (preload) {
                return;
            }
            dismissNoWaterLoading();
            ToastUtils.show(getContext(), R.string.sdk_error_no_ads_available);
            AdManager.getInstance().unregisterLoadListener(this);
            Logger2.debug(TAG, "ad sdhr load onAdLoadFailed");
        }
    };
    private final View.OnClickListener unlockClickListener = this::onUnlockClick;
    /**
     * One instance is reused for every unlock attempt, so showNoWaterLoading removes it first if
     * it is still added from the last attempt.
     */
    private LoadingWithTitleFragment noWaterLoadingDialog = LoadingWithTitleFragment.newInstance(LoadingWithTitleStyle.STYLE_WHILE);
    /**
     * Bound to the looper of the thread that constructs the fragment. It runs the 5-second loading
     * timeout, and onDestroy removes its callbacks.
     */
    private final Handler noWaterHandler = new Handler();
    /**
     * Adapter callbacks for local media items: selecting one opens the list report dialog, and the
     * removal callback opens the item as a local sticker detail page.
     */
    private final StickerBaseAdapter.MediaListener uriListener = new StickerBaseAdapter.MediaListener() {
        @Override
        public void onMediaSelected(Uri uri) {
            showListReportDialogAsync(uri);
        }

        @Override
        public void onMediaRemoved(Uri uri) {
            openLocalStickerAsync(uri);
        }
    };
    /**
     * Fixed listener instances, so listeners can be compared by identity; onDownloadDialogResume
     * relies on this, where downloadAddClickListener runs onDownloadWaClick and
     * downloadWaClickListener runs onDownloadOnlyClick.
     */
    private final View.OnClickListener editClickListener = this::onEditClick;
    private final View.OnClickListener diyClickListener = this::onDiyClick;
    private final View.OnClickListener peltaRexClickListener = this::onPeltaRexDownloadClick;
    private final View.OnClickListener downloadOnlyClickListener = this::onDownloadAddClick;
    private final View.OnClickListener downloadAddClickListener = this::onDownloadWaClick;
    private final View.OnClickListener downloadWaClickListener = this::onDownloadOnlyClick;
    private final View.OnClickListener downloadDialogClickListener = this::onSpreadClick;
    private int counter = 0;

    /**
     * Share dialog "more" callback; it hands off to the presenter and returns null as the Unit
     * result.
     */
    private Unit onSecondaryAction() {
        getPresenter().onShareMore();
        return null;
    }

    /**
     * Adapter callbacks may arrive off the UI thread, so dialog creation is posted to it.
     */
    private void showReportDialogAsync(BaseStickerItem item) {
        ThreadUtils.runOnUiThread(() -> showItemReportDialog(item));
    }

    private Unit onSendToAppClick() {
        OnlineSticker sticker = getCurrentSticker();
        if (sticker != null) {
            getPresenter().sendToApp(sticker, getActivity());
        }
        return null;
    }

    private void showListReportDialogAsync(Uri uri) {
        ThreadUtils.runOnUiThread(() -> showListReportDialog(uri));
    }

    /**
     * The setting is written before the view is hidden, so the tip stays closed on later detail
     * pages too.
     */
    private void onWaTipClose(View view) {
        Analytics.event("StickerDetail_WA_Tip_Click");
        GlobalSettingsHelper.disableStickerLocalTip();
        waTipView.setVisibility(View.GONE);
    }

    private Unit onBookmarkClick() {
        OnlineSticker sticker = getCurrentSticker();
        if (sticker != null) {
            toggleBookmark(sticker);
        }
        return null;
    }

    /**
     * Report dialog for a local media item in the list. It cannot be cancelled, so the user must
     * choose, and the "report" tag lets the tracker pause the presenter while it is open.
     */
    private void showListReportDialog(Uri uri) {
        Analytics.eventWithMap("StickerDetail_List_Report_Show", EventParamsBuilder.create().put("lang", String.valueOf(RemoteConfigLoader.getInstance().getLang())).build());
        MessageDialog dlg = new MessageDialog(getActivity());
        dlg.setTitle(getString(R.string.report_comfirm_title));
        dlg.setCancelable(false);
        dlg.setNegativeClickListener(v -> dlg.dismiss());
        dlg.setPositiveClickListener(v -> onListReportConfirmed(dlg, uri, v));
        showManagedDialog(dlg, "report");
    }

    private Unit onConnectBannerClick() {
        requestStoragePermission();
        return Unit.INSTANCE;
    }

    private Unit onEditActionClick() {
        openEditAction();
        return null;
    }

    /**
     * Same dialog as the list report, but it reports a feed item by key, and only this one logs a
     * cancel event.
     */
    private void showItemReportDialog(BaseStickerItem item) {
        Analytics.eventWithMap("StickerDetail_List_Report_Show", EventParamsBuilder.create().put("lang", String.valueOf(RemoteConfigLoader.getInstance().getLang())).build());
        MessageDialog dlg = new MessageDialog(getActivity());
        dlg.setTitle(getString(R.string.report_comfirm_title));
        dlg.setCancelable(false);
        dlg.setNegativeClickListener(v -> {
            dlg.dismiss();
            Analytics.eventWithMap("StickerDetail_List_Report_Cancel", EventParamsBuilder.create().put("lang", String.valueOf(RemoteConfigLoader.getInstance().getLang())).build());
        });
        dlg.setPositiveClickListener(v -> onItemReportConfirmed(dlg, item, v));
        showManagedDialog(dlg, "report");
    }

    /**
     * The badge click hands the current sticker, which may be null, to TelegramHelper.
     */
    private void onMediaClick(View view) {
        TelegramHelper.openInTelegram(getActivity(), getCurrentSticker());
    }

    private Unit onChooseOptionsClick() {
        showChooseOptions();
        return null;
    }

    /**
     * Only meme stickers log Tool_Finish; the send and download handlers call this before gating,
     * so the event is logged even if the later action never runs.
     */
    private void logToolFinish() {
        if (isMemeSticker) {
            Analytics.eventWithParams("Tool_Finish", AnalyticsParams.ofValue("MEME"));
        }
    }

    /**
     * Adds push_source only when getPushSource finds one, either from the argument or from the
     * normalized external source.
     */
    private void appendPushSource(EventParams params) {
        String pushSource = getPushSource();
        if (!TextUtils.isEmpty(pushSource)) {
            params.put("push_source", pushSource);
        }
    }

    /**
     * Opens the send queue for the sd_send_queue key with autoSend set to true, passing the
     * current stickerFile, which may still be null if the watermarked copy is not ready.
     */
    private void sendStickerToQueue(OnlineSticker sticker) {
        showSendQueue("sd_send_queue", new SharePageUiConfig(getString(2131887600), false, false, ""), "Send", sticker, true);
    }

    private Unit onCopyShortIdAction() {
        copyShortIdToClipboard();
        return null;
    }

    /**
     * Skipped while the fragment is detached. The title reads Show only when stickerId equals
     * sticker_show and the default category is a style category; otherwise it comes from a string
     * resource.
     */
    private void setupTitleBar(String stickerId, String shortId) {
        Logger2.debug(TAG, "short Id" + shortId + " sticker id:" + stickerId);
        if (getContext() != null && getActivity() != null) {
            Logger2.debug(TAG, "resetTitleBar: ");
            TitleBar.MenuItemProvider menuItem = new TitleBar.MenuItemProvider() {
                // With a current online sticker the menu opens the share dialog in share mode;
                // without one, such as a local or mix sticker, it falls back to the report menu.
                private void onMenuClick(View view) {
                    if (getCurrentSticker() != null) {
                        Logger2.debug(TAG, "setOnMenuItemClick: 1");
                        Analytics.event("StickerDetail_More_Click");
                        showShareDialog(false);
                        return;
                    }
                    Logger2.debug(TAG, "setOnMenuItemClick: 2");
                    Analytics.event("StickerDetail_More_Click");
                    showReportMenu();
                }

                @Override
                public View createView() {
                    View view = LayoutInflater.from(getContext()).inflate(2131559044, null);
                    ImageView icon = (ImageView) view.findViewById(2131362666);
                    if (ExperimentFlag.SD_SIMPLE_STYLE.isEnabled()) {
                        icon.setImageResource(2131231510);
                    } else {
                        icon.setImageResource(2131231507);
                    }
                    view.setOnClickListener(v -> onMenuClick(v));
                    return view;
                }

                @Override
                public void setClickListener(View.OnClickListener listener) {}
            };
            TitleBar titleBar = (CustomTitleBar) requireActivity().findViewById(2131363990);
            titleBar.setConfig(new TitleBar.Config.Builder().setTitleColor(getResources().getColor(2131100300))
                    .setBgColor(getResources().getColor(2131100303)).setOnBackClick(this::onBackClick).addMenu(menuItem)
                    .setBackIcon(2131232222).setShowBack(true).build());
            titleBar.setTitle(StringUtils.isEqual(stickerId, "sticker_show") && StickerConstants.defaultCategory.isStyle() ? "Show" : getString(2131887090));
        }
    }

    /**
     * Toggles on the presence check with value 1: present means the unbookmark event and a
     * queryStickers call with the same id and value, and absent means a new collection entry with
     * the mapped item. Only the adding path shows a toast.
     */
    private void toggleBookmark(OnlineSticker cloudSticker) {
        if (StickerManager.getInstance().hasStickerWithCount(cloudSticker.getId(), 1)) {
            Analytics.event("StickerDetail_unBookmark_Click");
            StickerManager.getInstance().queryStickers(cloudSticker.getId(), null, 1);
            return;
        }
        Analytics.event("StickerDetail_Bookmark_Click");
        StickerManager.getInstance().createCollection(null, 1, StickerMapper.toItem(cloudSticker));
        ToastUtils.show(AppContext.get(), R.string.favorite_toast_add_done);
    }

    /**
     * Runs only with StickerDetailPtrImpl. An OnlineSticker is marked with the download action and
     * a VirtualSticker is converted; any other sticker type leaves sticker null, so nothing is
     * sent. The send queue then opens after the interstitial gate, or at once if no interstitial
     * is shown.
     */
    private void onSendClick(View view) {
        if (ActivityUtils.isDoubleClick(view)) {
            return;
        }
        logToolFinish();
        DownloadCountHelper.INSTANCE.recordIntent(DownloadCountHelper.IntentPageType.SD);
        if (getPresenter() instanceof StickerDetailPtrImpl) {
            Object currItem = getPresenter().getSticker();
            OnlineSticker sticker;
            if (currItem instanceof OnlineSticker) {
                sticker = (OnlineSticker) currItem;
                StickerHelper.markStickerAction(sticker, "download");
            } else {
                sticker = null;
            }
            if (currItem instanceof VirtualSticker) {
                sticker = OnlineStickerConverter.INSTANCE.toOnlineSticker((VirtualSticker) currItem);
            }
            if (sticker != null) {
                String sendPushSource = getPushSource();
                if (!TextUtils.isEmpty(sendPushSource)) {
                    Analytics.eventWithMap("StickerDetail_Send_Click", EventParamsBuilder.create().put("push_source", sendPushSource).build());
                } else {
                    Analytics.event("StickerDetail_Send_Click");
                }
                final OnlineSticker finalSticker = sticker;
                runWithAdGate(false, () -> sendStickerToQueue(finalSticker));
            }
        }
    }

    private Unit onSaveToAction() {
        saveToClick();
        return null;
    }

    /**
     * Checks folder access on a background thread; onConnectResultAsync brings the result back to
     * the UI thread.
     */
    private void refreshConnectStateAsync() {
        ThreadUtils.runOnBackground(this::refreshConnectState);
    }

    /**
     * Logs the edit-show event at most once for each fragment instance, however many times the
     * sticker is bound again.
     */
    private void logEditShow() {
        if (isFirstEditShow) {
            Analytics.event("StickerDetail_Edit_Show");
            isFirstEditShow = false;
        }
    }

    /**
     * With the watermark unlocked, the tips dialog comes first and its still-download button leads
     * to the success dialog; otherwise the success dialog opens directly.
     */
    private void onDownloadConfirmed() {
        if (isNoWatermark()) {
            showDownloadTips();
            return;
        }
        showDownloadSuccessDialog(false);
    }

    private Unit onSaveToPackAction() {
        saveToPackClick();
        return null;
    }

    private void refreshConnectState() {
        onConnectResultAsync(WaFolderHelper.hasFolderAccess());
    }

    /**
     * The event name follows the flag: true gives StickerDetail_Fwdown_Click and false gives
     * StickerDetail_Down_Click. The author is an empty string when no online sticker is loaded,
     * and push fields come from openParams rather than the raw arguments.
     */
    private void logDownloadClick(boolean unlock) {
        String eventType = unlock ? "Fwdown" : "Down";
        HashMap map = new HashMap<>();
        map.putAll(buildStatParams());
        map.put("author", getCurrentSticker() == null ? "" : getCurrentSticker().getAuthorTypeName());
        String pushStyle = null;
        if (openParams != null) {
            pushStyle = openParams.resolvePushStyle();
        }
        if (!TextUtils.isEmpty(pushStyle)) {
            map.put("push_style", pushStyle);
        }
        String pushLabel = null;
        if (openParams != null) {
            pushLabel = openParams.getPushParentLabel();
        }
        if (!TextUtils.isEmpty(pushLabel)) {
            map.put("push_label", pushLabel);
        }
        Analytics.eventWithMap("StickerDetail_" + eventType + "_Click", map);
    }

    /**
     * Path for the plain download card: it records the intent, logs with the portal, then runs
     * onDownloadConfirmed behind the DOWNLOAD reward gate, or directly when there is no gate.
     */
    private void onDownloadClick(View view) {
        if (ActivityUtils.isDoubleClick(view)) {
            return;
        }
        DownloadCountHelper.INSTANCE.recordIntent(DownloadCountHelper.IntentPageType.SD);
        if (getPresenter().isFromNotification()) {
            Analytics.event("Noti_Sticker_Detail_Dld");
        }
        EventParams params = new EventParams();
        if (!TextUtils.isEmpty(pushStyle)) {
            params.put("push_style", pushStyle);
        }
        if (!TextUtils.isEmpty(pushLabel)) {
            params.put("push_label", pushLabel);
        }
        params.put("isAnim", String.valueOf(getAnimFlag()));
        appendPushSource(params);
        Analytics.eventWithMap("StickerDetail_Download_Click", params.withPortal(getPortalOrDefault()));
        runWithAdGateSimple(RewardedAdGate.RewardAction.DOWNLOAD, this::onDownloadConfirmed);
    }

    /**
     * Dismiss callback of the download dialog. The portal is FwDown_succ for a DOWNLOAD dialog
     * with the watermark unlocked and Down_succ for a DOWNLOAD dialog otherwise; any other type,
     * or no dialog, gives Add_succ.
     */
    private Unit onDownloadDialogDismissed() {
        // read the dialog type before it is cleared
        SimulateDialog dialog = this.downloadDialog;
        finishDownloadDialog();
        String portal = dialog != null && dialog.getOperateType() == SimulateDialog.OperateType.DOWNLOAD
                ? isNoWatermark() ? "FwDown_succ" : "Down_succ" : "Add_succ";
        HashMap params = new HashMap<>();
        params.put("portal", portal);
        Analytics.eventWithMap("StickerDetail_Dlg_Show", params);
        this.downloadDialog = null;
        return Unit.INSTANCE;
    }

    private void onConnectResultAsync(boolean result) {
        ThreadUtils.runOnUiThread(() -> onConnectResult(result));
    }

    /**
     * If the WA connection is already enabled the banner is hidden; otherwise it is shown and its
     * connect action starts the storage-access flow in onConnectWa.
     */
    private void showConnectBanner() {
        if (GlobalSettingsHelper.isStickerPackWaConnectEnabled()) {
            connectBanner.setVisibility(View.GONE);
            return;
        }
        connectBanner.setVisibility(View.VISIBLE);
        connectBanner.setOnConnect(this::onConnectWa);
    }

    /**
     * Loads the rewarded ad only when no reward is already running and the watermark is still
     * locked. The listener is unregistered before it is registered again, so it cannot be added
     * twice. The 5-second post hides the loading screen even if the ad never answers. Both
     * branches log the Fwdown click.
     */
    private void unlockWithAd() {
        if (!RewardedAdGate.isRewardingNow() && !isNoWatermark()) {
            Logger2.debug(TAG, "no water is lock!");
            showNoWaterLoading();
            AdInfo adInfo = AdConfig2.getAdInfo(AdPlacement.getNoWaterPlacement());
            AdManager.getInstance().unregisterLoadListener(sdhrAdListener);
            AdManager.getInstance().loadAdWithCallback(adInfo, sdhrAdListener);
            noWaterHandler.postDelayed(this::dismissNoWaterLoading, 5000L);
        } else {
            Logger2.debug(TAG, "no water is unlock!");
            showDownloadSuccessDialog(true);
        }
        logDownloadClick(true);
    }

    private void clearDownloadFlag() {
        getPresenter().startDownload(false);
    }

    /**
     * On success the local settings are enabled, event 200004 is posted on the bus, the banner is
     * hidden and the folder is marked connected and refreshed. On failure the banner shows its
     * connect button again for another try.
     */
    private void onConnectResult(boolean result) {
        if (result) {
            GlobalSettingsHelper.enableStickerAndPackLocal();
            EventBus.getInstance().post(new MsgEvent(200004, ""));
            connectBanner.setVisibility(View.GONE);
            WaFolderHelper.markConnected("StickerDetail");
            WaFolderHelper.refresh();
            Analytics.event("StickerDetail_Connect_EXP_Success");
            return;
        }
        connectBanner.showConnectButton();
    }

    /**
     * Marks the connect start before asking for storage permission; the result arrives in
     * onConnectResultEvent.
     */
    private void requestStoragePermission() {
        WaFolderHelper.markConnectStart("StickerDetail");
        PermissionRequester.request(requireActivity(), getParentFragmentManager(), PermissionType.STORAGE,
                "StickerDetail_ConnectWA", false,
                this::onConnectResultEvent);
    }

    private void onUnlockClick(View view) {
        if (ActivityUtils.isDoubleClick(view)) {
            return;
        }
        DownloadCountHelper.INSTANCE.recordIntent(DownloadCountHelper.IntentPageType.SD);
        if (getPresenter().isFromNotification()) {
            Analytics.event("Noti_Sticker_Detail_Dld");
        }
        runWithAdGateSimple(RewardedAdGate.RewardAction.DOWNLOAD, this::unlockWithAd);
    }

    /**
     * Retry from the download dialog picks DOWNLOAD when WA-to-download is enabled and ADD_WA
     * otherwise, then resets the presenter's download flag.
     */
    private Unit retryDownloadWithGate() {
        Analytics.event("StickerDetail_Dlg_Retry_Download");
        RewardedAdGate.RewardAction action = WhatsAppHelper.isWaToDownloadEnabled(Boolean.FALSE) ? RewardedAdGate.RewardAction.DOWNLOAD : RewardedAdGate.RewardAction.ADD_WA;
        runWithAdGateSimple(action, this::clearDownloadFlag);
        return Unit.INSTANCE;
    }

    /**
     * While a rewarded ad is showing, the interstitial is skipped and the action runs at once.
     * When tryShowInterstitial returns true, the action is left to interstitialListener; otherwise
     * it runs here.
     */
    private void runWithAdGate(boolean proOnly, Runnable action) {
        if (!RewardedAdGate.isRewardingNow() && tryShowInterstitial(proOnly, action)) {
            return;
        }
        action.run();
    }

    /**
     * Called from the timeout, the load callback and the failure callback, so it must tolerate an
     * already dismissed dialog. It also removes any fragment still tagged noWaterLoading, and it
     * allows state loss so a call after onSaveInstanceState does not throw.
     */
    private void dismissNoWaterLoading() {
        noWaterLoadingDialog.dismissAllowingStateLoss();
        Fragment df = getChildFragmentManager().findFragmentByTag("noWaterLoading");
        if (df != null) {
            getChildFragmentManager().beginTransaction().remove(df).commitAllowingStateLoss();
        }
    }

    /**
     * Edit from the card reports the portal from getEditSource, then asks the presenter to start
     * making from this sticker.
     */
    private void onEditClick(View view) {
        if (ActivityUtils.isDoubleClick(view)) {
            return;
        }
        Analytics.eventWithMap("StickerDetail_Edit_Click", EventParamsBuilder.withActivity(getActivity()).put("portal", getEditSource()).build());
        getPresenter().makeFromSticker();
    }

    /**
     * Uses the same portal choice as the dismiss callback with a DLG suffix, so a DOWNLOAD dialog
     * with the watermark unlocked reports FwDown_succDLG.
     */
    private Unit onSeeMoreDialogClick() {
        SimulateDialog dialog = this.downloadDialog;
        String portal = dialog != null && dialog.getOperateType() == SimulateDialog.OperateType.DOWNLOAD
                ? isNoWatermark() ? "FwDown_succDLG" : "Down_succDLG" : "Add_succDLG";
        HashMap params = new HashMap<>();
        params.put("portal", portal);
        Analytics.eventWithMap("StickerDetail_Dlg_Seemore_Click", params);
        refreshBanner();
        return Unit.INSTANCE;
    }

    /**
     * When the gate accepts the action, tryRunRewarded returns true and onLoaded is not run here;
     * without a gate, or when it returns false, onLoaded runs at once.
     */
    private void runWithAdGateSimple(RewardedAdGate.RewardAction action, Runnable onLoaded) {
        RewardedAdGate helper = adHelper;
        if (helper != null && helper.tryRunRewarded(action, onLoaded)) {
            return;
        }
        onLoaded.run();
    }

    /**
     * Maps a download state to the dialog and does nothing when no dialog exists, for example when
     * the sdd1 config disabled it.
     */
    private void handleDialogState(SimulateDialog.SimulateState state) {
        Logger2.debug(TAG, "dlg state = " + state);
        if (downloadDialog != null) {
            switch (state) {
                case FAIL:
                    downloadDialog.onFail();
                    return;
                case SUCCESS: {
                    if (WhatsAppHelper.isWaToDownloadEnabled(Boolean.FALSE)) {
                        downloadDialog.onSuccess(true);
                        return;
                    }
                    // A null pack counts as not added, so the dialog shows its not-added success
                    // state.
                    StickerPack pack = StickerPackLoader.getStickerPack(AppContext.get(), getPresenter().getPackIdentifier());
                    boolean added = pack != null && PackInstallChecker.isPackAdded(AppContext.get(), pack.getIdentifier(), false);
                    downloadDialog.onSuccess(added);
                    return;
                }
                case OOPS:
                    downloadDialog.onOops();
                    break;
                case CANCEL:
                    break;
                case CONNECT:
                    downloadDialog.onConnect();
                    // falls through to prepare
                case PREPARE:
                    downloadDialog.reset();
                    return;
                default:
                    return;
            }
            // oops and cancel both end in the cancel state
            downloadDialog.onCancel();
        }
    }

    /**
     * Opens the text maker under the DIY source with the sticker's text field, or null when no
     * online sticker is loaded.
     */
    private void onDiyClick(View view) {
        if (ActivityUtils.isDoubleClick(view)) {
            return;
        }
        Analytics.eventWithMap("StickerDetail_Edit_Click", new EventParams().withPortal("text"));
        String text = getCurrentSticker() != null ? getCurrentSticker().getTextField() : null;
        ToolsMakerProcess.create().openTextMaker(getContext(), text, "DIY");
    }

    private void addToPack(StickerPack pack) {
        WhatsAppHelper.addStickerPack(getActivity(), pack, "box");
    }

    /**
     * Turns the action card into an unlock button whenever both views exist, then lets the reward
     * gate refresh its status views on top.
     */
    private void updateActionButton(boolean showPriceLabel, boolean isEdited) {
        if (downloadCard != null) {
            TextView text = this.actionText;
            if (text != null) {
                text.setText(R.string.unlock);
                this.actionText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                downloadCard.setOnClickListener(unlockClickListener);
                RewardedAdGate helper = adHelper;
                if (helper != null) {
                    helper.updateStatusUi();
                }
            }
        }
    }

    /**
     * Removes reported stickers and already downloaded stickers from the adapter's list in place,
     * then redraws. It runs on each resume with no dialog open, so items reported or downloaded
     * elsewhere disappear.
     */
    private void filterFeedItems() {
        StickerBaseAdapter adapter = stickerFeedAdapter;
        if (adapter != null && !CollectionUtils.isEmpty(adapter.getItems())) {
            removeReportedItems(stickerFeedAdapter.getItems());
            removeDownloadedItems(stickerFeedAdapter.getItems());
            stickerFeedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Final step of the add chain: the presenter download starts with false, and an open dialog is
     * marked ADD_WA so its later result texts match.
     */
    private void peltaRexAction() {
        getPresenter().startDownload(false);
        SimulateDialog dialog = this.downloadDialog;
        if (dialog != null) {
            dialog.setOperateType(SimulateDialog.OperateType.ADD_WA);
        }
    }

    /**
     * Primary dialog button. A pack that exists but is not installed is added behind the ADD_WA
     * gate. With no pack, or one already installed, non-animated non-style categories open
     * make-pack and the rest open the gallery.
     */
    private Unit onPeltaRexClick() {
        StickerPack pack = StickerPackLoader.getStickerPack(AppContext.get(), getPresenter().getPackIdentifier());
        if (pack != null && !PackInstallChecker.isPackInstalled(AppContext.get(), pack.getIdentifier())) {
            runWithAdGateSimple(RewardedAdGate.RewardAction.ADD_WA, () -> addToPack(pack));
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

    /**
     * saveImageFile downloads over the network, so it runs on a background thread.
     */
    private void saveImageAsync(String uri, String stickerId) {
        ThreadUtils.runOnBackground(() -> saveImageFile(uri, stickerId));
    }

    private void peltaRexWithAdGate() {
        runWithAdGate(false, this::peltaRexAction);
    }

    /**
     * In share mode with a sticker the presenter is told the share sheet is showing; send mode
     * skips that. The id falls back to an empty string without a sticker, and the sticker preview
     * is attached only after previewUri is known.
     */
    private void showShareDialog(boolean sendMode) {
        if (!sendMode && getCurrentSticker() != null) {
            getPresenter().onShareShown();
        }
        String id = getCurrentSticker() != null ? getCurrentSticker().getId() : "";
        SendShareDialog dialog;
        if (sendMode) {
            dialog = SendShareDialog.Factory.newSendInstance(ShareArea.ShareType.SD_SEND, ShareSourceType.ShareFunction.SD_FUNCTION, "sdd1");
        } else {
            dialog = SendShareDialog.Factory.newShareInstance(ShareArea.ShareType.SD_SHARE, ShareSourceType.ShareFunction.SD_FUNCTION, id, getPresenter().getShortId(), getPresenter().getShareUrl(), "ssd1");
        }
        dialog.setSelectedIds(excludedIds);
        dialog.setOnDownloadClick(this::onUnlockAction);
        dialog.setOnMoreClick(this::onSecondaryAction);
        dialog.setOnOpenClick(this::onSendToAppClick);
        dialog.setOnBookmarkClick(this::onBookmarkClick);
        dialog.setOnEditClick(this::onEditActionClick);
        dialog.setOnCopyLinkClick(this::onChooseOptionsClick);
        dialog.setOnCopyIdClick(this::onCopyShortIdAction);
        dialog.setOnSaveToClick(this::onSaveToAction);
        dialog.setOnSaveToPackClick(this::onSaveToPackAction);
        Uri uri = previewUri;
        if (uri != null) {
            dialog.setStickerUri(uri);
            dialog.setStickerFile(ImageLoadUtils.resolve(previewUri.toString()));
        }
        dialog.show(getChildFragmentManager(), null);
    }

    /**
     * Caches the remote image and then makes the watermarked copy. Only when both steps return a
     * file is stickerFile replaced and the dialog told on the UI thread; otherwise the earlier
     * file stays.
     */
    private void saveImageFile(String uri, String stickerId) {
        File cached = CloudStorageManager.downloadStickerToCache(stickerId, uri);
        if (cached != null) {
            File saved = CloudStorageManager.createWatermarkedFile(cached, stickerId);
            if (saved != null) {
                stickerFile = saved;
                updateDialogFileAsync();
            }
        }
    }

    /**
     * Same double-click guard, intent recording and click logging as the other download buttons,
     * but it also adds the stat source from getPortalForStat.
     */
    private void onPeltaRexDownloadClick(View view) {
        if (ActivityUtils.isDoubleClick(view)) {
            return;
        }
        DownloadCountHelper.INSTANCE.recordIntent(DownloadCountHelper.IntentPageType.SD);
        logToolFinish();
        if (getPresenter().isFromNotification()) {
            Analytics.event("Noti_Sticker_Detail_Dld");
        }
        EventParams params = new EventParams();
        if (!TextUtils.isEmpty(pushStyle)) {
            params.put("push_style", pushStyle);
        }
        if (!TextUtils.isEmpty(pushLabel)) {
            params.put("push_label", pushLabel);
        }
        params.put("isAnim", String.valueOf(getAnimFlag()));
        appendPushSource(params);
        Analytics.eventWithMap("StickerDetail_Download_Click", params.withPortal(getPortalOrDefault()).withSource(getPortalForStat()));
        // Passes the ADD_WA gate, then an interstitial gate, then peltaRexAction. That last step
        // starts the download with false and marks the dialog as ADD_WA.
        runWithAdGateSimple(RewardedAdGate.RewardAction.ADD_WA, this::peltaRexWithAdGate);
    }

    /**
     * Starts loading the reward ad before closing the dialog, so the load is already running when
     * the user sees the page again.
     */
    private void onRewardClaimed(RewardDialog dialog, View v) {
        getPresenter().loadRewardAd();
        dialog.dismiss();
        Analytics.event("StickerDetail_RewardDlg_Reward");
    }

    /**
     * Returns with downloadDialog still null when the sdd1 config is off; callers check for that.
     * If the download tag is not trackable, the presenter is paused here and finishDownloadDialog
     * resumes it in the same case. The texts come from the current fields, and later updates go
     * through updateShortId, updateStickerId and updateDialogFile.
     */
    private void showDownloadDialog() {
        if (!AdConfig2.getSdd1Config().first) {
            return;
        }
        if (!managedDialogs.isTrackable("download")) {
            getPresenter().pause();
        }
        (downloadDialog = new SimulateDialog()).action(requireActivity(), StickerActionDialog.Type2.STICKER, StickerDetailSheet.DetailType.STICKER);
        downloadDialog.setDismissAction(this::onDownloadDialogDismissed);
        downloadDialog.setSecondaryAction(this::retryDownloadWithGate);
        downloadDialog.setTertiaryAction(this::onSeeMoreDialogClick);
        downloadDialog.setPrimaryAction(this::onPeltaRexClick);
        Logger2.debug(TAG, "showDownloadDlg: " + getCurrentSticker() + " " + getPresenter().isEditable());
        downloadDialog.setResultFile(stickerFile);
        downloadDialog.setPrimaryText(packName);
        downloadDialog.setSecondaryText(shortId);
        downloadDialog.setTertiaryText(stickerId);
        downloadDialog.show(getChildFragmentManager());
        Analytics.event("StickerDetail_Dlg_Show_Download");
    }

    /**
     * Only switches an open dialog to its connect state; no dialog is created here.
     */
    private void showDialogConnect() {
        SimulateDialog dialog = this.downloadDialog;
        if (dialog != null) {
            dialog.onConnect();
        }
    }

    /**
     * The clicked tag replaces the preview URI that bindStickerData stored on the card; the
     * presenter download then starts with true.
     */
    private void markClickedAndShow() {
        downloadCard.setTag("clicked");
        getPresenter().startDownload(true);
    }

    private Unit onDialogDownloadSuccess() {
        showDownloadSuccessDialog(false);
        return Unit.INSTANCE;
    }

    /**
     * Tracked under the reward tag, so the presenter pauses while it is open; claiming the reward
     * hands off to onRewardClaimed.
     */
    private void showRewardDialog() {
        RewardDialog dlg = new RewardDialog(getActivity());
        dlg.setOnCloseClick(v -> {
            Analytics.event("StickerDetail_RewardDlg_Close");
            dlg.dismiss();
        });
        dlg.setOnRewardClick(v -> onRewardClaimed(dlg, v));
        showManagedDialog(dlg, "reward");
        Analytics.event("StickerDetail_RewardDlg_Show");
    }

    /**
     * Shows the action text again, fails the open dialog, and adds the no-ads toast only when
     * asked.
     */
    private void onDownloadFailed(boolean showToast) {
        notifyShowActionText();
        SimulateDialog dialog = this.downloadDialog;
        if (dialog != null) {
            dialog.onFail();
        }
        if (showToast) {
            ToastUtils.show(getActivity(), R.string.sdk_error_no_ads_available);
        }
    }

    private void markFavoriteOnClick() {
        runWithAdGate(true, this::markClickedAndShow);
    }

    /**
     * Untracked tags show at once. For tracked ones, the tag is registered before show so the
     * tracker pauses the presenter first; if show throws, for example after the window is gone,
     * the tag is untracked so it does not stay counted as open.
     */
    private void showManagedDialog(Dialog dialog, String tag) {
        if (dialog != null) {
            if (!managedDialogs.isTrackable(tag)) {
                dialog.show();
                return;
            }
            managedDialogs.setDismissTag(dialog, tag);
            managedDialogs.track(tag);
            try {
                dialog.show();
            } catch (Throwable e) {
                managedDialogs.untrack(tag);
                Logger2.error(TAG, "showManagedDialog", e);
            }
        }
    }

    /**
     * Prepare step from the presenter: it makes sure a dialog exists and resets it, and switches
     * it to DOWNLOAD when activeClickListener is one of the two compared listeners.
     */
    private void onDownloadDialogResume() {
        if (this.downloadDialog == null) {
            showDownloadDialog();
        }
        SimulateDialog dialog = this.downloadDialog;
        if (dialog != null) {
            dialog.reset();
        }
        View.OnClickListener listener = activeClickListener;
        if (listener == downloadAddClickListener || listener == downloadWaClickListener) {
            SimulateDialog current = this.downloadDialog;
            if (current != null) {
                current.setOperateType(SimulateDialog.OperateType.DOWNLOAD);
            }
        }
    }

    /**
     * Chain for this button: ADD_WA reward gate, then interstitial gate with proOnly true, then
     * markClickedAndShow, which starts the presenter download with true.
     */
    private void onDownloadAddClick(View view) {
        if (ActivityUtils.isDoubleClick(view)) {
            return;
        }
        DownloadCountHelper.INSTANCE.recordIntent(DownloadCountHelper.IntentPageType.SD);
        logToolFinish();
        if (getPresenter().isFromNotification()) {
            Analytics.event("Noti_Sticker_Detail_Dld");
        }
        EventParams params = new EventParams();
        if (!TextUtils.isEmpty(pushStyle)) {
            params.put("push_style", pushStyle);
        }
        if (!TextUtils.isEmpty(pushLabel)) {
            params.put("push_label", pushLabel);
        }
        params.put("isAnim", String.valueOf(getAnimFlag()));
        appendPushSource(params);
        Analytics.eventWithMap("StickerDetail_Download_Click", params.withPortal(getPortalOrDefault()).withSource(getPortalForStat()));
        runWithAdGateSimple(RewardedAdGate.RewardAction.ADD_WA, this::markFavoriteOnClick);
    }

    /**
     * Send-queue unlock callback; it reuses the unlock click handler and passes a null view.
     */
    private Unit onSendQueueUnlock() {
        unlockClickListener.onClick(null);
        return Unit.INSTANCE;
    }

    /**
     * Does nothing when detached, since the dialog needs a context.
     */
    private void showDownloadTips() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        DownloadTipsDialog dlg = new DownloadTipsDialog(context, R.style.Theme_Dialog_Alert);
        dlg.setOnStillClickListener(this::onDialogDownloadSuccess);
        showManagedDialog(dlg, "download_tips");
    }

    /**
     * Makes sure a dialog exists, then labels it FwDown_succDlg or Down_succDlg and sets DOWNLOAD.
     * The presenter download starts even when the config left the dialog null.
     */
    private void showDownloadSuccessDialog(boolean isUnlock) {
        if (this.downloadDialog == null) {
            showDownloadDialog();
        }
        String portal = isUnlock ? "FwDown_succDlg" : "Down_succDlg";
        SimulateDialog.OperateType type = SimulateDialog.OperateType.DOWNLOAD;
        // the dialog stays null when its config is disabled
        if (this.downloadDialog != null) {
            this.downloadDialog.setTitle(portal);
            this.downloadDialog.setOperateType(type);
        }
        DownloadParams params = new DownloadParams(type, isUnlock);
        getPresenter().download(false, params);
    }

    private void resetDownloadFlag() {
        getPresenter().startDownload(false);
    }

    /**
     * A DialogFragment that is still added cannot be shown again, so the instance left from an
     * earlier attempt is removed first.
     */
    private void showNoWaterLoading() {
        if (noWaterLoadingDialog.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(noWaterLoadingDialog).commitAllowingStateLoss();
        }
        noWaterLoadingDialog.show(getChildFragmentManager(), "noWaterLoading");
    }

    /**
     * With WA-to-download the dialog shows success as added; otherwise it first shows not-added
     * and then the real added state from the installed-pack check. Hiding the loading view is
     * posted to the UI thread.
     */
    private void updateStateAndShow(boolean noWater, boolean ignoreAd) {
        if (downloadDialog != null) {
            if (WhatsAppHelper.isWaToDownloadEnabled(Boolean.FALSE)) {
                downloadDialog.onSuccess(true);
            } else {
                downloadDialog.onSuccess(false);
                StickerPack pack = StickerPackLoader.getStickerPack(AppContext.get(), getPresenter().getPackIdentifier());
                boolean added = pack != null && PackInstallChecker.isPackAdded(AppContext.get(), pack.getIdentifier(), false);
                downloadDialog.onSuccess(added);
            }
        }
        notifyHideLoading(ignoreAd);
        Analytics.eventWithMap("StickerDetail_Tap_Show", EventParamsBuilder.create().put("lang", String.valueOf(RemoteConfigLoader.getInstance().getLang())).build());
    }

    private void downloadWithAdGateOnly() {
        runWithAdGate(false, this::resetDownloadFlag);
    }

    /**
     * Tagged showProgress so that hideProgress can find this fragment and remove it.
     */
    private void showProgressFragment(long delay, String msg) {
        LoadingWithTitleFragment.newInstance(LoadingWithTitleStyle.STYLE_WHILE, false, msg)
                .show(getChildFragmentManager(), "showProgress");
    }

    /**
     * Collects matches first and removes them afterwards, so the loop never changes the list it
     * walks. Items that are not BaseStickerItem always stay, and a sticker goes only when its key
     * is in the stored OnlineStickersDownloaded array.
     */
    private void removeDownloadedItems(List list) {
        List downloaded = new ArrayList<>(Arrays.asList(PreferenceStore.getInstance().getStringArray("OnlineStickersDownloaded")));
        List toRemove = new ArrayList<>();
        for (FeedItem item : (List<FeedItem>) list) {
            if (!(item instanceof BaseStickerItem) || !downloaded.contains(((BaseStickerItem) item).getKey())) {
                continue;
            }
            toRemove.add(item);
        }
        list.removeAll(toRemove);
    }

    /**
     * Chain for this button: DOWNLOAD reward gate, then interstitial gate with proOnly false, then
     * resetDownloadFlag, which starts the presenter download with false.
     */
    private void onDownloadWaClick(View view) {
        if (ActivityUtils.isDoubleClick(view)) {
            return;
        }
        DownloadCountHelper.INSTANCE.recordIntent(DownloadCountHelper.IntentPageType.SD);
        logToolFinish();
        if (getPresenter().isFromNotification()) {
            Analytics.event("Noti_Sticker_Detail_Dld");
        }
        EventParams params = new EventParams();
        if (!TextUtils.isEmpty(pushStyle)) {
            params.put("push_style", pushStyle);
        }
        if (!TextUtils.isEmpty(pushLabel)) {
            params.put("push_label", pushLabel);
        }
        params.put("isAnim", String.valueOf(getAnimFlag()));
        appendPushSource(params);
        Analytics.eventWithMap("StickerDetail_Download_Click", params.withPortal(getPortalOrDefault()).withSource(getPortalForStat()));
        runWithAdGateSimple(RewardedAdGate.RewardAction.DOWNLOAD, this::downloadWithAdGateOnly);
    }

    /**
     * A height of zero means the spacer has not been laid out, so the padding stays unchanged.
     * Otherwise the list's bottom padding becomes the spacer height, so the last items can scroll
     * clear of the bottom bar.
     */
    private void adjustBottomPadding() {
        if (!ActivityUtils.isDestroyed(getContext())) {
            int height = bottomSpacer.getHeight();
            if (height > 0) {
                View list = recyclerView;
                list.setPadding(list.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), height);
            }
        }
    }

    /**
     * Makes the header's banner container visible once related items exist.
     */
    private void showFooterPadding() {
        View header = headerView;
        if (header != null) {
            header.findViewById(R.id.banner_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same two-pass removal as removeDownloadedItems, using the reported ids from
     * LocalStickerHelper.
     */
    private void removeReportedItems(List list) {
        Set reported = LocalStickerHelper.getReportedStickerIds();
        List toRemove = new ArrayList<>();
        for (FeedItem item : (List<FeedItem>) list) {
            if (!(item instanceof BaseStickerItem) || !reported.contains(((BaseStickerItem) item).getKey())) {
                continue;
            }
            toRemove.add(item);
        }
        list.removeAll(toRemove);
    }

    private void markClickedAndDownload() {
        downloadCard.setTag("clicked");
        getPresenter().startDownload(true);
    }

    /**
     * Fresco reuses the old controller and animation autoplay follows remote config. When the
     * final image is set and the fragment is still attached, the spinner hides; only a call with a
     * stickerId then starts the watermarked file save, so the full-data preload, which passes
     * null, saves nothing.
     */
    private void loadPreview(Uri uri, String stickerId) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
        Logger2.debug(TAG, "notify sticker uri = " + uri);
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(RemoteConfigLoader.getInstance().isAutoPlayPreview())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo info, Animatable anim) {
                        Logger2.debug(TAG, "preview load uri = " + uri.toString());
                        if (getContext() != null) {
                            loadingView.hide();
                            if (stickerId != null) {
                                saveImageAsync(uri.toString(), stickerId);
                            }
                        }
                    }
                })
                .setOldController(previewImage.getController())
                .build();
        previewImage.setController(controller);
    }

    /**
     * Returns false, so the caller runs the action itself, when an HD skip applies, the frequency
     * limit blocks, or no sac1 ad is already cached; no ad is loaded here. For example, proOnly
     * true, HD download ad enabled, a non-VIP user and a stored count of 3 skip the interstitial.
     * When an ad is shown, the action is stored, the listener is registered, and the limit records
     * the show.
     */
    private boolean tryShowInterstitial(boolean proOnly, Runnable action) {
        if (proOnly && RemoteConfigLoader.getInstance().isHdDownloadAdEnabled() && !UserCenter.getInstance().isVip() && PreferenceStore.getInstance().getLong("hd_sticker_download_count") >= 0) {
            return false;
        }
        if (!AdShowLimit.getSTICKER_DOWNLOAD().shouldShowAd(true)) {
            return false;
        }
        AdInfo adInfo = AdConfig2.getAdInfo("sac1");
        AdWrapper adWrapper = AdManager.getInstance().loadAdFromCache(adInfo, true);
        if (adWrapper == null) {
            return false;
        }
        pendingAction = action;
        AdManager.getInstance().registerLoadListener(adInfo, interstitialListener);
        AdRenderer.render(getActivity(), adWrapper, "sac1");
        AdShowLimit.getSTICKER_DOWNLOAD().markShown();
        return true;
    }

    /**
     * Earlier checks win: virtual gives tenoro, a RalreLin gives SinglePack, mix gives MemeSticker
     * or mixsticker, no online sticker gives Diy, and anything else gives the sticker's
     * classification.
     */
    private String getEditSource() {
        if (isVirtualSticker) {
            return "tenoro";
        }
        if (!StringUtils.isEmpty(getRalreLinOrNull())) {
            return "SinglePack";
        }
        if (isVirtualSticker) {
            return "tenoro";
        }
        if (isMixSticker) {
            if (isMemeSticker) {
                return "MemeSticker";
            }
            return "mixsticker";
        }
        if (getCurrentSticker() == null) {
            return "Diy";
        }
        return getCurrentSticker().getClassification();
    }

    private void downloadHdWithAdGate() {
        runWithAdGate(true, this::markClickedAndDownload);
    }

    /**
     * Warms the sac1 cache so that tryShowInterstitial, which only reads the cache, can find an ad
     * at click time.
     */
    private void preloadAdsOnStart() {
        AdInfo adInfo = AdConfig2.getAdInfo("sac1");
        if (AdManager.getInstance().loadAdFromCache(adInfo, false) == null) {
            AdManager.getInstance().loadAd(adInfo);
        }
    }

    /**
     * The queue comes from a ShareArea keyed by place, and the same place is the fragment tag; its
     * unlock callback reruns the unlock click handler.
     */
    private void showSendQueue(String place, SharePageUiConfig title, String action, OnlineSticker sticker, boolean autoSend) {
        ShareArea shareArea = new ShareArea();
        shareArea.setKey(place);
        ShareToFriendDialog.Companion.newInstance(new ShareToFriendPageData(title, new ShareCollectData("StickerDetail", action), "sdd1", shareArea.getQueue(), sticker, stickerFile, autoSend, StringUtils.uriToString(stickerUri),
                this::onSendQueueUnlock)).show(getChildFragmentManager(), place);
    }

    /**
     * Maps the portal intent extra to a stat source; a detached fragment or a missing extra
     * becomes unknown, which then falls through to OnlineList. Virtual stickers always give Tenor,
     * and search or search_all gives Search.
     */
    private String getPortalForStat() {
        String portal = "";
        try {
            portal = getActivity().getIntent().getStringExtra("portal");
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(portal)) {
            portal = "unknown";
        }

        String key;
        if (isVirtualSticker) {
            key = "Tenor";
        } else if (TextUtils.equals(portal, "search_all") || TextUtils.equals(portal, "search")) {
            key = "Search";
        } else if (TextUtils.equals("MixSticker", portal)) {
            key = "MixSticker";
        } else if (TextUtils.equals("relateds", portal)) {
            key = "Related";
        } else if (TextUtils.equals(portal, "MemeSticker")) {
            key = "MemeSticker";
        } else if (TextUtils.equals(portal, "MainTag")) {
            key = "MainTag";
        } else if (TextUtils.equals(portal, "TagChoose")) {
            key = "TagChoose";
        } else if (TextUtils.equals(portal, "SuperTag")) {
            key = "SuperTag";
        } else if (TextUtils.equals(portal, "Like")) {
            key = "Like";
        } else if (TextUtils.equals("HDStickerDlg", portal)) {
            key = "HDStickerDlg";
        } else {
            key = "OnlineList";
        }
        return key;
    }

    /**
     * Chain for this button: DOWNLOAD reward gate, then interstitial gate with proOnly true, then
     * markClickedAndDownload, which starts the presenter download with true.
     */
    private void onDownloadOnlyClick(View view) {
        if (ActivityUtils.isDoubleClick(view)) {
            return;
        }
        DownloadCountHelper.INSTANCE.recordIntent(DownloadCountHelper.IntentPageType.SD);
        logToolFinish();
        if (getPresenter().isFromNotification()) {
            Analytics.event("Noti_Sticker_Detail_Dld");
        }
        EventParams params = new EventParams();
        if (!TextUtils.isEmpty(pushStyle)) {
            params.put("push_style", pushStyle);
        }
        if (!TextUtils.isEmpty(pushLabel)) {
            params.put("push_label", pushLabel);
        }
        params.put("isAnim", String.valueOf(getAnimFlag()));
        appendPushSource(params);
        Analytics.eventWithMap("StickerDetail_Download_Click", params.withPortal(getPortalOrDefault()).withSource(getPortalForStat()));
        runWithAdGateSimple(RewardedAdGate.RewardAction.DOWNLOAD, this::downloadHdWithAdGate);
    }

    private void updateOperationArea(boolean visible, OnlineSticker sticker, long thumbupNum, long favorNum, long createTime) {
        Logger2.debug(TAG,
                "notifyOperationArea: visible=" + visible + "; thumbup num=" + thumbupNum + "; favor num=" + favorNum + "; createTime=" + createTime);
        if (!ActivityUtils.isDestroyed(getActivity())) {
            isAdded();
        }
    }

    /**
     * Replaces any earlier subscription. Each subscription goes into the bag in onSubscribe, so
     * disposing the bag ends delivery. Code 500000 carries a download result string handled off
     * the UI thread, and code 400011 carries an upload flag that is true only for the exact text
     * "true".
     */
    private void subscribeEvents() {
        disposeEventSubscription();
        eventDisposables = new CompositeDisposable();
        EventBus.getInstance().observe(MsgEvent.class).subscribe(new NoOpSubscriber<MsgEvent>() {
            @Override
            public void onSubscribe(Disposable subscription) {
                eventDisposables.add(subscription);
            }

            @Override
            public void onNext(MsgEvent event) {
                Logger2.debug(TAG, "onNext: code=" + event.getCode() + "; msg=" + event.getMessage());
                if (event.getCode() == 500000) {
                    onDownloadEventAsync(event.getMessage());
                    return;
                }
                if (event.getCode() == 400011) {
                    onApiUploadStatusAsync(event.getMessage().equals(String.valueOf(true)));
                }
            }
        });
    }

    /**
     * Called in onViewCreated, when the id may still be null, and again on each bind once the
     * sticker is known.
     */
    private void initStickerTagSetting() {
        isFavorite = StickerHelper.isStickerInList(OnlineStickerApi.StickerOperation.LIKE, getStickerId());
    }

    /**
     * Does nothing on a double click, and does not navigate without a sticker and its spread info,
     * although the click is still logged with an empty portal.
     */
    private void onSpreadClick(View view) {
        if (!ActivityUtils.isDoubleClick(view)) {
            Analytics.eventWithMap("StickerDetail_Spread_Click", EventParamsBuilder.create().put("portal", getSpreadPortal()).build());
            OnlineSticker sticker = getCurrentSticker();
            if (sticker != null) {
                SpreadHelper.SpreadInfo sdSpreadInfo = sticker.getSdSpreadInfo();
                if (sdSpreadInfo != null) {
                    SpreadHelper.jumpToUrl(getActivity(), sdSpreadInfo.getUrl());
                }
            }
        }
    }

    /**
     * Skipped when detached. replace first removes every existing ShareItem, so a refreshed local
     * list does not duplicate entries; each URI then becomes a new ShareItem appended at the end.
     */
    private void addRelatedUris(List relatedList, boolean replace) {
        if (!ActivityUtils.isDestroyed(getActivity()) && isAdded()) {
            if (replace) {
                List removerList = new ArrayList<>();
                for (FeedItem item : (List<FeedItem>) stickerFeedAdapter.getItems()) {
                    if (item instanceof ShareItem) {
                        removerList.add(item);
                    }
                }
                stickerFeedAdapter.removeItems(removerList);
            }
            List feedItems = new ArrayList<>();
            for (Uri uri : (List<Uri>) relatedList) {
                feedItems.add(new ShareItem(uri));
            }
            stickerFeedAdapter.appendAll(new ArrayList<>(feedItems));
            stickerFeedAdapter.notifyDataSetChangedOnUi();
        }
    }

    /**
     * Only active between onResume and onPause; message code 1000 closes the download dialog if it
     * is showing.
     */
    private void subscribeResumeEvents() {
        disposeResumeSubscription();
        resumeDisposables = new CompositeDisposable();
        EventBus.getInstance().observe(MsgEvent.class).subscribe(new NoOpSubscriber<MsgEvent>() {
            @Override
            public void onSubscribe(Disposable subscription) {
                resumeDisposables.add(subscription);
            }

            @Override
            public void onNext(MsgEvent event) {
                Logger2.debug(TAG, "onNext: code=" + event.getCode() + "; msg=" + event.getMessage());
                if (event.getCode() == 1000 && downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
            }
        });
    }

    private String getStickerId() {
        OnlineSticker sticker = getCurrentSticker();
        if (sticker == null) {
            return null;
        }
        return sticker.getId();
    }

    /**
     * Skipped when detached. With replace, appending removes existing WhatsAppStickerItems and
     * inserting removes existing OnlineStickerItems. Appended items get feed ads mixed in at
     * spacing 2 relative to the current list; inserted items go to the top and get ads only when
     * the adapter was empty.
     */
    private void updateRelatedList(List relatedList, boolean append, boolean replace) {
        if (!ActivityUtils.isDestroyed(getActivity()) && isAdded()) {
            listVisibleData.setValue(Boolean.TRUE);
            if (replace) {
                List removerList = new ArrayList<>();
                for (FeedItem item : (List<FeedItem>) stickerFeedAdapter.getItems()) {
                    if (item instanceof WhatsAppStickerItem && append) {
                        removerList.add(item);
                        continue;
                    }
                    if (item instanceof OnlineStickerItem && !append) {
                        removerList.add(item);
                    }
                }
                stickerFeedAdapter.removeItems(removerList);
            }
            ArrayList feedItems = new ArrayList<>(relatedList);
            if (append) {
                FeedAdHelper.insertFeedAd("sticker_related", stickerFeedAdapter.getItems(), feedItems, 2);
                stickerFeedAdapter.appendAll(feedItems);
            } else {
                if (stickerFeedAdapter.isItemsEmpty()) {
                    FeedAdHelper.insertFeedAd("sticker_related", stickerFeedAdapter.getItems(), feedItems, 2);
                }
                stickerFeedAdapter.insertAll(0, feedItems);
            }
            if (!CollectionUtils.isEmpty(feedItems)) {
                showFooterPadding();
            }
            // Sets footer status 4 after every bind, with or without new items.
            stickerFeedAdapter.setFooterStatusAndRefresh(4, false);
            stickerFeedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clipboard failures are only logged, so a missing service cannot crash the menu action.
     */
    private void copyShortIdToClipboard() {
        try {
            ((ClipboardManager) AppContext.get().getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("shortId", getPresenter().getShortId()));
            ToastUtils.show(AppContext.get(), R.string.copy_clipboard);
        } catch (Throwable e) {
            Logger2.error(TAG, "error", e);
        }
    }

    private String getRalreLinOrNull() {
        OnlineSticker sticker = getCurrentSticker();
        if (sticker != null) {
            return sticker.getRalreLin();
        }
        return null;
    }

    /**
     * Binds a newly delivered sticker on the UI thread and is skipped when detached. Only the
     * first bind scrolls the list to the top, using an Integer tag on the RecyclerView as the
     * marker. The card's tag becomes the URI, and the button turns into the unlock action.
     */
    private void bindStickerData(Uri uri, String author, long createAt, boolean supportTran, boolean isVip, boolean isTemplate, boolean isWhiteListed, List tags, String stickerId,
            String shortId) {
        Logger2.debug(TAG,
                "notifySticker uri=" + uri.toString() + "; authorName=" + author + "; createTime=" + createAt + "; isTemplate="
                + isTemplate + "; isWhiteListed=" + isWhiteListed);
        if (!ActivityUtils.isDestroyed(getActivity()) && isAdded()) {
            updateTgBadge();
            if (tags != null && !tags.isEmpty() && getContext() != null) {
                TagViewReporter.report(getContext(), "view", tags);
            }
            OnlineSticker sticker = getCurrentSticker();
            if (sticker != null && sticker.getAiTags() != null) {
                AiTagStore.save(sticker.getAiTags());
            }
            previewUri = uri;
            stickerUri = uri;
            loadSinglePack();
            this.shortId = shortId;
            this.stickerId = stickerId;
            SimulateDialog dialog = this.downloadDialog;
            if (dialog != null) {
                dialog.setSecondaryText(shortId);
                this.downloadDialog.setTertiaryText(stickerId);
            }
            initStickerTagSetting();
            setupTitleBar(stickerId, shortId == null ? "" : shortId);
            loadPreview(uri, stickerId);
            Object mark = recyclerView.getTag();
            if (mark == null) {
                recyclerView.setTag(Integer.valueOf(1));
                recyclerView.scrollToPosition(0);
            }
            // Editable covers templates, virtual, mix and local stickers, and anything the
            // presenter reports as editable; this only decides whether the edit-show event is
            // logged.
            boolean isEdited = isTemplate || isVirtualSticker || isMixSticker || isMineLocalSticker || getPresenter().isEditable();
            if (isEdited) {
                logEditShow();
            }
            downloadCard.setTag(uri.toString());
            updateActionButton(isVip, isEdited);
            // isFirstRun is cleared only when a bind has no RalreLin, so a first bind with one
            // still allows the guide on a later bind. The guide also needs the Style1 activity's
            // content container.
            if (isFirstRun && StringUtils.isEmpty(getRalreLinOrNull())) {
                isFirstRun = false;
                ViewGroup container = getActivity() instanceof StickerDetailStyle1Activity
                        ? ((StickerDetailStyle1Activity) getActivity()).getContentContainer() : null;
                if (container != null) {
                    GuideManager.INSTANCE.showPeltaRexGuide(getActivity(), downloadCard, container, true, new SpotlightListener() {
                        @Override
                        public void onStart() {
                            setGuideShowing(true);
                        }

                        @Override
                        public void onEnd() {
                            setGuideShowing(false);
                        }
                    });
                }
            }
        }
    }

    /**
     * The link copy runs on a background thread through copyLinkAction.
     */
    private void showChooseOptions() {
        ThreadUtils.runOnBackground(this::copyLinkAction);
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so -1 arises only with no arguments or a stored
     * -1; in that case the sticker's own anim value is used. For example, isAnim -1 with a sticker
     * whose anim is 1 gives 1, and -1 with no sticker gives -1.
     */
    private int getAnimFlag() {
        BaseBundle arguments = getArguments();
        int anim;
        if (arguments != null) {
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

    private void onTemplateStatus(boolean status) {}

    private void copyLinkAction() {
        ((ClipboardManager) AppContext.get().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", getPresenter().getShareUrl()));
        ToastUtils.show(AppContext.get(), R.string.copy_clipboard);
    }

    /**
     * Null for any other presenter type, and for StickerDetailPtrImpl until it holds an online
     * sticker.
     */
    private OnlineSticker getCurrentSticker() {
        if (getPresenter() instanceof StickerDetailPtrImpl) {
            return ((StickerDetailPtrImpl) getPresenter()).getOnlineSticker();
        }
        return null;
    }

    private void onApiUploadStatusAsync(boolean success) {
        ThreadUtils.runOnUiThread(() -> onApiUploadStatus(success));
    }

    private void openEditAction() {
        Analytics.eventWithMap("StickerDetail_Edit_Click", EventParamsBuilder.withActivity(getActivity()).put("portal", getEditSource()).build());
        getPresenter().makeFromSticker();
    }

    /**
     * requireActivity throws when detached, and the catch turns that, or an empty extra, into
     * default.
     */
    private String getPortalOrDefault() {
        String portal = "";
        try {
            portal = requireActivity().getIntent().getStringExtra("portal");
        } catch (Exception ignored) {
        }
        return TextUtils.isEmpty(portal) ? "default" : portal;
    }

    /**
     * Progress updates only reach a dialog that is showing on a live, attached view.
     */
    private void onApiUploadStatus(boolean success) {
        if (!ActivityUtils.isDestroyed(getActivity()) && getView() != null && isAdded() && downloadDialog != null) {
            Logger2.debug(TAG, "onApiUploadStatus: " + success);
            if (downloadDialog.isShowing()) {
                downloadDialog.updateProgress(success);
            }
        }
    }

    private void saveToPackClick() {
        ThreadUtils.runOnBackground(this::saveFileToPack);
    }

    /**
     * Base map for the download click events: the portal is fixed to StickerDetail, and
     * push_source is added when known.
     */
    private HashMap buildStatParams() {
        HashMap params = new HashMap<>();
        params.put("portal", "StickerDetail");
        String pushSource = getPushSource();
        if (!TextUtils.isEmpty(pushSource)) {
            params.put("push_source", pushSource);
        }
        return params;
    }

    /**
     * Called after the storage-access result; the pending work runs once and is then cleared.
     */
    private Unit runPendingAction() {
        Runnable runnable = pendingRunnable;
        if (runnable != null) {
            runnable.run();
            pendingRunnable = null;
        }
        return Unit.INSTANCE;
    }

    /**
     * Replaces any previous native ad, hides the loading slot, and then schedules the list padding
     * to match the bottom spacer.
     */
    private void showNativeAdView(AdWrapper adWrapper) {
        adContainer.removeAllViews();
        adContainer.setVisibility(View.VISIBLE);
        adLoadingContainer.setVisibility(View.GONE);
        View view = View.inflate(getActivity(), 2131558480, null);
        AdRenderer.renderInto(getActivity(), adContainer, view, adWrapper, getAdPortal());
        scheduleBottomPadding();
    }

    /**
     * Runs on the background thread from saveToPackClick. The loading fragment covers the cache
     * download, and only an existing file's name goes to SaveToPackActivity, whose pack callback
     * does nothing here.
     */
    private void saveFileToPack() {
        OnlineSticker sticker = getCurrentSticker();
        if (sticker != null) {
            DialogFragment loading = LoadingWithTitleFragment.newInstance(LoadingWithTitleStyle.STYLE_WHILE);
            loading.show(getChildFragmentManager(), "toSaveToPack");
            File file = CloudStorageManager.downloadStickerToCache(sticker.getId(), sticker.getUrl());
            loading.dismiss();
            if (file != null && file.exists()) {
                HashMap params = new HashMap<>();
                params.put("portal", "StickerDetail");
                Analytics.eventWithMap("EditorSave_SavePack_Click", params);
                ArrayList files = new ArrayList<>();
                files.add(file.getName());
                SaveToPackActivity.Companion.start(requireContext(), files, null,
                        (Function1<StickerPack, Unit>) pack -> Unit.INSTANCE);
            }
        }
    }

    /**
     * The push_source argument wins; otherwise openParams supplies a normalized external source,
     * and the result is null when neither exists.
     */
    private String getPushSource() {
        if (!TextUtils.isEmpty(pushSource)) {
            return pushSource;
        }
        OpenStickerDetailParams params = openParams;
        if (params == null) {
            return null;
        }
        return PushSource.normalizeSource(params.getExternalSource());
    }

    private void saveToClick() {
        showSaveToPanel();
    }

    /**
     * Empty string without a sticker or spread info, so the spread click event still has a portal
     * value.
     */
    private String getSpreadPortal() {
        if (getCurrentSticker() == null) {
            return "";
        }
        if (getCurrentSticker().getSdSpreadInfo() == null) {
            return "";
        }
        return getCurrentSticker().getSdSpreadInfo().getKey();
    }

    private void onRelatedFailed(String msg) {
        listVisibleData.setValue(Boolean.FALSE);
    }

    /**
     * Unlocks whatever reward target the presenter holds after a rewarded ad completes; nothing
     * happens when it holds none.
     */
    private void openRecentSticker() {
        Object target = ((StickerDetailPtrImpl) getPresenter()).getRewardTarget();
        if (target != null) {
            StickerWrapper.wrap(target).unlock();
        }
    }

    /**
     * True while any tracked dialog tag is open or the download dialog is showing; onResume skips
     * presenter resume and list filtering in that case.
     */
    private boolean isDialogShowing() {
        if (!managedDialogs.hasTrackedTags()) {
            SimulateDialog dialog = this.downloadDialog;
            if (dialog == null || !dialog.isShowing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called from the dismiss callback. A dialog that ended in SUCCESS shows the floating helper,
     * and the presenter resumes here when showDownloadDialog paused it directly. The field is
     * cleared, and the banner is refreshed, a second time in scroller mode 1.
     */
    private void finishDownloadDialog() {
        SimulateDialog dialog = this.downloadDialog;
        if (dialog != null && dialog.getState() == SimulateDialog.SimulateState.SUCCESS) {
            StickerFloatHelper.show(getActivity(), true, "StickerDetail");
        }
        if (!managedDialogs.isTrackable("download")) {
            getPresenter().resume();
        }
        refreshBanner();
        this.downloadDialog = null;
        if (RelatedScroller.INSTANCE.getConfig().getMode() == 1) {
            refreshBanner();
        }
    }

    /**
     * Undoes registerFragmentCallbacks, and clearing the field lets a later register call run
     * again.
     */
    private void removeSavedFragment() {
        if (savedFragmentState == null) {
            return;
        }
        getChildFragmentManager().unregisterFragmentLifecycleCallbacks(savedFragmentState);
        savedFragmentState = null;
    }

    /**
     * Finds the progress fragment by tag and removes it with state loss allowed, so it works after
     * onSaveInstanceState.
     */
    private void dismissProgressDialog() {
        Fragment df = getChildFragmentManager().findFragmentByTag("showProgress");
        if (df != null) {
            getChildFragmentManager().beginTransaction().remove(df).commitAllowingStateLoss();
        }
    }

    private Unit onSaveToPackResult(Boolean result, List ids) {
        saveToPackData.postValue(result);
        return Unit.INSTANCE;
    }

    /**
     * Opens the collection picker in saveToPackContainer for the current sticker; results go to
     * saveToPackData, and nothing opens without an online sticker.
     */
    private void showSaveToPanel() {
        Analytics.event("StickerDetail_SaveTo_Click");
        OnlineSticker sticker = getCurrentSticker();
        if (sticker != null) {
            StickerManager.getInstance()
                    .showStickerDialog(getChildFragmentManager(), saveToPackContainer, 1, StickerMapper.toItem(sticker), 2147483646,
                    (Function2<Boolean, List, Unit>) (result, ids) -> onSaveToPackResult(result, ids));
        }
    }

    /**
     * Clears, then disposes, then nulls the field, so subscribeEvents can safely replace it and a
     * second call does nothing.
     */
    private void disposeEventSubscription() {
        CompositeDisposable bag = this.eventDisposables;
        if (bag == null) {
            return;
        }
        if (!bag.isDisposed()) {
            this.eventDisposables.clear();
            this.eventDisposables.dispose();
        }
        this.eventDisposables = null;
    }

    /**
     * Needs headerView and stickerFeedAdapter from initViews, because updateConnectBanner writes
     * to the adapter. It ends by asking the presenter to load the sticker and the related list, so
     * notify callbacks only arrive after the views are bound.
     */
    private void bindViews() {
        bannerContainer = (FrameLayout) headerView.findViewById(R.id.banner_container);
        previewImage = (SimpleDraweeView) headerView.findViewById(R.id.sticker_img);
        initLogo();
        previewImage.setOnClickListener(view -> {
            if (ActivityUtils.isDoubleClick(view)) {
                return;
            }
            Analytics.event("StickerDetail_Preview_Click");
        });
        (loadingView = (LoadingView) headerView.findViewById(R.id.loading_anim)).setIndicatorColor(getResources().getColor(R.color.colorAccent));
        loadingView.show();
        waTipView = headerView.findViewById(R.id.rl_wa_tip);
        headerView.findViewById(R.id.img_wa_tip_close).setOnClickListener(this::onWaTipClose);
        connectBanner = (ConnectWABanner) headerView.findViewById(R.id.cvConnectBanner);
        updateConnectBanner();
        getPresenter().loadSticker(false);
        getPresenter().loadRelated();
    }

    /**
     * Shows an interstitial ad the presenter supplies in the no-water placement and records that
     * one was shown.
     */
    private void showInterstitial(AdWrapper adWrapper) {
        AdRenderer.render(getActivity(), adWrapper, AdPlacement.getNoWaterPlacement());
        adRewarded = true;
    }

    /**
     * Same teardown as disposeEventSubscription, for the subscription tied to resume.
     */
    private void disposeResumeSubscription() {
        CompositeDisposable bag = this.resumeDisposables;
        if (bag == null) {
            return;
        }
        if (!bag.isDisposed()) {
            this.resumeDisposables.clear();
            this.resumeDisposables.dispose();
        }
        this.resumeDisposables = null;
    }

    /**
     * If remote config enables or forces the WA connect, showConnectBanner decides. Otherwise the
     * banner shows only for an unconnected user with the guide enabled and at least 10 DalveRo
     * found; with 12 found it appears and the WA tip hides, and with 9 it stays hidden.
     */
    private void updateConnectBanner() {
        stickerFeedAdapter.setFooterStatus(2);
        if (RemoteConfigLoader.getInstance().isWaConnectEnabled()) {
            showConnectBanner();
            return;
        }
        if (RemoteConfigLoader.getInstance().isWaConnectForced()) {
            showConnectBanner();
            return;
        }
        connectBanner.setVisibility(View.VISIBLE);
        if (!GlobalSettingsHelper.isStickerPackWaConnectEnabled() && RemoteConfigLoader.getInstance().isConnectGuideEnabled() && WAScanner.getDalveRoCount() >= 10) {
            waTipView.setVisibility(View.GONE);
            Analytics.event("StickerDetail_Connect_Show");
            connectBanner.setOnConnect(this::onConnectBannerClick);
            return;
        }
        connectBanner.setVisibility(View.GONE);
    }

    private void openLocalStickerAsync(Uri uri) {
        ThreadUtils.runOnBackground(() -> openLocalSticker(uri));
    }

    /**
     * Given to RewardedAdGate as its view callback; it lets the gate set visibility on the
     * download card and on a second view found in the fragment view.
     */
    private void bindAdGateViews() {
        RewardedAdGate helper = adHelper;
        if (helper == null) {
            return;
        }
        helper.applyVisibility(downloadCard, getView() == null ? null : getView().findViewById(2131362373), true);
    }

    /**
     * Adds a 32dp badge pinned to the preview's top-end corner. It starts hidden and updateTgBadge
     * reveals it; a layout without cl_media gets no badge, and later badge updates then do
     * nothing.
     */
    private void initLogo() {
        ViewGroup parent = (ConstraintLayout) headerView.findViewById(R.id.cl_media);
        if (parent == null) {
            return;
        }
        (tgIcon = new ImageView(requireContext())).setImageResource(R.drawable.ic_preview_media_tg);
        tgIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tgIcon.setContentDescription(getString(R.string.sticker_from_telegram));
        tgIcon.setVisibility(View.GONE);
        tgIcon.setOnClickListener(this::onMediaClick);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(DisplayUtils.dp2px(32.0F),
                DisplayUtils.dp2px(32.0F));
        lp.endToEnd = R.id.sticker_img;
        lp.topToTop = R.id.sticker_img;
        parent.addView(tgIcon, lp);
    }

    /**
     * Copies the chosen URI into the cache on a background thread and opens the copy as a
     * local_list detail page; a failed copy opens nothing.
     */
    private void openLocalSticker(Uri uri) {
        File file = SafHelper.copyDalveRoToCache(uri);
        if (file == null) {
            return;
        }
        ContentOpener.openStickerDetail(getActivity(), file.getAbsolutePath(), null, uri.toString(), false, "local_list", null, -1, -1, null,
                null);
    }

    /**
     * The helper's click callback is set only once so repeated binds do not replace it; show then
     * uses the download card and the sticker's RalreLin value.
     */
    private void loadSinglePack() {
        OnlineSticker sticker = getCurrentSticker();
        if (sticker == null) {
            return;
        }
        if (singlePackHelper == null) {
            singlePackHelper = new RalreLinManager();
        }
        if (singlePackHelper.getAfterRalreLinClick() == null) {
            singlePackHelper.setAfterRalreLinClick(() -> {
                Analytics.event("StickerDetail_SinglePack_Click");
                return null;
            });
        }
        singlePackHelper.show(getContext(), downloadCard, sticker.getRalreLin());
    }

    /**
     * Pads the decor view by the system-bar bottom inset. It sets a two-span staggered grid whose
     * adapter owns the header, and for footer actions 3 logs a show while 1 opens the footer link
     * and logs a click. The view is visible only for style categories, and bindViews runs last
     * because it needs all of this.
     */
    private void initViews(ViewGroup root) {
        saveToPackContainer = (FrameLayout) root.findViewById(2131362086);
        ViewCompat.setOnApplyWindowInsetsListener(requireActivity().getWindow().getDecorView(), (view, insets) -> {
            view.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
            return insets;
        });
        recyclerView = (RecyclerView) root.findViewById(2131362335);
        SafeStaggeredGridLayoutManager manager = new SafeStaggeredGridLayoutManager(2, 1);
        recyclerView.setLayoutManager(manager);
        LayoutInflater layoutInflater = getLayoutInflater();
        headerView = layoutInflater.inflate(2131559035, recyclerView, false);
        adContainer = (ViewGroup) root.findViewById(2131361908);
        adLoadingContainer = (FrameLayout) root.findViewById(2131361927);
        bottomSpacer = root.findViewById(2131363427);
        downloadCard = (CardView) root.findViewById(2131362374);
        actionText = (TextView) root.findViewById(2131362384);
        (stickerFeedAdapter = new StickerBaseAdapter(getLayoutInflater(), itemMenuListener)).setHeaderView(headerView);
        stickerFeedAdapter.setMediaListener(uriListener);
        stickerFeedAdapter.setStickerSource(new SearchAdListener(this), "related");
        stickerFeedAdapter.setListener(new FeedViewHolder.FeedCallback() {
            @Override
            public void onRetry() {}

            @Override
            public void onFooterAction(int action) {
                if (action == 3) {
                    Analytics.eventWithParams("Footer_GP_Show", AnalyticsParams.of("portal", "StickerDetail"));
                    return;
                }
                if (action == 1) {
                    GooglePlayHelper.openUrl(getActivity(), GooglePlayHelper.obtainFooterLink(), true);
                    Analytics.eventWithParams("Footer_GP_Click", AnalyticsParams.of("portal", "StickerDetail"));
                }
            }
        });
        stickerFeedAdapter.setFooterStatus(1);
        stickerFeedAdapter.setSecondSpanType(2);
        int spacing = ActivityUtils.getDimen(2131165343);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing, 2));
        recyclerView.setAdapter(stickerFeedAdapter);
        root.findViewById(2131362008).setVisibility(!StickerConstants.defaultCategory.isStyle() ? View.GONE : View.VISIBLE);
        bindViews();
    }

    private void showActionText() {
        actionText.setVisibility(View.VISIBLE);
    }

    /**
     * Waits 200 ms so the spacer has a measured height when adjustBottomPadding reads it.
     */
    private void scheduleBottomPadding() {
        if (recyclerView != null) {
            View spacer = this.bottomSpacer;
            if (spacer != null) {
                spacer.postDelayed(this::adjustBottomPadding, 200L);
            }
        }
    }

    /**
     * Given to RewardedAdGate; true only for an online sticker that is not a local or mix sticker
     * and has no RalreLin.
     */
    private boolean isPreviewLocked() {
        OnlineSticker sticker = getCurrentSticker();
        return sticker != null && !isMineLocalSticker && !isMixSticker && StringUtils.isEmpty(sticker.getRalreLin());
    }

    private void hideLoading(boolean hide) {
        loadingView.smoothToHide();
    }

    /**
     * Visible only when the sticker is flagged with isTg value 1 and TelegramHelper is enabled; it
     * does nothing if initLogo added no badge.
     */
    private void updateTgBadge() {
        if (tgIcon == null) {
            return;
        }
        OnlineSticker sticker = getCurrentSticker();
        tgIcon.setVisibility(sticker != null && sticker.getIsTg() == 1 && TelegramHelper.isEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * False for any other presenter type; otherwise the presenter's watermark-unlocked state
     * decides.
     */
    private boolean isNoWatermark() {
        if (getPresenter() instanceof StickerDetailPtrImpl) {
            StickerDetailPtrImpl presenter = (StickerDetailPtrImpl) getPresenter();
            if (presenter == null) {
                return false;
            }
            return presenter.isWatermarkUnlocked();
        }
        return false;
    }

    /**
     * Shows the full-data image before the sticker arrives; a bad URL is logged, and the null id
     * means no file is saved for it.
     */
    private void preloadFulldata() {
        if (!TextUtils.isEmpty(fulldataUrl)) {
            try {
                loadPreview(Uri.parse(fulldataUrl), null);
            } catch (Throwable e) {
                Logger2.error(TAG, "preloadFulldata", e);
            }
        }
    }

    /**
     * Preloads the no-water reward ad; onViewCreated calls this only while the watermark is still
     * locked.
     */
    private void loadRewardAd() {
        AdInfo adInfo = AdConfig2.getAdInfo(AdPlacement.getNoWaterPlacement());
        AdManager.getInstance().preloadAds(adInfo);
    }

    /**
     * Starts the document-access flow and leaves a connect-state refresh in pendingRunnable, which
     * runs when onActivityResult reports back.
     */
    private Unit onConnectWa() {
        StickerDocHelper.INSTANCE.tryStartAuth(this, true, "StickerDetail", null);
        Analytics.event("StickerDetail_Connect_EXP_Click");
        pendingRunnable = this::refreshConnectStateAsync;
        return Unit.INSTANCE;
    }

    /**
     * Empty values are ignored, so an earlier short id stays in the field and in the dialog.
     */
    private void updateShortId(String value) {
        if (!StringUtils.isEmpty(value)) {
            shortId = value;
            SimulateDialog dialog = this.downloadDialog;
            if (dialog != null) {
                dialog.setSecondaryText(value);
            }
        }
    }

    /**
     * Marks every local setting connected, tells listeners through event 200004, and reloads the
     * sticker so its state reflects the new access.
     */
    private void onConnectClicked() {
        Analytics.event("StickerDetail_Connect_Click");
        connectBanner.setVisibility(View.GONE);
        stickerFeedAdapter.setFooterStatus(2);
        GlobalSettingsHelper.enableAllLocal();
        WaFolderHelper.markConnected("StickerDetail");
        WaFolderHelper.refresh();
        EventBus.getInstance().post(new MsgEvent(200004, ""));
        getPresenter().loadSticker(false);
    }

    /**
     * Same rule as updateShortId: empty ids never replace a known one.
     */
    private void updateStickerId(String value) {
        if (!StringUtils.isEmpty(value)) {
            stickerId = value;
            SimulateDialog dialog = this.downloadDialog;
            if (dialog != null) {
                dialog.setTertiaryText(value);
            }
        }
    }

    /**
     * Only a full grant counts. The banner shows its connected state first, and onConnectClicked
     * follows 800 ms later; any error on the way is swallowed.
     */
    private void onConnectResultEvent(PermissionResult result) {
        try {
            if (result.isGrantedAll()) {
                ConnectWABanner banner = this.connectBanner;
                if (banner != null) {
                    banner.showConnectedState();
                }
                ThreadUtils.runOnUiThreadDelayed(this::onConnectClicked, 800L);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Walks a copy, because removeItemAsync changes the adapter list, and removes every ShareItem
     * whose media string equals the reported URI. The current sticker's id is attached only when
     * one is loaded.
     */
    private void onListReportConfirmed(MessageDialog dialog, Uri uri, View view) {
        dialog.dismiss();
        LocalStickerHelper.reportStickers(uri.toString());
        for (FeedItem item : new ArrayList<FeedItem>(stickerFeedAdapter.getItems())) {
            if (item instanceof ShareItem && StringUtils.areEqual(uri.toString(), ((ShareItem) item).getMedia().toString())) {
                stickerFeedAdapter.removeItemAsync(item);
            }
        }
        Map map = new HashMap<>();
        map.put("lang", String.valueOf(RemoteConfigLoader.getInstance().getLang()));
        OnlineSticker sticker = getCurrentSticker();
        if (sticker != null) {
            map.put("resourceId", sticker.getId());
        }
        Analytics.eventWithParams("StickerDetail_List_Report_Submit", AnalyticsParams.fromMap(map));
    }

    private void updateDialogFileAsync() {
        ThreadUtils.runOnUiThread(this::updateDialogFile);
    }

    /**
     * Reports by the item's key and removes only this item; the same key is logged as resourceId.
     */
    private void onItemReportConfirmed(MessageDialog dialog, BaseStickerItem item, View view) {
        dialog.dismiss();
        LocalStickerHelper.reportStickers(item.getKey());
        stickerFeedAdapter.removeItemAsync(item);
        Map map = new HashMap<>();
        map.put("lang", String.valueOf(RemoteConfigLoader.getInstance().getLang()));
        map.put("resourceId", item.getKey());
        Analytics.eventWithParams("StickerDetail_List_Report_Submit", AnalyticsParams.fromMap(map));
    }

    /**
     * Passes the newest watermarked file to an open dialog; with no dialog, showDownloadDialog
     * picks up stickerFile when it creates one.
     */
    private void updateDialogFile() {
        SimulateDialog dialog = this.downloadDialog;
        if (dialog != null) {
            File file = stickerFile;
            if (file != null) {
                dialog.setResultFile(file);
            }
        }
    }

    private void onBackClick(View view) {
        if (!ActivityUtils.isDestroyed(getActivity())) {
            getActivity().finish();
        }
    }

    /**
     * Message text from bus code 500000 is handled off the UI thread; notifyDialogState posts the
     * dialog work back to it.
     */
    private void onDownloadEventAsync(String event) {
        ThreadUtils.runOnBackground(() -> handleDownloadEvent(event));
    }

    /**
     * Ok, Cancel and Failed map to dialog states, and any other text is ignored.
     */
    private void handleDownloadEvent(String event) {
        switch (event) {
            case "Ok":
                notifyDialogState(SimulateDialog.SimulateState.SUCCESS);
                return;
            case "Cancel":
                notifyDialogState(SimulateDialog.SimulateState.CANCEL);
                return;
            case "Failed":
                notifyDialogState(SimulateDialog.SimulateState.FAIL);
                return;
            default:
                return;
        }
    }

    /**
     * Registers the tracker's callbacks once; the recursive flag also lets nested child fragments
     * count.
     */
    private void registerFragmentCallbacks() {
        if (savedFragmentState != null) {
            return;
        }
        savedFragmentState = managedDialogs.createLifecycleCallbacks();
        getChildFragmentManager().registerFragmentLifecycleCallbacks(savedFragmentState, true);
    }

    private Unit onUnlockAction() {
        unlockClickListener.onClick(downloadCard);
        return null;
    }

    /**
     * Each notify method posts to the UI thread through ThreadUtils, so the presenter may call it
     * from any thread.
     */
    @Override
    public void notifyTemplateStatus(boolean status) {
        ThreadUtils.runOnUiThread(() -> onTemplateStatus(status));
    }

    @Override
    public void notifyRelatedFailed(String msg) {
        ThreadUtils.runOnUiThread(() -> onRelatedFailed(msg));
    }

    @Override
    public void notifyShortId(String shortId) {
        ThreadUtils.runOnUiThread(() -> updateShortId(shortId));
    }

    /**
     * Fixed portal string that showNativeAdView uses when rendering the native ad.
     */
    @Override
    public String getAdPortal() {
        return "pusdb1";
    }

    @Override
    public void notifyHideLoading(boolean hide) {
        ThreadUtils.runOnUiThread(() -> hideLoading(hide));
    }

    @Override
    public void notifyShowReward() {
        ThreadUtils.runOnUiThread(this::showRewardDialog);
    }

    @Override
    public void notifyOperationArea(boolean visible, OnlineSticker sticker, long thumbupNum, long favorNum, long createTime) {
        ThreadUtils.runOnUiThread(() -> updateOperationArea(visible, sticker, thumbupNum, favorNum, createTime));
    }

    public void setGuideShowing(boolean guideShowing) {
        this.guideShowing = guideShowing;
    }

    @Override
    public void updateAICropImage(Uri uri) {
        // Logs whether the given URI is Uri.EMPTY and changes nothing on screen.
        Logger2.debug(TAG, "updateAICropImage uri = null? " + (uri == Uri.EMPTY));
    }

    @Override
    public void notifySticker(Uri uri, String author, long createAt, boolean supportTran, boolean isVip, boolean isTemplate, boolean isWhiteListed, List tags, String stickerId,
            String shortId) {
        ThreadUtils.runOnUiThread(() -> bindStickerData(uri, author, createAt, supportTran, isVip, isTemplate, isWhiteListed, tags, stickerId, shortId));
    }

    @Override
    public void notifyLocalRelated(List uris, boolean replace) {
        ThreadUtils.runOnUiThread(() -> addRelatedUris(uris, replace));
    }

    @Override
    public void notifyShowActionText() {
        ThreadUtils.runOnUiThread(this::showActionText);
    }

    @Override
    public void notifyTapState(boolean noWater, boolean ignoreAd) {
        ThreadUtils.runOnUiThread(() -> updateStateAndShow(noWater, ignoreAd));
    }

    @Override
    public void hideProgress() {
        ThreadUtils.runOnUiThread(this::dismissProgressDialog);
    }

    @Override
    public void showDownloadPrepare() {
        ThreadUtils.runOnUiThread(this::onDownloadDialogResume);
    }

    @Override
    public void showDownloadConnect() {
        ThreadUtils.runOnUiThread(this::showDialogConnect);
    }

    @Override
    public void notifyProgress(long delay, String msg) {
        ThreadUtils.runOnUiThread(() -> showProgressFragment(delay, msg));
    }

    @Override
    public void showInterstitialAd(AdWrapper adWrapper) {
        ThreadUtils.runOnUiThread(() -> showInterstitial(adWrapper));
    }

    @Override
    public void showNativeAd(AdWrapper adWrapper) {
        ThreadUtils.runOnUiThread(() -> showNativeAdView(adWrapper));
    }

    /**
     * The presenter receives this fragment as its view; getCurrentSticker and isNoWatermark depend
     * on this exact type.
     */
    @Override
    public StickerDetailPtr createPresenter() {
        return new StickerDetailPtrImpl(this);
    }

    @Override
    public void notifyDownloadFailed(boolean showToast) {
        ThreadUtils.runOnUiThread(() -> onDownloadFailed(showToast));
    }

    @Override
    public void notifyStickerId(String stickerId) {
        ThreadUtils.runOnUiThread(() -> updateStickerId(stickerId));
    }

    @Override
    public void notifyDialogState(SimulateDialog.SimulateState state) {
        ThreadUtils.runOnUiThread(() -> handleDialogState(state));
    }

    @Override
    public void notifyDownloadIcon(boolean visible) {}

    /**
     * StickerDocHelper handles the result of the document-access flow and calls runPendingAction
     * to continue the connect work.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StickerDocHelper.INSTANCE.onActivityResult(requestCode, resultCode, data, this::runPendingAction);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131558679, container, false);
    }

    /**
     * Tears down in this order: callbacks and tracked tags, the bus subscription, both ad
     * listeners so AdManager cannot call back into a dead fragment, the 5-second timeout, any
     * pending interstitial action, and the presenter.
     */
    @Override
    public void onDestroy() {
        removeSavedFragment();
        managedDialogs.clearTags();
        disposeEventSubscription();
        AdManager.getInstance().unregisterLoadListener(interstitialListener);
        AdManager.getInstance().unregisterLoadListener(sdhrAdListener);
        noWaterHandler.removeCallbacksAndMessages(null);
        pendingAction = null;
        getPresenter().destroy();
        super.onDestroy();
    }

    /**
     * Stops the tracker's timer, hides the adapter's shown flag, and ends the subscription tied to
     * resume, so code 1000 is ignored while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        managedDialogs.stopTimer();
        stickerFeedAdapter.hideShownFlag();
        disposeResumeSubscription();
    }

    /**
     * tryIdle reports whether the tracker resumed the presenter; only if it did not, and no dialog
     * is open, does the presenter resume here. The list is then refiltered.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean resumed = managedDialogs.tryIdle();
        stickerFeedAdapter.showShownFlag();
        getPresenter().setPaused(false);
        subscribeResumeEvents();
        if (!isDialogShowing()) {
            if (!resumed) {
                getPresenter().resume();
            }
            if (!adRewarded) {
                adRewarded = false;
            }
            filterFeedItems();
        }
        // A success dialog still open after returning re-checks the pack, so a pack added while
        // the fragment was paused shows as added.
        SimulateDialog dialog = this.downloadDialog;
        if (dialog != null && dialog.isShowing() && this.downloadDialog.getState() == SimulateDialog.SimulateState.SUCCESS) {
            if (WhatsAppHelper.isWaToDownloadEnabled(Boolean.FALSE)) {
                this.downloadDialog.onSuccess(true);
            } else {
                StickerPack pack = StickerPackLoader.getStickerPack(AppContext.get(), getPresenter().getPackIdentifier());
                boolean added = pack != null && PackInstallChecker.isPackAdded(AppContext.get(), pack.getIdentifier(), false);
                this.downloadDialog.onSuccess(added);
            }
        }
        // Old observers are removed first, so repeated resumes leave one observer tied to the view
        // lifecycle.
        listVisibleData.removeObservers(getViewLifecycleOwner());
        listVisibleData.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visible) {
                if (!visible) {
                    stickerFeedAdapter.setFooterStatusAndRefresh(4, false);
                    stickerFeedAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Builds the reward gate first, then registers the tracker and reads the arguments. One
     * sticker source is chosen, in the order virtual, mix tool, then mine-local, and the push
     * fields, params and template id are passed on. All presenter setters must come before
     * initViews, because bindViews starts loadSticker. Ads preload last, and the reward ad only
     * while the watermark is locked.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        (adHelper = new RewardedAdGate(requireActivity(), getViewLifecycleOwner(), GateSource.StickerDetail, () -> isPreviewLocked(), () -> bindAdGateViews()))
                .start();
        registerFragmentCallbacks();
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.get("virtualSticker") instanceof VirtualSticker) {
                VirtualSticker sticker = (VirtualSticker) arguments.get("virtualSticker");
                getPresenter().setVirtualSticker(sticker);
                isVirtualSticker = true;
            } else if (arguments.get("mixToolSticker") instanceof MixSticker) {
                MixSticker sticker = (MixSticker) arguments.get("mixToolSticker");
                getPresenter().setMixSticker(sticker);
                isMixSticker = true;
            } else if (arguments.get("mineLocalSticker") instanceof SimpleSticker) {
                SimpleSticker sticker = (SimpleSticker) arguments.get("mineLocalSticker");
                getPresenter().setSimpleSticker(sticker);
                isMineLocalSticker = true;
            } else if (arguments.get("mixToolSticker") instanceof MixSticker) {
                MixSticker sticker = (MixSticker) arguments.get("mixToolSticker");
                getPresenter().setMixSticker(sticker);
                isMixSticker = true;
            }
            getPresenter().setStickerId(arguments.getString("sticker"));
            if (TextUtils.equals(arguments.getString("source"), "MemeSticker")) {
                isMemeSticker = true;
            }
            pushStyle = arguments.getString("push_style");
            pushLabel = arguments.getString("push_label");
            pushSource = arguments.getString("push_source");
            openParams = (OpenStickerDetailParams) arguments.getParcelable("openParams");
            getPresenter().setPortal(arguments.getString("source"));
            getPresenter().setParams(openParams);
            getPresenter().setTemplateId(arguments.getString("templateId"));
            fulldataUrl = getArguments().getString("fulldataImgUrl");
            Logger2.debug(TAG, "onViewCreated fulldataImgUrl = " + fulldataUrl);
        }
        if (view instanceof ViewGroup) {
            initViews((ViewGroup) view);
        }
        preloadFulldata();
        initStickerTagSetting();
        subscribeEvents();
        preloadAdsOnStart();
        if (!isNoWatermark()) {
            loadRewardAd();
        }
    }

    /**
     * Lets RelatedScroller scroll the list in relation to the banner container.
     */
    public void refreshBanner() {
        RelatedScroller.INSTANCE.scrollToRelated(recyclerView, bannerContainer);
    }

    public boolean isGuideShowing() {
        return guideShowing;
    }

    /**
     * May be null when the config disabled the dialog or after it was dismissed.
     */
    @Override
    public SimulateDialog getDownloadDialog() {
        return downloadDialog;
    }

    @Override
    public void notifyRelated(List list, boolean append, boolean replace) {
        ThreadUtils.runOnUiThread(() -> updateRelatedList(list, append, replace));
    }

    /**
     * Does nothing once the presenter reports this sticker as reported. Confirming reports both
     * ids of the pair; a null pair closes the dialog without reporting anything or logging the
     * submit event.
     */
    void showReportMenu() {
        if (getPresenter().isReported()) {
            return;
        }
        Pair pair = getPresenter().getReportIds();
        Analytics.eventWithMap("StickerDetail_Report_Show", EventParamsBuilder.create().put("lang", String.valueOf(RemoteConfigLoader.getInstance().getLang())).build());
        MessageDialog dlg = new MessageDialog(getActivity());
        dlg.setTitle(getString(R.string.report_comfirm_title));
        dlg.setCancelable(false);
        dlg.setNegativeClickListener(v -> dlg.dismiss());
        dlg.setPositiveClickListener(v -> {
            dlg.dismiss();
            if (pair == null) {
                return;
            }
            LocalStickerHelper.reportStickers((String) pair.first);
            LocalStickerHelper.reportStickers((String) pair.second);
            Analytics.eventWithMap("StickerDetail_Report_Submit", EventParamsBuilder.create().put("lang", String.valueOf(RemoteConfigLoader.getInstance().getLang())).build());
        });
        showManagedDialog(dlg, "report");
    }
}
