/*
 * Shows a list of stickers, passed in through the arguments, as a horizontally paged preview with
 * an optional thumbnail strip, and can mix native ad pages into the pages at positions taken from
 * remote config. Page changes come from the pager callback or from thumbnail taps and all end in
 * selectPosition. For an ad page it shows a native ad; for a sticker page it binds the visible
 * holder, refreshes the cached per-sticker state and starts an ML Kit subject crop on a background
 * thread. The action card and operation bar taps go through a rewarded gate and an interstitial,
 * then install or download work on an IO thread, which reports back by posting to the UI thread.
 * onCreate reads the arguments and ad config and onViewCreated binds views and builds the pager.
 * onResume and onPause start and stop the top-frame ad, and onDestroyView drops listeners and
 * pending state.
 */
package app.sticker4;

import ads.listener.AdListener2;
import ads.manager.AdManager;
import ads.manager.AdPlacement;
import ads.model.AdInfo;
import ads.model.AdWrapper;
import ads.reward.GateSource;
import ads.reward.RewardedAdGate;
import ads2.AdLoadException;
import app.ads2.AdConfig2;
import app.ads2.AdRenderer;
import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;
import base.BaseFragment;
import app.binding.GridItemBinding;
import app.collection.data.StickerManager;
import app.config2.RemoteConfigLoader;
import core.AppContext;
import app.sticker.cloud.CloudStorageManager;
import app.event.EventBus;
import app.event.MsgEvent;
import app.flavor.AppFlavor;
import app.sylatia.GuideManager;
import app.ralrelin.RalreLinManager;
import app.lifecycle.StickerConstants;
import app.base.ContentOpener;
import app.sticker5.StickerMapper;
import tenor.OnlineStickerApi;
import ui.spotlight.SpotlightListener;
import events.EventParams;
import events.EventParamsBuilder;
import app.share.ShareArea;
import app.function.ShareSourceType;
import app.spread.SpreadHelper;
import app.sticker.detail2.DownloadParams;
import app.sticker2.AdShowLimit;
import app.sticker2.DownloadCountHelper;
import app.sticker2.StickerFloatHelper;
import app.sticker2.LocalStickerHelper;
import app.sticker2.PackBoxHelper;
import app.sticker2.PackInstallChecker;
import app.sticker2.RedDotTracker;
import app.sticker2.ShareHelper;
import app.sticker2.SimulateDialog;
import app.sticker2.WhatsAppHelper;
import app.view.ViewCleaner;
import log.Logger2;
import sticker.wrapper.StickerWrapper;
import ui.sendshare.SendShareDialog;
import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.detail.SimpleSticker;
import com.bratelio.sticker.moudle.detail.StickerPreviewSheetLayout;
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess;
import com.bratelio.sticker.moudle.maker.anim.StickerGalleryActivity;
import com.bratelio.sticker.moudle.maker.anim.crop.CropRepository;
import segmentation.CropSubject;
import com.bratelio.sticker.moudle.stickers.detail.StickerOperationBarView;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.utils.ActivityUtils;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.DebugToast;
import com.bratelio.sticker.utils.GridSpacingItemDecoration;
import com.bratelio.sticker.utils.ImageLoadUtils;
import webp.WebpChecker;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.UriUtils;
import com.bratelio.sticker.widgets.RectSimpleDraweeView;
import com.bratelio.sticker.widgets.WrapContentLinearLayoutManager;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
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
import android.widget.FrameLayout;
import android.widget.TextView;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.subject.Subject;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentation;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentationResult;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenter;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;
import com.calrolin.uikit.widget.loading.LoadingView;
import com.calrolin.uikit.widget.loading.LoadingWithTitleFragment;
import com.calrolin.uikit.widget.loading.LoadingWithTitleStyle;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import org.json.JSONObject;

public class StickerPreviewFragment extends BaseFragment {
    private static final String KEY_STICKERS = "stickers";
    private static final String KEY_POSITION = "pos";
    private static final String TAG = "PreviewStyle2";
    private static final String PORTAL_PD_PORTAL = "preview_pd_portal";
    private static final String LOG_PAGE = "StickerPreview";
    private static final String EVENT_ADD_WA = "PeltaRex";
    private static final String EVENT_TOPIC_DETAIL = "TopicDetail";
    private static final String EVENT_DOWNLOAD = "Download";
    private static final String EVENT_PORTAL_FWDOWN = "StickerPreview_Fwdown_Click";
    private static final String ARG_IS_ANIM = "isAnim";
    private static final String ARG_WITH_COLLECTION = "withCollection";
    private static final String ARG_IP_PACK = "ralreLin";
    private static final String ARG_SOURCE = "source";
    private static final String ARG_PUSH_STYLE = "push_style";
    private static final String ARG_PUSH_LABEL = "push_label";
    private static final String ARG_PUSH_SOURCE = "push_source";
    private static final String ARG_PD_PORTAL = "portal";
    /**
     * Placement key for the native ad in the top frame; the same key drives its load callback, its
     * auto refresh and the render call in showAdInFrame.
     */
    private static final String DOWNLOAD_AD = "spb1";

    /**
     * Created in onViewCreated, so it is null before the view exists; every reader checks for null
     * and falls back to running the action directly or hiding the view.
     */
    private RewardedAdGate adManager;
    private SimpleSticker currentSticker;
    private OnlineSticker onlineSticker;
    private boolean isAnim;
    private String pdPortal;
    private String source;
    private String pushLabel;
    private String pushStyle;
    private String pushSource;
    /**
     * Set when the user starts dragging and cleared when the pager settles on a valid page.
     */
    private boolean dragging;
    /**
     * Set by scrollToPage and cleared by the same idle callback as dragging.
     */
    private boolean scrollingProgrammatically;
    /**
     * At most one centering task is queued at a time: scheduleCenterThumbnail removes the previous
     * one before posting, and centerThumbnail clears this once it has run.
     */
    private Runnable pendingScrollRunnable;
    /**
     * Set to "click" by a thumbnail tap so that trackTabChange can label the next page change;
     * trackTabChange resets it after every call.
     */
    private String tabChangeSource;
    /**
     * Once true, maybeShowGuide and showGuide schedule no further guide for this fragment; a tap
     * on send, add or edit also sets it through markGuideDone.
     */
    private boolean guideShown;
    /**
     * Makes showGuide post a second maybeShowGuide attempt at most once when the guide could not
     * be shown at once.
     */
    private boolean guidePending;
    private Runnable guideRunnable;
    private View guideAnchor;
    /**
     * Native ad placement for in-pager ad pages; while it is null, no ad page loads, preloads or
     * takes an ad from the cache.
     */
    private AdInfo nativeAdInfo;
    private CardView bottomCard;
    /**
     * Ad currently rendered inside an ad page, paired with pendingAdIndex so clearPendingAd can
     * detach it from its PageItem before destroying it.
     */
    private AdWrapper pendingAd;
    private TextView actionText;
    private LoadingView actionLoading;
    private ViewGroup adFrame;
    private AdListener2 loadingAdListener;
    private LoadingView adLoading;
    private ViewGroup adPlaceholder;
    private AdListener2 preloadAdListener;
    private FrameLayout topFrame;
    private StickerPageHolder currentHolder;
    private FrameLayout bottomFrame;
    /**
     * Pack whose install was started from the action card; while it matches the current sticker's
     * pack id, updateLoadingView shows the spinner in place of the label.
     */
    private String pendingPackId;
    private View footerView;
    private FrameLayout pagerFrame;
    private Runnable pendingAction;
    private ViewGroup thumbnailContainer;
    /**
     * Sticker waiting for the outcome of the reward ad; unlockAdListener reads it and clears it on
     * failure, on close or on a load error.
     */
    private PendingSticker pendingDownload;
    private View anchorView;
    private LottieAnimationView aiProgressAnimation;
    private SimpleDraweeView aiCropImage;
    private View aiCropPanel;
    private View aiCropClose;
    /**
     * Top-frame ad that arrived while an ad page was shown or the frame views were missing;
     * showDeferredAd renders it once the top frame is visible again.
     */
    private AdWrapper deferredAd;
    private StickerOperationBarView operationBar;
    private ViewPager2 pager;
    private RecyclerView pagerRecycler;
    private RecyclerView thumbnailList;
    private WrapContentLinearLayoutManager thumbnailLayoutManager;
    private StickerPagerAdapter pagerAdapter;
    private ThumbnailAdapter thumbnailAdapter;
    private boolean hasCollection = false;
    private String ralreLinId = null;
    private boolean loaded = false;
    private boolean showThumbnails = true;
    private boolean autoAdEnabled = false;
    /**
     * Remote config value with a default of 3; findAdIndex turns it into a zero-based sticker
     * index by subtracting one.
     */
    private int adStartIndex = 0;
    /**
     * Number of stickers between in-pager ads, default 4; zero or less leaves at most one ad page.
     */
    private int adInterval = 0;
    /**
     * Position in items, which counts ad pages too, of the page that is currently selected.
     */
    private int currentIndex = -1;
    /**
     * Index into stickers for the selected page, or -1 while an ad page is selected.
     */
    private int stickerIndex = -1;
    /**
     * Last position reported by onPageSelected or set by scrollToPage; the idle callback prefers
     * it over the pager's own current item.
     */
    private int pageIndex = -1;
    private int pendingAdIndex = -1;
    private int loadingAdPosition = -1;
    private int preloadAdPosition = -1;
    private final RalreLinManager singlePackHelper = new RalreLinManager();
    /**
     * Sticker index whose AI crop results are still wanted; results tagged with any other id are
     * dropped, and -1 turns the progress view off.
     */
    private final AtomicInteger currentRequestId = new AtomicInteger(-1);
    /**
     * Sticker index for which a crop was last started, so onStickerChanged does not start it again
     * when the same sticker is selected twice.
     */
    private final AtomicInteger lastShownRequestId = new AtomicInteger(-1);
    private final boolean aiCropEnabled = RemoteConfigLoader.getInstance().isStickerPreviewAiCrop();
    /**
     * Stickers from the arguments with the "empty_sticker" entries removed; PageItem.index points
     * into this list.
     */
    private final List stickers = new ArrayList();
    /**
     * PageItem list that both adapters hold by reference, so rebuildItems changes what the pager
     * and thumbnail strip show.
     */
    private final List items = new ArrayList();
    private final MutableLiveData<Boolean> collectionState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> favorState = new MutableLiveData<>();
    /**
     * Index to mode cache filled by resolveAiMode; the first mode stored for an index is kept.
     */
    private final Map aiCropModes = new HashMap();
    /**
     * Index to StickerState cache; rebuildStickerStates refills it in full and getStickerState
     * adds entries lazily.
     */
    private final Map stateCache = new HashMap();
    /**
     * Cover string to the disk cache file reported by the thumbnail loader; showSendDialog hands
     * it to the send dialog and gets null if the thumbnail was never cached.
     */
    private final Map cachedFiles = new HashMap();
    /**
     * Cover string to TRUE once a reward ad was earned for that sticker, so a later download of
     * the same cover skips the reward ad.
     */
    private final Map unlockedPacks = new HashMap();
    private final HashSet selectedKeys = new HashSet();
    private final int invalidIndex = -1;
    private final int viewTypeFirst = 1;
    private final int viewTypeSecond = 2;

    /**
     * Turns pager scroll state into page selection: dragging cancels any scheduled guide, and
     * settling selects the page.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                dragging = true;
                cancelGuide();
                return;
            }
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                int target = -1;
                // pageIndex wins over getCurrentItem because it is set before programmatic scrolls
                // and on every onPageSelected.
                if (pageIndex != -1) {
                    target = pageIndex;
                } else if (pager != null) {
                    target = pager.getCurrentItem();
                }
                // Out-of-range targets, such as -1 before the adapter has items, leave the flags
                // and selection unchanged.
                if (target >= 0 && target < items.size()) {
                    dragging = false;
                    scrollingProgrammatically = false;
                    selectPageItem(target);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            pageIndex = position;
            // Preloads ads around the page as soon as it is selected, before the scroll settles,
            // to give a nearby ad page a head start.
            prepareAdsAround(position);
        }
    };

    /**
     * True when ShareArea has items under "spd_send_queue"; passed to ShareActionResolver, which
     * decides whether SEND is offered.
     */
    private final boolean sendQueueEnabled =
            !CollectionUtils.isEmpty(ShareArea.Companion.getItemsForKey("spd_send_queue"));

    /**
     * Listener fields are created once so updatePageStyle can attach the same instances to the
     * action card on every refresh.
     */
    private final View.OnClickListener sendClickListener = v -> onSendTap(v);

    // Runs the action that was waiting for the interstitial once it has been closed.
    private final AdListener2 rewardAdListener = new AdListener2() {
        @Override
        public void onAdEvent(AdWrapper ad, int code, Map map) {
            if (code == 9) {
                // The interstitial placement is preloaded again before the action runs, so a later
                // action may find one in the cache.
                AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("spac1"));
                // The waiting action is read and cleared before it runs, so a repeated event runs
                // nothing a second time.
                Runnable action = pendingAction;
                pendingAction = null;
                if (action != null) {
                    action.run();
                }
            }
        }
    };

    private final AdListener2 downloadAdListener = new AdListener2() {
        @Override
        public void onAdClicked(AdWrapper ad) {
            // A click on the top-frame ad preloads the next one for that placement.
            AdManager.getInstance().preloadAds(AdConfig2.getAdInfo(DOWNLOAD_AD));
        }

        @Override
        public void onAdLoaded(AdInfo placement, AdWrapper ad, boolean cached) {
            // Load callbacks may arrive off the main thread, so the ad is rendered through
            // runOnUi.
            ThreadUtils.runOnUi(() -> showNativeAd(ad));
        }

        @Override
        public void onAdLoadFailed(AdInfo placement, boolean preload, AdLoadException e) {
            // Failed preloads are not retried. Other failures schedule an auto refresh starting
            // after 2000 ms.
            if (preload) {
                return;
            }
            AdInfo info = AdConfig2.getAdInfo(DOWNLOAD_AD);
            // The first refresh starts 2000 ms after the failure and later ones follow the
            // configured refresh interval.
            AdManager.getInstance().autoRefresh(info, 2000L, AdConfig2.getAdRefreshInterval());
        }
    };

    /**
     * Collects the disk cache files the thumbnail strip reports, keyed by cover.
     */
    private final FileCachedListener fileCallback = (cover, file) -> cacheFile(cover, file);

    private final AdListener2 unlockAdListener = new AdListener2() {
        @Override
        public void onAdLoaded(AdInfo placement, AdWrapper ad, boolean cached) {
            dismissLoading();
            // Dismisses the loading dialog shown by downloadAfterAd and renders the reward ad
            // under its placement pid.
            AdRenderer.render(requireActivity(), ad, placement.getPid());
        }

        public boolean isRewardListener() {
            return true;
        }

        @Override
        public void onAdEvent(AdWrapper ad, int code, Map map) {
            // Code 1 only marks the cover as unlocked and keeps pendingDownload, so the later code
            // 6 event can still find the sticker to download.
            if (code == 1) {
                dismissLoading();
                markUnlocked(pendingDownload);
                Analytics.logEvent("StickerPreview_Reward_Succ");
                return;
            }
            if (code == 2) {
                pendingDownload = null;
                dismissLoading();
                DebugToast.showShortToastById(AppContext.get(), R.string.text_ad_failed);
                // The failure code comes from the map when present and defaults to "0"; a map with
                // code "3" is logged as reason "failed_3".
                String errorCode = map != null && map.containsKey("code") ? (String) map.get("code") : "0";
                Analytics.logEventWithParams("StickerPreview_Reward_Failed",
                        EventParamsBuilder.create().param("reason", "failed_" + errorCode).build());
                return;
            }
            if (code == 6) {
                // On code 6 the pending sticker is taken and cleared, and it is downloaded only if
                // code 1 unlocked it first; closing without code 1 downloads nothing.
                PendingSticker download = pendingDownload;
                pendingDownload = null;
                if (isUnlocked(download)) {
                    downloadStickerWith(download, true);
                }
            }
        }

        @Override
        public void onAdLoadFailed(AdInfo placement, boolean preload, AdLoadException e) {
            // A reward ad that fails to load drops the pending sticker and reports a failed
            // download.
            pendingDownload = null;
            dismissLoading();
            DebugToast.showShortToastById(AppContext.get(), R.string.text_download_failed);
        }
    };

    private final View.OnClickListener addWhatsAppClickListener = v -> onAddWhatsAppTap(v);
    private final View.OnClickListener forwardClickListener = v -> onForwardDownloadTap(v);
    private final View.OnClickListener downloadClickListener = v -> onDownloadClick(v);
    private final View.OnClickListener editClickListener = v -> onEditButtonTap(v);

    /**
     * Type 1 marks an ad page; out-of-range positions, including -1, count as not an ad.
     */
    private boolean isAdItem(int position) {
        return position >= 0 && position < items.size() && ((PageItem) items.get(position)).type == 1;
    }

    private void setupPager() {
        // indexOf gives -1 when currentSticker is null or missing, and max turns that into the
        // first sticker.
        int index = Math.max(0, stickers.indexOf(currentSticker));
        rebuildItems();
        rebuildStickerStates();
        // Maps the sticker index to its page position after ad pages were inserted: with 10
        // stickers, start 3 and interval 4, the items are s0 s1 s2 ad s3 s4 s5 s6 ad s7 s8 s9, so
        // sticker 4 is position 5.
        int position = findStickerPosition(index);
        if (position == -1) {
            position = 0;
        }
        pagerAdapter = new StickerPagerAdapter(
                getContext(),
                items,
                stickers,
                getPageLayoutRes(),
                (pagePosition, holder) -> bindStickerAt(pagePosition, holder));
        pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(createPageTransformer());
        // Unregistering first keeps the callback registered only once if the pager is set up
        // again.
        pager.unregisterOnPageChangeCallback(pageChangeListener);
        pager.registerOnPageChangeCallback(pageChangeListener);
        findPagerRecycler();
        setupPagerClipping();
        if (showThumbnails) {
            thumbnailLayoutManager = new WrapContentLinearLayoutManager(getContext());
            thumbnailLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            thumbnailList.setLayoutManager(thumbnailLayoutManager);
            // The spacing decoration is added only once, however often setupPager runs.
            if (thumbnailList.getItemDecorationCount() == 0) {
                thumbnailList.addItemDecoration(new GridSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp_12), 1));
            }
            thumbnailAdapter = new ThumbnailAdapter(
                    getContext(),
                    items,
                    stickers,
                    fileCallback,
                    tapped -> onThumbnailTap(tapped));
            thumbnailList.setAdapter(thumbnailAdapter);
            thumbnailList.scrollToPosition(position);
            // Refreshes all thumbnails 300 ms later, after the first layout pass.
            ThreadUtils.postUiDelayed(() -> notifyThumbnails(), 300L);
        }
        // pageIndex is set before setCurrentItem so that a following idle callback resolves to
        // this same position.
        pageIndex = position;
        tabChangeSource = null;
        pager.setCurrentItem(position, false);
        currentIndex = position;
        stickerIndex = index;
        // selectPosition binds the page now; if its holder is not laid out yet, it retries after
        // layout.
        selectPosition(position);
    }

    /**
     * Supplied to RewardedAdGate; true only when the current sticker has a network URL and no
     * ralreLinId was passed in.
     */
    private boolean isRemotePreview() {
        SimpleSticker sticker = currentSticker;
        return sticker != null && URLUtil.isNetworkUrl(sticker.getUri().toString()) && StringUtils.isEmpty(ralreLinId);
    }

    private void selectPageItem(int position) {
        selectPosition(position);
    }

    /**
     * A sticker counts as unlocked only when its cover was marked TRUE by markUnlocked; null
     * counts as locked.
     */
    private boolean isUnlocked(PendingSticker sticker) {
        if (sticker == null) {
            return false;
        }
        Boolean unlocked = (Boolean) unlockedPacks.get(sticker.cover);
        return unlocked != null && unlocked;
    }

    // The guide may only point at a visible, idle "add to WhatsApp" button.
    private boolean canShowGuide() {
        if (pager != null && pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE && isStickerItem(currentIndex)) {
            View card = bottomCard;
            // The text check ties the guide to the ADD_TO_WHATSAPP action, since setActionButton
            // gives only that action the text_transshipment label.
            if (card != null && actionText != null && card.isShown() && bottomCard.isEnabled() && bottomCard.isClickable()
                    && bottomCard.getWidth() > 0 && bottomCard.getHeight() > 0 && bottomCard.getAlpha() > 0.0f
                    && actionText.isShown()
                    && getString(R.string.text_transshipment).contentEquals(actionText.getText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by the pager adapter for each bound sticker page; only the page at currentIndex also
     * becomes the current holder and gets a full refresh.
     */
    private void bindStickerAt(int position, StickerPageHolder holder) {
        if (isStickerItem(position)) {
            bindSticker(holder, ((PageItem) items.get(position)).index);
            if (position == currentIndex) {
                bindCurrentHolder(holder);
                refreshCurrentSticker();
            }
        }
    }

    private boolean isStickerItem(int position) {
        return position >= 0 && position < items.size() && ((PageItem) items.get(position)).type == 0;
    }

    /**
     * Inserts an ad page after the sticker at findAdIndex and then after every adInterval
     * stickers; with start 3 and interval 4 over 10 stickers, the ads follow stickers 2 and 6.
     */
    private void rebuildItems() {
        items.clear();
        int nextAdIndex = findAdIndex();
        for (int i = 0; i < stickers.size(); i++) {
            items.add(PageItem.createStickerItem(i));
            if (i == nextAdIndex) {
                items.add(PageItem.createAdItem());
                // Adding the interval keeps the next index past the loop end when no more ads fit;
                // with interval 0 or less only the first ad is placed.
                if (adInterval > 0) {
                    nextAdIndex += adInterval;
                } else {
                    nextAdIndex = -1;
                }
            }
        }
    }

    private void updateLoadingState() {
        if (actionLoading != null && actionText != null) {
            // Uses the pack id of currentSticker, so the spinner shows only while that sticker's
            // own install is pending.
            updateLoadingView(actionLoading, actionText, getPackId(currentSticker));
        }
    }

    private void rebuildStickerStates() {
        // Clearing first discards states for stickers no longer in the list, and the loop rebuilds
        // one state per sticker index.
        stateCache.clear();
        for (int i = 0; i < stickers.size(); i++) {
            StickerState state = createStickerState(i, (SimpleSticker) stickers.get(i));
            stateCache.put(i, state);
        }
    }

    private void updateLoadingView(LoadingView loading, TextView textView, String packId) {
        if (loading != null && textView != null) {
            // The spinner replaces the label only for the pack in pendingPackId; any other pack
            // shows its label, which makes the call safe to repeat on every refresh.
            if (!StringUtils.isEmpty(pendingPackId) && StringUtils.isEqual(pendingPackId, packId)) {
                loading.smoothToShow();
                textView.setVisibility(View.INVISIBLE);
                return;
            }
            loading.hide();
            textView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isInstalled(PendingSticker sticker) {
        // Checks the box under the pack id plus ".webp", the same file name that
        // installStickerWith uses.
        return sticker != null && PackBoxHelper.INSTANCE.isStickerBoxed(sticker.packId + ".webp");
    }

    private void reportStickerAsync(OnlineSticker sticker, OnlineStickerApi.StickerOperation operation) {
        // Keeps ShareHelper.recordShare off the main thread.
        ThreadUtils.runOnIo(() -> registerSticker(sticker, operation));
    }

    /**
     * Maps the action type to a label and optional left icon. Only DOWNLOAD and ADD_TO_WHATSAPP
     * tag the frame with adtag true, which updateAdSlots reads later. With no gate the frame stays
     * GONE.
     */
    private void setActionButton(TextView label, View frame, ShareActionResolver.ActionType action) {
        boolean trigger = true;
        int text;
        int icon;
        switch (action) {
            case SEND:
                text = R.string.text_send;
                icon = 0;
                break;
            case ADD_TO_WHATSAPP:
                text = R.string.text_transshipment;
                icon = R.drawable.ic_whatsapp_logo;
                break;
            case MAKE_PACK:
                text = R.string.text_edit;
                icon = 0;
                break;
            case DOWNLOAD:
                text = R.string.text_download;
                icon = 0;
                break;
            default:
                text = R.string.text_download;
                icon = 0;
                break;
        }
        label.setText(text);
        label.setCompoundDrawablesWithIntrinsicBounds(icon == 0 ? null
                : ContextCompat.getDrawable(getContext(), icon), null, null, null);
        if (action != ShareActionResolver.ActionType.DOWNLOAD && action != ShareActionResolver.ActionType.ADD_TO_WHATSAPP) {
            trigger = false;
        }
        frame.setTag(R.id.adtag, Boolean.valueOf(trigger));
        frame.setTag(R.id.adscene, Integer.valueOf(8));
        RewardedAdGate gate = adManager;
        // The gate chooses the frame's visibility, with GONE as the default it is given, based on
        // whether this action can carry a rewarded ad.
        frame.setVisibility(gate != null ? gate.resolveVisibility(View.GONE, trigger) : View.GONE);
    }

    /**
     * Posted when a holder was not laid out yet; it rebinds only if the fragment is still attached
     * and the same sticker page is still selected.
     */
    private void retryBind(int position) {
        if (isAdded() && currentIndex == position && isStickerItem(position)) {
            selectPosition(position);
        }
    }

    private void registerSticker(OnlineSticker sticker, OnlineStickerApi.StickerOperation operation) {
        if (sticker == null) {
            return;
        }
        // A null sticker is ignored so the IO task can be posted without a check at every call
        // site.
        ShareHelper.recordShare(sticker, operation);
    }

    private void bindSticker(StickerPageHolder holder, int index) {
        // In single pack mode the shared card in the fragment layout replaces the per-page card,
        // so page holders are not bound here.
        if (isSinglePack()) {
            return;
        }
        // Resetting first clears listeners and state left from the sticker this recycled holder
        // showed before.
        holder.resetViews();
        StickerState state = getStickerState(index);
        // Recomputes the action fields every bind, since install state can change while the state
        // stays cached.
        updateStickerState(state);
        holder.operationBar.setVisibility(View.VISIBLE);
        holder.operationBar.binding.collectionButton.setVisibility(state.editable ? View.VISIBLE : View.GONE);
        holder.operationBar.binding.favorButton.setVisibility(state.editable ? View.VISIBLE : View.GONE);
        holder.operationBar.setSaved(state.collected);
        holder.operationBar.setFavorActivated(state.favorite);
        holder.operationBar.binding.downloadButton.setVisibility(state.previewShown ? View.VISIBLE : View.GONE);
        holder.footerView.setVisibility(state.downloaded ? View.VISIBLE : View.GONE);
        holder.cardView.setVisibility(!state.showAction ? View.GONE : View.VISIBLE);
        setActionButton(holder.titleText, holder.extraView, state.actionType);
        RewardedAdGate gate = adManager;
        if (gate != null) {
            gate.applyVisibility(holder.operationBar.binding.actionContainer, holder.operationBar.binding.actionBadge, true);
        }
        holder.loadCard(getContext(), ralreLinId, () -> {
            Analytics.logEvent("StickerPreview_SinglePack_Click");
            return Unit.INSTANCE;
        });
        // The spinner check runs last because resetViews and the label update above have just made
        // the label visible.
        updateLoadingView(holder.loading, holder.titleText, state.packId);
    }

    // Puts the ad frame and the action frame in the order the remote config asks for.
    private void reorderFrames() {
        if (topFrame != null && bottomFrame != null) {
            ViewGroup parent = (ViewGroup) topFrame.getParent();
            if (parent != null && parent == bottomFrame.getParent()) {
                FrameLayout first = bottomFrame;
                FrameLayout second = topFrame;
                if (RemoteConfigLoader.getInstance().isSpb1Position()) {
                    first = topFrame;
                    second = bottomFrame;
                }
                // Children that are already in the wanted order are left alone, so no view is
                // detached or re-added.
                int firstIndex = parent.indexOfChild(first);
                int secondIndex = parent.indexOfChild(second);
                if (firstIndex >= 0 && secondIndex >= 0 && firstIndex < secondIndex) {
                    return;
                }
                // Both frames go back in at the lower of their two indices: with children [x, top,
                // bottom] and isSpb1Position false, the index is 1 and the result is [x, bottom,
                // top].
                int index = Math.min(parent.indexOfChild(topFrame), parent.indexOfChild(bottomFrame));
                if (index < 0) {
                    return;
                }
                parent.removeView(topFrame);
                parent.removeView(bottomFrame);
                parent.addView(first, index);
                index++;
                parent.addView(second, index);
                if (bottomCard != null) {
                    // Posted so that the guide position is updated after the new layout pass.
                    bottomCard.post(() -> showCardAd());
                }
            }
        }
    }

    private void showAdInFrame(AdWrapper ad) {
        // All four frame views must exist; otherwise the ad is kept in deferredAd until
        // showDeferredAd runs.
        if (getActivity() != null && adFrame != null && adPlaceholder != null && adLoading != null) {
            ViewCleaner.clear(adFrame);
            adFrame.setVisibility(View.VISIBLE);
            adPlaceholder.setVisibility(View.GONE);
            adLoading.setVisibility(View.GONE);
            View adView = View.inflate(getActivity(), R.layout.dp_ad_native_card_style, null);
            AdRenderer.renderInto(getActivity(), adFrame, adView, ad, DOWNLOAD_AD);
            refreshAdVisibility();
            // Posted so that the guide is repositioned after the ad view has changed the layout.
            adFrame.post(this::showCardAdIfReady);
            return;
        }
        deferredAd = ad;
    }

    /**
     * Passing null clears every holder reference; in single pack mode only currentHolder and
     * operationBar change, because the card views come from bindViews.
     */
    private void bindCurrentHolder(StickerPageHolder holder) {
        currentHolder = holder;
        if (isSinglePack()) {
            operationBar = null;
            return;
        }
        operationBar = holder != null ? holder.operationBar : null;
        bottomCard = holder != null ? holder.cardView : null;
        actionText = holder != null ? holder.titleText : null;
        actionLoading = holder != null ? holder.loading : null;
        bottomFrame = holder != null ? holder.frame : null;
        anchorView = holder != null ? holder.extraView : null;
    }

    /**
     * Shows the ad for an ad page: an ad already attached or found in the cache is rendered now,
     * otherwise a load is started. A missing holder is retried after layout.
     */
    private void showAdAt(int position) {
        if (isAdded() && getActivity() != null && isAdItem(position)) {
            PageItem item = getPageItem(position);
            if (item != null) {
                AdPageHolder holder = findPageHolder(position);
                if (holder == null) {
                    pager.post(() -> retryAdBind(position));
                    return;
                }
                // The placeholder shows while nothing is rendered, including when nativeAdInfo is
                // null.
                holder.showPlaceholder();
                if (nativeAdInfo != null) {
                    // Any neighbour preload is dropped so that it cannot compete with the load for
                    // the visible page.
                    clearPreloadAd();
                    if (tryDeliverAd(item)) {
                        showNativeAdAt(position, holder, item);
                        return;
                    }
                    // A load already running for this position is left alone, which keeps one
                    // listener per position.
                    if (loadingAdPosition != position || loadingAdListener == null) {
                        clearLoadingAd();
                        loadAdAt(position);
                    }
                }
            }
        }
    }

    /**
     * Any exception from pager setup is dropped here, which leaves the pager empty.
     */
    private void setupPagerSafely() {
        try {
            setupPager();
        } catch (Exception ignored) {
        }
    }

    private Unit onSaveResult(Boolean success, List files) {
        // Only the first saved file is shown in the toast; an empty or null list shows nothing.
        if (files != null && !files.isEmpty()) {
            File file = (File) files.get(0);
            DebugToast.showShortToast(getContext(), "Saved: " + file.getPath());
        }
        return Unit.INSTANCE;
    }

    private void showDeferredAd() {
        // The deferred ad waits while an ad page is selected, because the top frame is hidden
        // then.
        if (deferredAd != null && !isAdItem(currentIndex)) {
            AdWrapper ad = deferredAd;
            deferredAd = null;
            showAdInFrame(ad);
        }
    }

    /**
     * Central page-selection path, called on pager settle, on a direct jump and after a layout
     * retry. It logs the tab change, leaves a previous ad page cleanly and updates the thumbnail
     * highlight. It then branches into the ad-page path or the sticker path.
     */
    private void selectPosition(int position) {
        if (position >= 0 && position < items.size()) {
            int previous = currentIndex;
            trackTabChange(position);
            // Leaving an ad page stops its load, resets its placeholder and drops the pending
            // reference without destroying the ad, so the PageItem keeps it for later.
            if (previous != position && isAdItem(previous)) {
                clearLoadingAd();
                clearAdAt(previous);
                clearPendingAd(false);
            }
            currentIndex = position;
            PageItem item = (PageItem) items.get(position);
            ThumbnailAdapter adapter = thumbnailAdapter;
            if (adapter != null) {
                adapter.setSelectedIndex(position);
                scheduleCenterThumbnail(position);
            }
            // Ad page: no sticker is current, so the holder, AI crop, top frame and guide are
            // cleared, the single pack frame is hidden and the native ad is shown.
            if (item.type == 1) {
                stickerIndex = -1;
                clearCurrentHolder();
                hideAiCrop(true);
                updateFrameVisibility(true);
                setBottomFrameHidden(true);
                showAdAt(position);
                prepareAdsAround(position);
                cancelGuide();
                dismissGuide();
                return;
            }
            updateFrameVisibility(false);
            setBottomFrameHidden(false);
            stickerIndex = item.index;
            // stickerIndex comes from the PageItem, so it stays an index into stickers even when
            // ad pages come before it.
            currentSticker = (SimpleSticker) stickers.get(stickerIndex);
            updateOnlineSticker(currentSticker);
            StickerPageHolder holder = findStickerHolder(position);
            // A holder that is not laid out yet leaves no current holder and retries on the next
            // frame through retryBind.
            if (holder == null) {
                clearCurrentHolder();
                cancelGuide();
                pager.post(() -> retryBind(position));
                return;
            }
            bindCurrentHolder(holder);
            refreshCurrentSticker();
            onStickerChanged(currentSticker, stickerIndex);
            prepareAdsAround(position);
        }
    }

    private void showNativeAdAt(int position, AdPageHolder holder, PageItem item) {
        if (item.nativeAd != null && getActivity() != null) {
            // The previous pending ad is released without being destroyed, since its PageItem may
            // still show it.
            clearPendingAd(false);
            pendingAd = item.nativeAd;
            pendingAdIndex = position;
            // showAdContainer removes old child views before the new ad is rendered into the
            // container.
            holder.showAdContainer();
            AdRenderer.renderInto(requireActivity(), holder.adContainer, null, item.nativeAd, "spn1");
        }
    }

    /**
     * editable is true when a pack id can be resolved; only then are the collected and favorite
     * flags queried from StickerManager. previewShown comes from resolveAiMode, and the action
     * fields come from updateStickerState.
     */
    private StickerState createStickerState(int index, SimpleSticker sticker) {
        StickerState state = new StickerState();
        String packId = getPackId(sticker);
        state.packId = packId;
        state.editable = !StringUtils.isEmpty(packId);
        if (state.editable) {
            state.collected = StickerManager.getInstance().hasStickerWithCount(packId, 2147483646);
            state.favorite = StickerManager.getInstance().hasStickerWithCount(packId, 1);
        }
        state.previewShown = resolveAiMode(index);
        updateStickerState(state);
        return state;
    }

    private Unit openInEditor() {
        // Opens the current sticker's URI in the maker under the "diy" path with this page's log
        // name.
        Analytics.logEvent("StickerPreview_Edit_Click");
        SimpleSticker sticker = currentSticker;
        if (sticker != null) {
            Uri uri = sticker.getUri();
            ToolsMakerProcess.create().openPath(getContext(), null, String.valueOf(uri), "diy", LOG_PAGE, null);
        }
        return Unit.INSTANCE;
    }

    /**
     * ScrollSourceHelper labels the move from currentIndex to position using tabChangeSource; a
     * null label logs nothing. The source is reset in both cases.
     */
    private void trackTabChange(int position) {
        String portal = ScrollSourceHelper.resolveScrollSource(currentIndex, position, tabChangeSource);
        if (portal == null) {
            tabChangeSource = null;
            return;
        }
        Map event = new HashMap();
        event.put(ARG_PD_PORTAL, portal);
        Analytics.logEventBundle("StickerPreview_Tab_Change", AnalyticsParams.fromMap(event));
        tabChangeSource = null;
    }

    private OnlineSticker buildOnlineSticker(SimpleSticker sticker, String packId, String cover) {
        // The cover string serves as both cover and thumbnail, and the anim flag follows isAnim
        // from the arguments.
        OnlineSticker online = new OnlineSticker();
        online.setCover(cover);
        online.setId(packId);
        online.setThumbnail(cover);
        online.setAnim(isAnim ? 1 : 0);
        return online;
    }

    private Unit onDownloadTap() {
        // The operation bar's download button reuses the same click handler as the action card,
        // passing the button as the clicked view.
        downloadClickListener.onClick(operationBar.binding.downloadButton);
        return Unit.INSTANCE;
    }

    private void showCardAd() {
        FragmentActivity activity = getActivity();
        // The guide is moved to the card only while the activity is alive and a card is bound.
        if (!ActivityUtils.isDestroyed(activity)) {
            CardView card = bottomCard;
            if (card != null) {
                GuideManager.INSTANCE.updatePreviewGuide(activity, card);
            }
        }
    }

    private void cacheAiMode(int index, int mode) {
        // Only the first mode stored for an index is kept, so a sticker keeps its download button
        // choice while this fragment lives.
        if (!aiCropModes.containsKey(index)) {
            aiCropModes.put(index, mode);
        }
    }

    private Unit onCollectionChanged(Boolean success, List files) {
        // Applies the result to the sticker selected when the dialog returns, and posts it so the
        // observer updates the bar.
        getStickerState(stickerIndex).collected = success;
        collectionState.postValue(success);
        return Unit.INSTANCE;
    }

    private void hideAiCrop(boolean reset) {
        // Progress is hidden before the ids are reset, since setAiProgress does nothing once
        // currentRequestId is -1.
        setAiProgress(false);
        View panel = aiCropPanel;
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
        if (reset) {
            // Resetting both ids makes any late crop result fail the request check, and lets the
            // next selection start a new crop.
            currentRequestId.set(-1);
            lastShownRequestId.set(-1);
        }
    }

    private void clearLoadingAd() {
        // Unregistering the listener makes a late result fail the identity check in loadAdAt's
        // callbacks.
        if (loadingAdListener != null) {
            AdManager.getInstance().unregisterLoadListener(loadingAdListener);
            loadingAdListener = null;
        }
        loadingAdPosition = -1;
    }

    private Unit onCollectionTap(OnlineSticker sticker) {
        Analytics.logEvent("StickerPreview_SaveTo_Click");
        // Opens the StickerManager dialog for the mapped sticker; its result goes to
        // onCollectionChanged.
        StickerManager.getInstance()
                .showStickerDialog(getChildFragmentManager(), pagerFrame, 1, StickerMapper.toItem(sticker), 2147483646,
                        (Function2<Boolean, List, Unit>) (success, files) -> onCollectionChanged(success, files));
        return Unit.INSTANCE;
    }

    private void findPagerRecycler() {
        ViewPager2 viewPager = pager;
        // ViewPager2 keeps its pages in an internal RecyclerView as its first child; the reference
        // is found once and cached until onDestroyView clears it.
        if (viewPager != null && pagerRecycler == null && viewPager.getChildCount() > 0) {
            View child = pager.getChildAt(0);
            if (child instanceof RecyclerView) {
                pagerRecycler = (RecyclerView) child;
            }
        }
    }

    private void clearPreloadAd() {
        // Same pattern as clearLoadingAd, for the neighbour preload slot.
        if (preloadAdListener != null) {
            AdManager.getInstance().unregisterLoadListener(preloadAdListener);
            preloadAdListener = null;
        }
        preloadAdPosition = -1;
    }

    private Unit onFavorTap(OnlineSticker sticker) {
        StickerState state = getStickerState(stickerIndex);
        // Toggles the favorite: the state is updated at once, and the posted value makes the
        // observer refresh the operation bar.
        if (state.favorite) {
            Analytics.logEvent("StickerPreview_unBookmark_Click");
            StickerManager.getInstance().queryStickers(sticker.getId(), null, 1);
            state.favorite = false;
            favorState.postValue(Boolean.FALSE);
        } else {
            Analytics.logEvent("StickerPreview_Bookmark_Click");
            StickerManager.getInstance().createCollection(null, 1, StickerMapper.toItem(sticker));
            state.favorite = true;
            favorState.postValue(Boolean.TRUE);
            DebugToast.showShortToastById(AppContext.get(), R.string.text_upload_gif_tips);
        }
        return Unit.INSTANCE;
    }

    // Mode 2 shows the download button on the operation bar; the first resolved mode is kept per index.
    private boolean resolveAiMode(int index) {
        Integer cached;
        int mode;
        // Mode is -1 when nothing is cached for the index.
        if (aiCropModes.containsKey(index) && (cached = (Integer) aiCropModes.get(index)) != null) {
            mode = cached;
        } else {
            mode = -1;
        }
        if (mode == -1) {
            // Without a SpreadDiy no mode is stored and false is returned, so later calls ask
            // again; with one, shouldSpread true stores 2, which shows the button, and false
            // stores 1.
            SpreadHelper.SpreadDiy spread = SpreadHelper.INSTANCE.getSpreadDiy();
            if (spread != null) {
                if (SpreadHelper.shouldSpread(spread)) {
                    mode = 2;
                } else {
                    mode = 1;
                }
            }
        }
        if (mode == -1) {
            return false;
        }
        cacheAiMode(index, mode);
        return mode == 2;
    }

    private void cancelGuide() {
        // Removes the delayed showGuide from the view it was posted on, then forgets both.
        Runnable runnable = guideRunnable;
        if (runnable != null) {
            View anchor = guideAnchor;
            if (anchor != null) {
                anchor.removeCallbacks(runnable);
            }
        }
        guideRunnable = null;
        guideAnchor = null;
    }

    private void onAiCropClose(View view) {
        // Hides only the result panel; the request ids stay as they are, so the same sticker does
        // not start a new crop.
        Analytics.logEvent("StickerPreview_AICrop_Close");
        View panel = aiCropPanel;
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }

    private void runWithInterstitial(Runnable task) {
        // The task runs at once when a reward is in progress or no interstitial was shown;
        // otherwise rewardAdListener runs it when the interstitial closes.
        if (!RewardedAdGate.isRewardingNow() && showInterstitial(task)) {
            return;
        }
        task.run();
    }

    private void clearCurrentHolder() {
        // Used when no sticker page is bound, so that later calls do not act on a recycled holder.
        bindCurrentHolder(null);
    }

    private void showSendDialog(PendingSticker sticker, Uri uri) {
        // Reports a DOWNLOAD operation on the IO thread before the dialog opens.
        reportStickerAsync(sticker.onlineSticker, OnlineStickerApi.StickerOperation.DOWNLOAD);
        SendShareDialog dialog = SendShareDialog.Factory.newSendInstance(ShareArea.ShareType.SP_SEND, ShareSourceType.ShareFunction.NONE, "pdd1");
        dialog.setStickerUri(uri);
        // The file is the thumbnail's disk cache file for this cover and may be null if the
        // thumbnail never finished loading.
        dialog.setStickerFile((File) cachedFiles.get(sticker.cover));
        dialog.setSelectedIds(selectedKeys);
        dialog.show(getChildFragmentManager(), "spd_send_queue");
    }

    private void runWithAdGate(RewardedAdGate.RewardAction action, Runnable task) {
        // The gate gets the first chance to run the task behind a rewarded ad; without a gate, or
        // if it declines, the task runs directly.
        RewardedAdGate gate = adManager;
        if (gate != null && gate.tryRunRewarded(action, task)) {
            return;
        }
        task.run();
    }

    private void clearAdAt(int position) {
        // Only an ad page holder still attached to the pager is reset; otherwise nothing happens.
        AdPageHolder holder = findPageHolder(position);
        if (holder != null) {
            holder.resetPlaceholder();
        }
    }

    private void onSendTap(View view) {
        // Marking the guide done comes before the fast-click check, so even a rejected tap stops
        // the guide.
        markGuideDone();
        if (!ActivityUtils.isFastClick(view)) {
            // fromActionButton is false here, so a send never sets pendingPackId.
            PendingSticker sticker = buildPendingSticker(false);
            if (sticker != null) {
                Uri uri = sticker.sticker.getUri();
                if (uri != null) {
                    Map map = new HashMap();
                    if (!StringUtils.isEmpty(pushStyle)) {
                        map.put(ARG_PUSH_STYLE, pushStyle);
                    }
                    if (!StringUtils.isEmpty(pushLabel)) {
                        map.put(ARG_PUSH_LABEL, pushLabel);
                    }
                    if (!StringUtils.isEmpty(pushSource)) {
                        map.put(ARG_PUSH_SOURCE, pushSource);
                    }
                    Analytics.logEventBundle("StickerPreview_Send_Click", AnalyticsParams.fromMap(map));
                    // Goes straight to the interstitial without the reward gate used by add and
                    // download.
                    runWithInterstitial(() -> showSendDialog(sticker, uri));
                }
            }
        }
    }

    private void scheduleCenterThumbnail(int index) {
        if (thumbnailLayoutManager != null) {
            RecyclerView list = thumbnailList;
            if (list != null) {
                // Removing the queued task keeps only the latest target, so rapid page changes do
                // not fight over the scroll.
                Runnable runnable = pendingScrollRunnable;
                if (runnable != null) {
                    list.removeCallbacks(runnable);
                }
                pendingScrollRunnable = () -> centerThumbnail(index);
                thumbnailList.post(pendingScrollRunnable);
            }
        }
    }

    /**
     * A null sticker counts as cached, so launchEditor then skips the local insert.
     */
    private boolean isCachedLocally() {
        SimpleSticker sticker = currentSticker;
        if (sticker == null) {
            return true;
        }
        // The key is the id taken from the URI plus ".webp", checked against the default new
        // stickers.
        String key = LocalStickerHelper.extractStickerId(sticker.getUri().toString()) + ".webp";
        return LocalStickerHelper.getDefaultNewStickers().contains(key);
    }

    private void cacheFile(String cover, File file) {
        // Null files from the thumbnail loader are ignored, so an earlier entry for the same cover
        // is never overwritten with null.
        if (file != null) {
            cachedFiles.put(cover, file);
        }
    }

    private void scrollToPage(int index, boolean smooth) {
        // A smooth scroll is selected by the pager's idle callback; a jump selects at once, since
        // no drag or settle may follow.
        if (index >= 0 && index < items.size()) {
            scrollingProgrammatically = true;
            pageIndex = index;
            pager.setCurrentItem(index, smooth);
            if (!smooth) {
                selectPosition(index);
            }
        }
    }

    private PendingSticker buildPendingSticker(boolean fromActionButton) {
        SimpleSticker sticker = currentSticker;
        // Returns null when there is no URI, the URI string is empty or no pack id can be
        // resolved, and every tap handler then does nothing.
        if (sticker != null && sticker.getUri() != null) {
            String cover = currentSticker.getUri().toString();
            if (StringUtils.isEmpty(cover)) {
                return null;
            }
            String packId = getPackId(currentSticker);
            if (StringUtils.isEmpty(packId)) {
                return null;
            }
            SimpleSticker target = currentSticker;
            return new PendingSticker(target, packId, cover, buildOnlineSticker(target, packId, cover), fromActionButton);
        }
        return null;
    }

    private void addToWhatsApp(PendingSticker sticker) {
        // A sticker already in the box only shows the tip; otherwise installSticker runs with null
        // params, which takes the box path.
        if (isInstalled(sticker)) {
            DebugToast.showShortToastById(requireActivity(), R.string.text_use_to_box_tips);
            return;
        }
        installSticker(sticker, null);
    }

    private void updateFrameVisibility(boolean hidden) {
        // The single pack frame is handled separately by setBottomFrameHidden.
        setTopFrameHidden(hidden);
    }

    private void clearPendingAd(boolean destroy) {
        // Destroying first detaches the ad from its PageItem, but only if the item still holds
        // this same ad, so no destroyed ad is shown again.
        if (pendingAd != null && destroy) {
            PageItem item = getPageItem(pendingAdIndex);
            if (item != null && item.nativeAd == pendingAd) {
                item.nativeAd = null;
            }
            AdRenderer.destroy(pendingAd);
        }
        pendingAd = null;
        pendingAdIndex = -1;
    }

    /**
     * Wires the action card for the current sticker: its visibility and footer follow the state,
     * and the click listener follows the action type. The "LeftClick" tag marks taps from this
     * card so the handlers set fromActionButton. Any exception, such as a missing card, is logged.
     */
    private void updatePageStyle() {
        try {
            int index = stickerIndex;
            if (index != -1) {
                StickerState state = getStickerState(index);
                View card = bottomCard;
                card.setVisibility(state.showAction ? View.VISIBLE : View.GONE);
                View.OnClickListener listener = null;
                View footer;
                // In single pack mode the footer comes from the fragment layout; otherwise it
                // comes from the bound holder, which may be null.
                if (isSinglePack()) {
                    footer = footerView;
                } else {
                    StickerPageHolder holder = currentHolder;
                    if (holder != null) {
                        footer = holder.footerView;
                    } else {
                        footer = null;
                    }
                }
                if (footer != null) {
                    footer.setVisibility(state.downloaded ? View.VISIBLE : View.GONE);
                }
                if (state.showAction) {
                    switch (state.actionType) {
                        case SEND:
                            listener = sendClickListener;
                            break;
                        case ADD_TO_WHATSAPP:
                            listener = addWhatsAppClickListener;
                            break;
                        case MAKE_PACK:
                            listener = editClickListener;
                            break;
                        case DOWNLOAD:
                            listener = downloadClickListener;
                            break;
                        default:
                            break;
                    }
                    bottomCard.setOnClickListener(listener);
                    bottomCard.setTag("LeftClick");
                    setActionButton(actionText, anchorView, state.actionType);
                    return;
                }
            }
        } catch (Throwable e) {
            Logger2.error(TAG, "setPageStyle error", e);
        }
    }

    private void dismissLoading() {
        LoadingWithTitleFragment.dismissLoading(getChildFragmentManager());
    }

    private void onAddWhatsAppTap(View view) {
        markGuideDone();
        if (!ActivityUtils.isFastClick(view)) {
            // fromActionButton is true only when the tapped view carries the "LeftClick" tag that
            // updatePageStyle sets on the card.
            PendingSticker sticker = buildPendingSticker("LeftClick".equals(String.valueOf(view.getTag())));
            if (sticker != null) {
                EventParams params = new EventParams().withValue(EVENT_ADD_WA).withParam("isbox", "true");
                if (!StringUtils.isEmpty(pushStyle)) {
                    params.withParam(ARG_PUSH_STYLE, pushStyle);
                }
                if (!StringUtils.isEmpty(pushLabel)) {
                    params.withParam(ARG_PUSH_LABEL, pushLabel);
                }
                if (!StringUtils.isEmpty(pushSource)) {
                    params.withParam(ARG_PUSH_SOURCE, pushSource);
                }
                // Sticker taps coming from topic detail log the source as the portal; all others
                // log the add event name and "isbox" true.
                if (StringUtils.isEqual(source, EVENT_TOPIC_DETAIL)) {
                    params.put(ARG_PD_PORTAL, source);
                } else {
                    params.put(ARG_PD_PORTAL, EVENT_ADD_WA);
                    params.put("isbox", "true");
                }
                Analytics.logEventWithParams("StickerPreview_Download_Click", params);
                // The reward gate runs first; its task then offers the interstitial, and
                // addToWhatsApp runs last.
                runWithAdGate(RewardedAdGate.RewardAction.ADD_WA, () -> runWithInterstitial(() -> addToWhatsApp(sticker)));
            }
        }
    }

    private void setupPagerClipping() {
        ViewPager2 viewPager = pager;
        if (viewPager != null) {
            // Turning clipping off on the pager and its inner RecyclerView lets the neighbouring
            // pages show past the padding.
            viewPager.setClipToPadding(false);
            pager.setClipChildren(false);
            // Keeps three pages on each side bound, so findStickerHolder and findPageHolder
            // usually find nearby holders.
            pager.setOffscreenPageLimit(3);
            findPagerRecycler();
            if (pagerRecycler != null) {
                int spacing = getResources().getDimensionPixelSize(R.dimen.dp_16);
                pagerRecycler.setClipToPadding(false);
                pagerRecycler.setClipChildren(false);
                pagerRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
                // Padding is set only when it differs, so repeated calls from bindViews and
                // setupPager do not request a new layout.
                if (pagerRecycler.getPaddingLeft() != spacing || pagerRecycler.getPaddingRight() != spacing) {
                    RecyclerView recycler = pagerRecycler;
                    recycler.setPadding(spacing, recycler.getPaddingTop(), spacing, pagerRecycler.getPaddingBottom());
                }
            }
        }
    }

    private void dismissGuide() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            GuideManager guide = GuideManager.INSTANCE;
            // Dismisses only when the guide is actually showing over this activity.
            if (guide.isPreviewGuideShowing(activity)) {
                guide.dismissPreviewGuideIfShowing(activity);
            }
        }
    }

    private void downloadAfterAd(PendingSticker sticker) {
        // While no reward is in progress and the cover is not unlocked yet, a reward ad is loaded
        // and unlockAdListener finishes the flow; otherwise the download starts at once.
        if (!RewardedAdGate.isRewardingNow() && !isUnlocked(sticker)) {
            pendingDownload = sticker;
            showLoadingDialog();
            AdManager.getInstance().loadAdWithCallback(AdConfig2.getAdInfo(AdPlacement.getRewardId()), unlockAdListener);
            return;
        }
        downloadStickerWith(sticker, true);
    }

    /**
     * Shows the cropped subject in the panel. Both image caches are skipped, so a new crop file
     * under the same URI is not served from a stale cache. The panel fades in over 500 ms and
     * becomes clickable only if the same request is still current at the end.
     */
    private void showAiCrop(Uri uri, int requestId) {
        if (isAdded() && aiCropPanel != null && aiCropImage != null) {
            Analytics.logEvent("StickerPreview_AICrop_Show");
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(requireContext().getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).build();
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).disableDiskCache().disableMemoryCache().build();
            DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).build();
            aiCropImage.setHierarchy(hierarchy);
            aiCropImage.setController(controller);
            aiCropPanel.setAlpha(0.0f);
            aiCropPanel.setVisibility(View.VISIBLE);
            aiCropPanel.setEnabled(false);
            aiCropPanel.animate().alpha(1.0f).setDuration(500L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // A newer selection during the fade changes currentRequestId and leaves the
                    // panel disabled.
                    if (!ActivityUtils.isDestroyed(getContext()) && currentRequestId.get() == requestId) {
                        aiCropPanel.setEnabled(true);
                    }
                }
            }).start();
            View click = aiCropPanel.findViewById(R.id.ai_crop_click);
            if (click != null) {
                // The crop click target and the open button both open the crop in the maker.
                click.setOnClickListener(v -> onAiCropClick(uri, v));
            }
            View open = aiCropPanel.findViewById(R.id.ai_crop_open);
            if (open != null) {
                open.setOnClickListener(v -> onAiCropOpen(uri, v));
            }
        }
    }

    private void postStickerError(PendingSticker sticker) {
        // Called from the IO install thread, so the error UI is posted to the main thread.
        ThreadUtils.postUi(() -> onStickerError(sticker));
    }

    private void onForwardDownloadTap(View view) {
        if (!ActivityUtils.isFastClick(view)) {
            // Same portal tags as the other taps, but this path goes through the reward gate to
            // downloadAfterAd with no interstitial.
            PendingSticker sticker = buildPendingSticker("LeftClick".equals(String.valueOf(view.getTag())));
            if (sticker != null) {
                Map map = new HashMap();
                if (StringUtils.isEqual(source, EVENT_TOPIC_DETAIL)) {
                    map.put(ARG_PD_PORTAL, source);
                }
                if (!StringUtils.isEmpty(pushStyle)) {
                    map.put(ARG_PUSH_STYLE, pushStyle);
                }
                if (!StringUtils.isEmpty(pushLabel)) {
                    map.put(ARG_PUSH_LABEL, pushLabel);
                }
                if (!StringUtils.isEmpty(pushSource)) {
                    map.put(ARG_PUSH_SOURCE, pushSource);
                }
                Analytics.logEventBundle(EVENT_PORTAL_FWDOWN, AnalyticsParams.fromMap(map));
                runWithAdGate(RewardedAdGate.RewardAction.DOWNLOAD, () -> downloadAfterAd(sticker));
            }
        }
    }

    private void showLoadingDialog() {
        LoadingWithTitleFragment.newInstance(LoadingWithTitleStyle.STYLE_WHILE).showLoading(getChildFragmentManager());
    }

    private void onStickerError(PendingSticker sticker) {
        // The pending pack is cleared only if it is the one that failed, so another pack's spinner
        // stays.
        if (StringUtils.isEqual(pendingPackId, sticker.packId)) {
            pendingPackId = null;
        }
        updateLoadingState();
        DebugToast.showShortToastById(getActivity(), R.string.text_download_failed);
    }

    private void setAiProgress(boolean visible) {
        // Does nothing when AI crop is off, the view is missing or no request is current.
        if (aiCropEnabled && aiProgressAnimation != null && currentRequestId.get() != -1) {
            if (visible) {
                // The animation restarts from 0 only when it was hidden; a repeated show keeps its
                // progress.
                if (aiProgressAnimation.getVisibility() != View.VISIBLE) {
                    aiProgressAnimation.setProgress(0.0f);
                }
                aiProgressAnimation.setVisibility(View.VISIBLE);
                return;
            }
            aiProgressAnimation.setVisibility(View.INVISIBLE);
        }
    }

    private void postStickerPreparedAsync(PendingSticker sticker) {
        ThreadUtils.postUi(() -> onStickerPrepared(sticker));
    }

    // Shows the interstitial ad if one is cached and allowed; the action runs when it closes.
    private boolean showInterstitial(Runnable action) {
        AdShowLimit limit = AdShowLimit.Companion.getSTICKER_PREVIEW_ADD();
        // The show limit is checked first, and markShown counts the ad only once it is actually
        // rendered.
        if (!limit.shouldShowAd(true)) {
            return false;
        }
        FragmentActivity activity = getActivity();
        if (ActivityUtils.isDestroyed(activity)) {
            return false;
        }
        AdInfo info = AdConfig2.getAdInfo("spac1");
        // Only a cached ad is used, so the tap never waits on a network load.
        AdWrapper ad = AdManager.getInstance().loadAdFromCache(info, true);
        if (ad == null) {
            return false;
        }
        // The action is stored before rendering so the close event in rewardAdListener finds it.
        pendingAction = action;
        limit.markShown();
        AdRenderer.render(activity, ad, "spac1");
        return true;
    }

    private void onStickerPrepared(PendingSticker sticker) {
        cancelGuide();
        // Only installs started from the action card show the spinner; other entry points clear
        // any pending pack.
        pendingPackId = sticker.fromActionButton ? sticker.packId : null;
        updateLoadingState();
    }

    private void onDownloadClick(View view) {
        if (!ActivityUtils.isFastClick(view)) {
            PendingSticker sticker = buildPendingSticker("LeftClick".equals(String.valueOf(view.getTag())));
            if (sticker != null) {
                EventParams params = new EventParams().withValue(EVENT_DOWNLOAD).withParam("isbox", "true");
                if (!StringUtils.isEmpty(pushStyle)) {
                    params.withParam(ARG_PUSH_STYLE, pushStyle);
                }
                if (!StringUtils.isEmpty(pushLabel)) {
                    params.withParam(ARG_PUSH_LABEL, pushLabel);
                }
                if (!StringUtils.isEmpty(pushSource)) {
                    params.withParam(ARG_PUSH_SOURCE, pushSource);
                }
                if (StringUtils.isEqual(source, EVENT_TOPIC_DETAIL)) {
                    params.put(ARG_PD_PORTAL, source);
                } else {
                    params.put(ARG_PD_PORTAL, EVENT_DOWNLOAD);
                    params.put("isbox", "true");
                }
                Analytics.logEventWithParams("StickerPreview_Download_Click", params);
                // Download goes through the reward gate, then the interstitial, then
                // downloadStickerWith with unlocked false.
                runWithAdGate(RewardedAdGate.RewardAction.DOWNLOAD, () -> runWithInterstitial(() -> downloadStickerWith(sticker, false)));
            }
        }
    }

    private void loadAiCrop(SimpleSticker sticker, int requestId) {
        if (aiCropEnabled) {
            if (sticker == null) {
                setAiProgress(false);
                return;
            }
            // Animated stickers are not cropped, and their progress is hidden.
            if (sticker.getAnimatedStickerPack()) {
                setAiProgress(false);
                return;
            }
            Uri uri = sticker.getUri();
            if (uri != null) {
                // Decoding and segmentation run in the background; loadAiCropImage posts results
                // back through the ML Kit task listeners.
                ThreadUtils.runInBackground(() -> loadAiCropImage(uri, requestId));
            }
        }
    }

    private void installSticker(PendingSticker sticker, DownloadParams params) {
        if (sticker == null) {
            return;
        }
        // The install work does file and network I/O, so it runs on the IO thread.
        ThreadUtils.runOnIo(() -> installStickerWith(sticker, params));
    }

    private void onEditButtonTap(View view) {
        markGuideDone();
        // Marks the guide done before launching, like the send and add taps.
        launchEditor();
    }

    // Preloads a native ad for a nearby ad page without showing it.
    private void preloadAdAt(int position) {
        if (nativeAdInfo != null && isAdItem(position)) {
            clearPreloadAd();
            AdListener2 listener = new AdListener2() {
                private void onFailed(int index) {
                    // A late callback from a replaced listener or a moved position fails this
                    // check and is ignored.
                    if (preloadAdListener == this && preloadAdPosition == index) {
                        clearPreloadAd();
                    }
                }

                private void onLoaded(int index, AdWrapper ad) {
                    if (preloadAdListener == this && preloadAdPosition == index) {
                        PageItem item = getPageItem(index);
                        // The ad fills the page only if the slot is still an empty ad page; an ad
                        // attached meanwhile is kept.
                        if (item != null && item.type == 1 && item.nativeAd == null) {
                            item.nativeAd = ad;
                        }
                        clearPreloadAd();
                    }
                }

                @Override
                public void onAdLoaded(AdInfo placement, AdWrapper ad, boolean cached) {
                    ThreadUtils.runOnUi(() -> onLoaded(position, ad));
                }

                @Override
                public void onAdLoadFailed(AdInfo placement, boolean preload, AdLoadException e) {
                    ThreadUtils.runOnUi(() -> onFailed(position));
                }
            };
            // Position and listener are set together so the identity checks in the callbacks match
            // this request.
            preloadAdPosition = position;
            preloadAdListener = listener;
            AdManager.getInstance().loadAdInternal(nativeAdInfo, true, listener);
        }
    }

    private void onBoxPackBuilt(StickerPack pack, boolean added) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            DebugToast.showShortToastById(activity, R.string.text_use_to_box_tips);
        }
        // A built pack that is not added yet is handed to WhatsAppHelper for adding; a null or
        // already added pack logs Install_Succ. The tip toast shows in every case where an
        // activity exists.
        if (pack != null && !added) {
            if (activity != null) {
                WhatsAppHelper.addStickerPack(activity, pack, "box");
            }
        } else {
            Analytics.logEventWithParams("Install_Succ", new EventParams().withValue("sticker"));
        }
    }

    private void installStickerWith(PendingSticker sticker, DownloadParams params) {
        // Runs on the IO thread. It posts prepared state first, then stores the sticker locally if
        // needed. With null params it builds the box pack; with params it applies the save action.
        // It then records the download and posts the finished state. A failed network download
        // stops at postStickerError.
        postStickerPreparedAsync(sticker);
        if (StringUtils.isEmpty(sticker.packId)) {
            postStickerError(sticker);
            return;
        }
        String fileName = sticker.packId + ".webp";
        if (!LocalStickerHelper.isLocalSticker(fileName)) {
            // Only network covers are downloaded to the cache; other covers go straight to being
            // registered as local.
            if (URLUtil.isNetworkUrl(sticker.cover) && CloudStorageManager.downloadStickerToCache(sticker.packId, sticker.cover) == null) {
                postStickerError(sticker);
                return;
            }
            LocalStickerHelper.addLocalSticker(fileName);
            LocalStickerHelper.insertNewSticker(fileName);
            // Local registration also marks the pack downloaded and turns on the red dots for the
            // mine tab and nav.
            LocalStickerHelper.markOnlineStickersDownloaded(sticker.packId);
            RedDotTracker tracker = RedDotTracker.INSTANCE;
            tracker.markTabMineDot();
            tracker.markNavMineDot();
        }
        // Box packs are built only on the add path, where params are null, and only when the file
        // is not in the box yet.
        if (!PackBoxHelper.INSTANCE.isStickerBoxed(fileName) && params == null) {
            StickerPack pack = PackBoxHelper.INSTANCE.buildBoxPacks(fileName);
            boolean added = pack != null && PackInstallChecker.isPackAdded(AppContext.get(), pack.getIdentifier());
            ThreadUtils.postUi(() -> onBoxPackBuilt(pack, added));
        }
        if (params != null) {
            Function2 callback = (Function2<Boolean, List, Unit>) (success, files) -> onSaveResult(success, files);
            // When no-watermark is set, the operate type from params is applied before the action;
            // both cases report to onSaveResult.
            if (params.getNoWaterMaker()) {
                StickerWrapper.wrap(sticker.onlineSticker).withOperateType(params.getOprate()).applyAction(callback);
            } else {
                StickerWrapper.wrap(sticker.onlineSticker).applyAction(callback);
            }
        }
        OnlineSticker online = new OnlineSticker();
        online.setCover(sticker.cover);
        online.setId(sticker.packId);
        // The portal read once in readPortals is attached as the "source" extra of the recorded
        // operation.
        online.getExtras().putExtra("source", pdPortal);
        OnlineStickerApi.recordOperation(online, OnlineStickerApi.StickerOperation.DOWNLOAD);
        DownloadCountHelper.INSTANCE.recordDownload(DownloadCountHelper.DownloadPageType.SP);
        // Posts a MsgEvent with code 400001, so other screens can refresh their sticker lists.
        EventBus.getInstance().post(new MsgEvent(400001, "new online pack sticker"));
        openStickerAppLater(sticker);
    }

    private void onThumbnailTap(int position) {
        int current = currentIndex;
        if (position == current) {
            return;
        }
        tabChangeSource = "click";
        // Targets within 3 pages scroll smoothly and farther ones jump: from position 2, a tap on
        // 5 scrolls and a tap on 6 jumps.
        scrollToPage(position, Math.abs(position - current) <= 3);
    }

    // Loads the native ad for the ad page that is currently shown.
    private void loadAdAt(int position) {
        if (nativeAdInfo != null && isAdItem(position)) {
            AdListener2 listener = new AdListener2() {
                private void onFailed(int index) {
                    if (loadingAdListener == this && loadingAdPosition == index) {
                        clearLoadingAd();
                    }
                }

                private void onLoaded(int index, AdWrapper ad) {
                    if (loadingAdListener == this && loadingAdPosition == index) {
                        PageItem item = getPageItem(index);
                        if (item != null && item.type == 1 && item.nativeAd == null) {
                            item.nativeAd = ad;
                        }
                        clearLoadingAd();
                        // The ad is stored in its PageItem in any case, but shown only if the user
                        // is still on that page.
                        if (currentIndex == index) {
                            showAdAt(index);
                        }
                    }
                }

                @Override
                public void onAdLoaded(AdInfo placement, AdWrapper ad, boolean cached) {
                    ThreadUtils.runOnUi(() -> onLoaded(position, ad));
                }

                @Override
                public void onAdLoadFailed(AdInfo placement, boolean preload, AdLoadException e) {
                    ThreadUtils.runOnUi(() -> onFailed(position));
                }
            };
            // Registered before the request so that a callback arriving at once already passes the
            // identity check.
            loadingAdPosition = position;
            loadingAdListener = listener;
            AdManager.getInstance().loadAdWithCallback(nativeAdInfo, listener);
        }
    }

    private void showNativeAd(AdWrapper ad) {
        if (getActivity() != null && adFrame != null && adPlaceholder != null && adLoading != null) {
            // While an ad page is selected the top frame is hidden, so the ad waits in deferredAd.
            if (isAdItem(currentIndex)) {
                deferredAd = ad;
                return;
            }
            showAdInFrame(ad);
        }
    }

    private void downloadStickerWith(PendingSticker sticker, boolean unlocked) {
        if (sticker == null) {
            return;
        }
        // Every download goes through installSticker with non-null params, which skips the box
        // path and runs the save action.
        installSticker(sticker, new DownloadParams(SimulateDialog.OperateType.DOWNLOAD, unlocked));
    }

    private void notifyThumbnails() {
        RecyclerView.Adapter adapter = thumbnailAdapter;
        if (adapter != null) {
            // A full refresh, since the delayed call in setupPager covers every thumbnail.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Full refresh of the bound sticker page: the page content, the operation bar, the async
     * status pass, the single pack card and the guide check. Nothing happens without a current
     * holder.
     */
    private void refreshCurrentSticker() {
        if (currentSticker != null) {
            StickerPageHolder holder = currentHolder;
            if (holder != null) {
                bindSticker(holder, stickerIndex);
                updateOperationBar();
                refreshStateAsync();
                bindSinglePack();
                maybeShowGuide();
            }
        }
    }

    private void openStickerAppLater(PendingSticker sticker) {
        // Posts completion to the UI thread from the IO install thread.
        ThreadUtils.postUi(() -> onStickerDownloaded(sticker));
    }

    private void applyCollected(Boolean collected) {
        int index = stickerIndex;
        // On an ad page there is no sticker to update, so only the bar, if any, is changed.
        if (index != -1) {
            getStickerState(index).collected = collected;
        }
        StickerOperationBarView bar = operationBar;
        if (bar != null) {
            bar.setSaved(collected);
        }
    }

    private void refreshAdVisibility() {
        // The top frame is hidden while an ad page is selected.
        setTopFrameHidden(isAdItem(currentIndex));
    }

    private void onStickerDownloaded(PendingSticker sticker) {
        // Clears the spinner only for the finished pack, then refreshes state so the action can
        // switch after install.
        if (StringUtils.isEqual(pendingPackId, sticker.packId)) {
            pendingPackId = null;
        }
        updateLoadingState();
        refreshStateAsync();
        StickerFloatHelper.notifyFloatAsync(getActivity(), true, LOG_PAGE);
    }

    private void applyFavorState(Boolean favorite) {
        int index = stickerIndex;
        if (index != -1) {
            getStickerState(index).favorite = favorite;
        }
        StickerOperationBarView bar = operationBar;
        if (bar != null) {
            bar.setFavorActivated(favorite);
        }
    }

    private void setTopFrameHidden(boolean hidden) {
        View frame = topFrame;
        if (frame != null) {
            // INVISIBLE keeps the frame's layout space, so the pages do not shift when it toggles.
            frame.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
        // Making the frame visible is the moment a deferred ad can be rendered.
        if (!hidden) {
            showDeferredAd();
        }
    }

    private boolean tryDeliverAd(PageItem item) {
        if (item != null && item.type == 1) {
            // An ad already attached counts as delivered; otherwise one is taken from the cache
            // for nativeAdInfo and stored on the item.
            if (item.nativeAd != null) {
                return true;
            }
            if (nativeAdInfo == null) {
                return false;
            }
            AdWrapper ad = AdManager.getInstance().loadAdFromCache(nativeAdInfo, true);
            if (ad == null) {
                return false;
            }
            item.nativeAd = ad;
            return true;
        }
        return false;
    }

    private void launchEditor() {
        if (!ActivityUtils.isDestroyed(getActivity()) && currentSticker != null) {
            AppFlavor flavor = StickerConstants.defaultCategory;
            // Lite and simple flavors open the gallery; others open the make-pack screen, first
            // inserting the current sticker as new if its local file exists and it is not already
            // listed.
            if (!flavor.isLite() && !flavor.isSimple()) {
                if (!isCachedLocally() && !StringUtils.isEmpty(currentSticker.getUri().toString())) {
                    String fileName = LocalStickerHelper.extractStickerId(currentSticker.getUri().toString()) + ".webp";
                    if (LocalStickerHelper.isLocalSticker(fileName)) {
                        LocalStickerHelper.insertNewSticker(fileName);
                    }
                }
                ContentOpener.openMakePack(requireActivity(), "SPreview", null);
                return;
            }
            StickerGalleryActivity.start(requireActivity());
        }
    }

    private AdPageHolder findPageHolder(int position) {
        // Looks up the holder through the pager's RecyclerView; pages not laid out, not found yet,
        // or not of the ad type give null.
        if (position < 0) {
            return null;
        }
        RecyclerView recycler = pagerRecycler;
        if (recycler == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        if (holder instanceof AdPageHolder) {
            return (AdPageHolder) holder;
        }
        return null;
    }

    private void refreshPageTransform() {
        if (isAdded()) {
            ViewPager2 viewPager = pager;
            if (viewPager != null) {
                int current = viewPager.getCurrentItem();
                // Clearing and setting the transformer, then jumping to the same item, makes the
                // pager apply the new transform to the pages already laid out.
                pager.setPageTransformer(null);
                pager.setPageTransformer(createPageTransformer());
                pager.setCurrentItem(current, false);
            }
        }
    }

    private void maybeShowGuide() {
        if (isGuideAllowed()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                GuideManager guide = GuideManager.INSTANCE;
                // While the guide is already showing, it is moved to the card if the card still
                // qualifies, or dismissed if not.
                if (guide.isPreviewGuideShowing(activity)) {
                    if (canShowGuide()) {
                        showCardAd();
                        return;
                    }
                    guide.dismissPreviewGuideIfShowing(activity);
                    return;
                }
            }
            // A new guide is scheduled only once per fragment, for non-single-pack content, when
            // remote config allows it and the card qualifies; it shows after 400 ms on the card.
            if (!guideShown && guideRunnable == null && isAdded() && getView() != null && StringUtils.isEmpty(ralreLinId)
                    && !WhatsAppHelper.isWaToDownloadEnabled(Boolean.FALSE) && GuideManager.INSTANCE.shouldShowStickerPreviewGuide()
                    && canShowGuide()) {
                // The runnable and its anchor are kept so that cancelGuide can remove it before it
                // runs.
                guideRunnable = () -> showGuide();
                guideAnchor = bottomCard;
                guideAnchor.postDelayed(guideRunnable, 400L);
            }
        }
    }

    private StickerPageHolder findStickerHolder(int position) {
        if (position < 0) {
            return null;
        }
        RecyclerView recycler = pagerRecycler;
        if (recycler == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        if (holder instanceof StickerPageHolder) {
            return (StickerPageHolder) holder;
        }
        return null;
    }

    private void retryAdBind(int position) {
        if (currentIndex == position) {
            showAdAt(position);
        }
    }

    private void markUnlocked(PendingSticker sticker) {
        if (sticker == null) {
            return;
        }
        unlockedPacks.put(sticker.cover, Boolean.TRUE);
    }

    private int findStickerPosition(int index) {
        // Linear search over items for the sticker page with this index; negative indexes and
        // missing ones give -1.
        if (index < 0) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            PageItem item = (PageItem) items.get(i);
            if (item.type == 0 && item.index == index) {
                return i;
            }
        }
        return -1;
    }

    private void centerThumbnail(int index) {
        RecyclerView list = thumbnailList;
        // Runs only if the thumbnail is still for the current page, so older tasks from quick page
        // changes do nothing.
        if (list != null && thumbnailLayoutManager != null && currentIndex == index) {
            int listWidth = list.getWidth();
            if (listWidth > 0) {
                View target = thumbnailLayoutManager.findViewByPosition(index);
                if (target == null) {
                    // An off-screen thumbnail is jumped to with an offset: list width 1080 and
                    // thumb width 168 give (1080 - 168) / 2 = 456.
                    int offset = Math.max(0, (listWidth - getThumbWidth()) / 2);
                    thumbnailLayoutManager.scrollToPositionWithOffset(index, offset);
                    pendingScrollRunnable = null;
                    return;
                }
                // A visible thumbnail scrolls by the gap between its centre and the list centre:
                // left 900 and width 168 in a 1080 list give 900 + 84 - 540 = 444.
                int delta = target.getLeft() + target.getWidth() / 2 - listWidth / 2;
                if (delta != 0) {
                    thumbnailList.smoothScrollBy(delta, 0);
                }
                pendingScrollRunnable = null;
            }
        }
    }

    private void onStickerChanged(SimpleSticker sticker, int index) {
        if (aiCropEnabled && sticker != null) {
            // The request id is the sticker index, which lets crop results for a sticker no longer
            // shown be dropped.
            currentRequestId.set(index);
            // The same sticker selected again keeps its earlier crop state and does not start a
            // new run.
            if (index == lastShownRequestId.get()) {
                return;
            }
            if (sticker.getAnimatedStickerPack()) {
                setAiProgress(false);
                return;
            }
            // The old panel is hidden while the new crop runs, and lastShownRequestId records that
            // this sticker has started.
            setAiProgress(true);
            View panel = aiCropPanel;
            if (panel != null) {
                panel.setVisibility(View.GONE);
            }
            loadAiCrop(sticker, index);
            lastShownRequestId.set(index);
            return;
        }
        // With AI crop off or no sticker, the panel is hidden without clearing the request ids.
        hideAiCrop(false);
    }

    private PageItem getPageItem(int position) {
        // Returns null for -1 and other out-of-range positions instead of throwing.
        if (position >= 0 && position < items.size()) {
            return (PageItem) items.get(position);
        }
        return null;
    }

    private void onAiCropClick(Uri uri, View view) {
        Analytics.logEvent("StickerPreview_AICrop_Click");
        ToolsMakerProcess.create().openPath(getActivity(), null, uri.toString(), "diy", "DIY", null);
    }

    private void updateStickerState(StickerState state) {
        // installed is true when the pack is in the box, or when isWaToDownloadEnabled is true and
        // the local file exists. An empty pack id is never installed.
        boolean empty = StringUtils.isEmpty(state.packId);
        boolean installed = false;
        if (!empty) {
            String fileName = state.packId + ".webp";
            boolean inBox = PackBoxHelper.INSTANCE.isStickerBoxed(fileName);
            boolean whatsAppMissing = WhatsAppHelper.isWaToDownloadEnabled(Boolean.FALSE);
            boolean hasFile = LocalStickerHelper.isLocalSticker(fileName);
            if (inBox || whatsAppMissing && hasFile) {
                installed = true;
            }
        }
        ShareActionResolver.ActionResult result = ShareActionResolver.resolveAction(
                sendQueueEnabled,
                !WhatsAppHelper.isWaToDownloadEnabled(Boolean.FALSE),
                installed,
                StickerConstants.defaultCategory.isLite());
        // The resolver's fields map onto the state: action to actionType, dismissOnSuccess to
        // showAction and showToast to downloaded.
        state.actionType = result.action;
        state.showAction = result.dismissOnSuccess;
        state.downloaded = result.showToast;
    }

    private void onAiCropOpen(Uri uri, View view) {
        Analytics.logEvent("StickerPreview_AICrop_Click");
        ToolsMakerProcess.create().openPath(getActivity(), null, uri.toString(), "diy", "DIY", null);
    }

    /**
     * Called by RewardedAdGate. It applies its visibility rules to the action card, the operation
     * bar and the same views in every attached pager page. Each card gets the adtag value of its
     * own anchor.
     */
    private void updateAdSlots() {
        RewardedAdGate gate = adManager;
        if (gate != null) {
            CardView card = bottomCard;
            View badge = anchorView;
            gate.applyVisibility(card, badge, badge != null && Boolean.TRUE.equals(badge.getTag(R.id.adtag)));
            StickerOperationBarView bar = operationBar;
            if (bar != null) {
                RewardedAdGate currentGate = adManager;
                GridItemBinding binding = bar.binding;
                currentGate.applyVisibility(binding.actionContainer, binding.actionBadge, true);
            }
            if (pagerRecycler != null) {
                for (int i = 0; i < pagerRecycler.getChildCount(); i++) {
                    View child = pagerRecycler.getChildAt(i);
                    View anchor = child.findViewById(R.id.anchor_view);
                    adManager.applyVisibility(child.findViewById(R.id.pack_footer_card), anchor,
                            anchor != null && Boolean.TRUE.equals(anchor.getTag(R.id.adtag)));
                    adManager.applyVisibility(child.findViewById(R.id.single_pack_view), child.findViewById(2131362206), true);
                }
            }
        }
    }

    // Index of the sticker after which the first in-pager ad is inserted, or -1.
    private int findAdIndex() {
        if (isAdEnabled()) {
            int index = adStartIndex;
            // The configured start counts from 1; the ad may not follow the last sticker. Start 3
            // with 10 stickers gives index 2, start 3 with 3 stickers gives -1, and start 0 gives
            // -1.
            if (index > 0 && --index >= 0 && index < stickers.size() - 1) {
                return index;
            }
        }
        return -1;
    }

    private Unit onCropResult(int requestId, Uri uri, Bitmap bitmap) {
        // Results for a sticker no longer current are dropped without touching the UI.
        if (requestId != currentRequestId.get()) {
            return Unit.INSTANCE;
        }
        setAiProgress(false);
        // The panel shows only with a real URI, which Uri.EMPTY is not, and a bitmap; anything
        // else logs a failure and hides it.
        if (uri != null && uri != Uri.EMPTY && bitmap != null) {
            showAiCrop(uri, requestId);
            return Unit.INSTANCE;
        }
        Analytics.logEvent("StickerPreview_AICrop_Fail");
        View panel = aiCropPanel;
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
        return Unit.INSTANCE;
    }

    private void setBottomFrameHidden(boolean hidden) {
        // Only the single pack frame is toggled; sticker pages keep their own card in the holder.
        if (isSinglePack()) {
            View frame = bottomFrame;
            if (frame != null) {
                if (hidden) {
                    frame.setVisibility(View.GONE);
                    return;
                }
                frame.setVisibility(View.VISIBLE);
            }
        }
    }

    private StickerState getStickerState(int index) {
        StickerState state = (StickerState) stateCache.get(index);
        if (state != null) {
            return state;
        }
        // Missing entries are created and cached; out-of-range indexes build a state with a null
        // sticker, which has no pack id and is not editable.
        StickerState created = createStickerState(index, index >= 0 && index < stickers.size() ? (SimpleSticker) stickers.get(index) : null);
        stateCache.put(index, created);
        return created;
    }

    private void onSegmentationResult(int requestId, SubjectSegmentationResult result) {
        // Each subject's bitmap from ML Kit is wrapped and saved by CropRepository, which reports
        // one URI and bitmap back.
        List<CropSubject> subjects = new ArrayList<>();
        for (Subject subject : result.getSubjects()) {
            subjects.add(new CropSubject(subject.getBitmap()));
        }
        CropRepository.saveSubjectBitmaps(subjects,
                (Function2<Uri, Bitmap, Unit>) (uri, bitmap) -> onCropResult(requestId, uri, bitmap));
    }

    private void bindSinglePack() {
        // Single pack mode shows the pack card in the fragment's own card; otherwise the bound
        // holder loads its card.
        if (isSinglePack()) {
            if (bottomCard != null) {
                singlePackHelper.setAfterRalreLinClick(() -> {
                    Analytics.logEvent("StickerPreview_SinglePack_Click");
                    return Unit.INSTANCE;
                });
                singlePackHelper.show(getContext(), bottomCard, ralreLinId);
            }
        } else {
            StickerPageHolder holder = currentHolder;
            if (holder != null) {
                holder.loadCard(getContext(), ralreLinId, () -> {
                    Analytics.logEvent("StickerPreview_SinglePack_Click");
                    return Unit.INSTANCE;
                });
            }
        }
    }

    private void onAiCropFailed(int requestId, Exception error) {
        // A failure for a stale request is ignored, so it cannot hide the panel of the newer
        // sticker.
        if (requestId == currentRequestId.get()) {
            Analytics.logEvent("StickerPreview_AICrop_Fail");
            setAiProgress(false);
            View panel = aiCropPanel;
            if (panel != null) {
                panel.setVisibility(View.GONE);
            }
        }
    }

    private void updateOnlineSticker(SimpleSticker sticker) {
        // Each sticker change detaches unlockAdListener from any reward ad load still in flight.
        AdManager.getInstance().unregisterLoadListener(unlockAdListener);
        if (sticker != null) {
            String uri = sticker.getUri().toString();
            if (!StringUtils.isEmpty(uri)) {
                // The same OnlineSticker object is reused and updated in place; when no pack id
                // resolves, it keeps the previous sticker's values.
                if (onlineSticker == null) {
                    onlineSticker = new OnlineSticker();
                }
                String packId = getPackId(sticker);
                if (!StringUtils.isEmpty(packId)) {
                    OnlineSticker online = buildOnlineSticker(sticker, packId, uri);
                    onlineSticker.setCover(online.getCover());
                    onlineSticker.setId(online.getId());
                    onlineSticker.setThumbnail(online.getThumbnail());
                    onlineSticker.setAnim(online.getAnim());
                }
            }
        }
    }

    // Runs on a background thread: fetches the image file and starts subject segmentation.
    private void loadAiCropImage(Uri uri, int requestId) {
        try {
            File file;
            // File URIs are read in place; any other URI is fetched to a file through Glide,
            // blocking this background thread.
            if (TextUtils.equals(uri.getScheme(), "file")) {
                file = new File(uri.getPath());
            } else {
                file = Glide.with(this).asFile().load(uri).submit().get();
            }
            Uri fileUri = Uri.fromFile(file);
            // Animated WebP and GIF files are not segmented; the progress view is hidden on the UI
            // thread.
            if (!WebpChecker.isAnimatedWebp(getContext(), fileUri) && !WebpChecker.isAnimatedGif(AppContext.get(), fileUri)) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                // The request is checked again after the slow download and decode, so a sticker
                // the user already left is not segmented.
                if (bitmap != null && requestId == currentRequestId.get()) {
                    Analytics.logEvent("StickerPreview_AICrop_Start");
                    InputImage image = InputImage.fromBitmap(bitmap, 0);
                    // Multiple subjects with per-subject bitmaps are requested; the segmenter is
                    // closed when the task completes either way.
                    SubjectSegmenter segmenter = SubjectSegmentation.getClient(new SubjectSegmenterOptions.Builder().enableMultipleSubjects(
                                    new SubjectSegmenterOptions.SubjectResultOptions.Builder().enableSubjectBitmap().build()).build());
                    segmenter.process(image)
                            .addOnSuccessListener(result -> onSegmentationResult(requestId, result))
                            .addOnFailureListener(e -> onAiCropFailed(requestId, e))
                            .addOnCompleteListener(task -> segmenter.close());
                }
            } else {
                ThreadUtils.postUi(() -> setAiProgress(false));
            }
        } catch (Throwable ignored) {
            ThreadUtils.postUi(() -> onAiCropFailed(requestId, null));
        }
    }

    private String getPackId(SimpleSticker sticker) {
        if (sticker != null && sticker.getUri() != null) {
            String uri = sticker.getUri().toString();
            if (StringUtils.isEmpty(uri)) {
                return null;
            }
            // The sticker's own id wins; with no id, the id is taken from the URI by
            // LocalStickerHelper.
            if (StringUtils.isEmpty(sticker.getId())) {
                return LocalStickerHelper.extractStickerId(uri);
            }
            return sticker.getId();
        }
        return null;
    }

    private void showGuide() {
        // Cleared first, since this runnable is the one that was scheduled and has now run.
        guideRunnable = null;
        guideAnchor = null;
        if (isAdded() && getView() != null && !guideShown && StringUtils.isEmpty(ralreLinId)
                && !WhatsAppHelper.isWaToDownloadEnabled(Boolean.FALSE) && canShowGuide()) {
            Activity activity = getActivity();
            if (!ActivityUtils.isDestroyed(activity)) {
                View content = activity.findViewById(android.R.id.content);
                if (content instanceof ViewGroup) {
                    GuideManager guide = GuideManager.INSTANCE;
                    // A guide that shows sets guideShown; one refused while remote config still
                    // wants it is retried once through guidePending on the next frame.
                    if (guide.showPreviewGuideIfAllowed(activity, bottomCard, topFrame, (ViewGroup) content, new PreviewGuideCallback(this))) {
                        guideShown = true;
                        return;
                    }
                    if (!guidePending && guide.shouldShowStickerPreviewGuide()) {
                        guidePending = true;
                        bottomCard.post(() -> maybeShowGuide());
                    }
                }
            }
        }
    }

    private int getThumbWidth() {
        RecyclerView list = thumbnailList;
        // Uses the width of the first laid-out thumbnail, falling back to the dp_56 dimension
        // before layout.
        if (list != null && list.getChildCount() > 0) {
            View child = thumbnailList.getChildAt(0);
            if (child != null && child.getWidth() > 0) {
                return child.getWidth();
            }
        }
        return getResources().getDimensionPixelSize(R.dimen.dp_56);
    }

    private void subscribeAds() {
        // Loads the top-frame ad with downloadAdListener and starts auto refresh at once; onPause
        // undoes both.
        AdInfo placement = AdConfig2.getAdInfo(DOWNLOAD_AD);
        AdManager.getInstance().loadAdWithCallback(placement, downloadAdListener);
        AdManager.getInstance().autoRefresh(placement, 0L, AdConfig2.getAdRefreshInterval());
    }

    /**
     * Configures the bound operation bar for the current sticker. Collection and favorite buttons
     * appear only for an editable sticker with a current sticker; otherwise they are hidden. The
     * posted LiveData values keep the bar in sync with the state.
     */
    private void updateOperationBar() {
        if (!isSinglePack() && operationBar != null) {
            StickerState state = getStickerState(stickerIndex);
            operationBar.setVisibility(View.VISIBLE);
            operationBar.binding.collectionButton.setVisibility(state.editable ? View.VISIBLE : View.GONE);
            operationBar.binding.favorButton.setVisibility(state.editable ? View.VISIBLE : View.GONE);
            operationBar.setSaved(state.collected);
            operationBar.setFavorActivated(state.favorite);
            operationBar.binding.downloadButton.setVisibility(!state.previewShown ? View.GONE : View.VISIBLE);
            operationBar.setOnEditTap(() -> openInEditor());
            operationBar.setOnDownloadTap(() -> onDownloadTap());
            if (state.editable && currentSticker != null) {
                // A fresh OnlineSticker with the pack id, URI and anim flag is captured by the tap
                // callbacks for this sticker.
                OnlineSticker sticker = new OnlineSticker();
                sticker.setId(state.packId);
                sticker.setThumbnail(currentSticker.getUri().toString());
                sticker.setAnim(isAnim ? 1 : 0);
                collectionState.postValue(state.collected);
                favorState.postValue(state.favorite);
                operationBar.setOnCollectionTap(() -> onCollectionTap(sticker));
                operationBar.setOnFavorTap(() -> onFavorTap(sticker));
                return;
            }
            operationBar.binding.collectionButton.setVisibility(View.GONE);
            operationBar.binding.favorButton.setVisibility(View.GONE);
        }
    }

    private void markGuideDone() {
        // Sets guideShown so maybeShowGuide schedules nothing more, and removes a guide already
        // queued.
        guideShown = true;
        cancelGuide();
    }

    private void readAdConfig() {
        try {
            nativeAdInfo = AdConfig2.getAdInfo("spn1");
            JSONObject json = new JSONObject(RemoteConfigLoader.getInstance().getAdPosConf());
            AdInfo info = nativeAdInfo;
            // In-pager ads need a valid "spn1" placement and an "spn1" entry in the position
            // config; if that config fails to parse, a valid placement alone enables them.
            autoAdEnabled = info != null && info.isValid() && json.has("spn1");
        } catch (Throwable e) {
            AdInfo info = nativeAdInfo;
            autoAdEnabled = info != null && info.isValid();
        }
        try {
            JSONObject json = new JSONObject(RemoteConfigLoader.getInstance().getAdFeedDefaultConf());
            // Missing keys or unparseable config give start 3 and interval 4.
            adStartIndex = json.optInt("start", 3);
            adInterval = json.optInt("interval", 4);
        } catch (Throwable e) {
            adStartIndex = 3;
            adInterval = 4;
        }
    }

    private void refreshStateAsync() {
        // Posted so the refresh runs after the current binding pass has finished.
        ThreadUtils.postUi(() -> refreshStatus());
    }

    private void readPortals() {
        Object portal = AppContext.getGlobal(PORTAL_PD_PORTAL);
        // The portal is read once from global state and then removed, so it applies only to this
        // preview.
        if (portal instanceof String) {
            pdPortal = (String) portal;
        }
        AppContext.removeGlobal(PORTAL_PD_PORTAL);
    }

    private void refreshStatus() {
        // Re-evaluates the current sticker's state and rebinds its page, then refreshes the bar,
        // card, spinner, download button, guide and gate UI. Nothing runs until a card is bound.
        if (bottomCard != null) {
            int index = stickerIndex;
            if (index != -1) {
                updateStickerState(getStickerState(index));
                if (!isSinglePack()) {
                    StickerPageHolder holder = currentHolder;
                    if (holder != null) {
                        bindSticker(holder, stickerIndex);
                    }
                }
            }
            updateOperationBar();
            // The card is enabled again after refresh in case it was disabled before.
            bottomCard.setEnabled(true);
            updatePageStyle();
            updateLoadingState();
            refreshDownloadButtonAsync();
            maybeShowGuide();
            RewardedAdGate gate = adManager;
            if (gate != null) {
                gate.updateStatusUi();
            }
        }
    }

    private void bindViews(ViewGroup root) {
        adFrame = root.findViewById(R.id.loading_card);
        adLoading = root.findViewById(R.id.loading);
        adPlaceholder = root.findViewById(R.id.save_container);
        topFrame = root.findViewById(R.id.top_frame);
        thumbnailContainer = root.findViewById(R.id.thumbnail_container);
        pager = root.findViewById(R.id.sticker_pager);
        // Pager clipping is set up here as well as in setupPager, since its inner RecyclerView may
        // already exist after inflation.
        findPagerRecycler();
        setupPagerClipping();
        thumbnailList = root.findViewById(R.id.sticker_list);
        aiProgressAnimation = root.findViewById(R.id.ai_crop_progress);
        aiCropPanel = root.findViewById(R.id.ai_crop_panel);
        aiCropClose = root.findViewById(R.id.ai_crop_close);
        aiCropImage = root.findViewById(R.id.ai_crop_image);
        View close = aiCropClose;
        if (close != null) {
            close.setOnClickListener(v -> onAiCropClose(v));
        }
        // Starts with no holder bound; selectPosition binds one once the pager lays out.
        clearCurrentHolder();
        if (!showThumbnails) {
            thumbnailContainer.setVisibility(View.GONE);
        }
        // In single pack mode the action card views come from the fragment layout, and the frames
        // are ordered by reorderFrames.
        if (isSinglePack()) {
            bottomFrame = root.findViewById(R.id.card_frame);
            bottomCard = root.findViewById(R.id.pack_footer_card);
            actionText = root.findViewById(R.id.pack_footer_title);
            actionLoading = root.findViewById(2131363670);
            anchorView = root.findViewById(R.id.anchor_view);
            footerView = root.findViewById(R.id.pack_footer);
            reorderFrames();
        }
    }

    private void refreshDownloadButtonAsync() {
        // Posted so the download button reflects state after pending updates.
        ThreadUtils.postUi(() -> refreshDownloadButton());
    }

    // Requests at most one native ad for the ad pages within two positions of the current one.
    private void prepareAdsAround(int position) {
        if (nativeAdInfo != null && isAdEnabled() && !items.isEmpty()) {
            // Neighbours within two positions are checked; any one already in flight, preloading
            // or loading, blocks a new request. Position 5 with ad pages at 3 and 8 checks only
            // page 3.
            boolean requested = preloadAdPosition != -1 || loadingAdPosition != -1;
            int start = Math.max(0, position - 2);
            int end = Math.min(items.size() - 1, position + 2);
            for (int i = start; i <= end; i++) {
                if (i != position && isAdItem(i)) {
                    PageItem item = getPageItem(i);
                    // tryDeliverAd may already attach a cached ad here; only an ad page it cannot
                    // fill starts a preload.
                    if (item != null && !tryDeliverAd(item) && !requested) {
                        preloadAdAt(i);
                        requested = true;
                    }
                }
            }
        }
    }

    private void refreshDownloadButton() {
        if (operationBar != null) {
            int index = stickerIndex;
            if (index != -1) {
                // Shows or hides the download button from previewShown for the current sticker.
                StickerState state = getStickerState(index);
                operationBar.binding.downloadButton.setVisibility(state.previewShown ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Overridable hook called after the top-frame ad renders; by default it moves the guide to the
     * card.
     */
    protected void showCardAdIfReady() {
        showCardAd();
    }

    /**
     * Subclasses can return false to turn off the preview guide.
     */
    protected boolean isGuideAllowed() {
        return true;
    }

    protected void refreshPageTransformLater() {
        ViewPager2 viewPager = pager;
        if (viewPager == null) {
            return;
        }
        // Posted so it runs after pending layout.
        viewPager.post(() -> refreshPageTransform());
    }

    protected int getLayoutRes() {
        return R.layout.dp_stick_preview;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Argument errors are swallowed here, leaving the list empty or partly filled and no
        // sticker current.
        try {
            isAnim = requireArguments().getBoolean(ARG_IS_ANIM, false);
            hasCollection = requireArguments().getBoolean(ARG_WITH_COLLECTION, false);
            source = requireArguments().getString(ARG_SOURCE);
            String style = requireArguments().getString(ARG_PUSH_STYLE);
            String label = requireArguments().getString(ARG_PUSH_LABEL);
            String pushFrom = requireArguments().getString(ARG_PUSH_SOURCE);
            if (!StringUtils.isEmpty(style)) {
                pushStyle = style;
            }
            if (!StringUtils.isEmpty(label)) {
                pushLabel = label;
            }
            if (!StringUtils.isEmpty(pushFrom)) {
                pushSource = pushFrom;
            }
            ArrayList arguments = requireArguments().getParcelableArrayList(KEY_STICKERS);
            Objects.requireNonNull(arguments);
            List list = (List) arguments;
            int position = requireArguments().getInt(KEY_POSITION, 0);
            // URIs matching "empty_sticker" are skipped, so the position argument is clamped
            // against the filtered list.
            for (SimpleSticker sticker : (List<SimpleSticker>) list) {
                if (StringUtils.matches(sticker.getUri().toString(), "empty_sticker")) {
                    continue;
                }
                stickers.add(sticker);
            }
            // Position past the end is clamped to the last sticker: position 10 with 4 stickers
            // gives 3; an empty list gives -1, and nothing is selected.
            int index = Math.min(position, stickers.size() - 1);
            if (index >= 0 && index < stickers.size()) {
                currentSticker = (SimpleSticker) stickers.get(index);
                stickerIndex = index;
                // Seeds the crop request id with the initial sticker, before any page selection.
                currentRequestId.set(index);
                updateOnlineSticker(currentSticker);
            }
        } catch (Exception ignored) {
        }
        showThumbnails = RemoteConfigLoader.getInstance().isSpUiConfigValid();
        readAdConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onDestroy() {
        // Resets the visible ad page and destroys the rendered ad before the fragment itself is
        // destroyed.
        clearAdAt(currentIndex);
        clearPendingAd(true);
        ViewCleaner.clear(adFrame);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Removes the scheduled guide and closes any guide showing over the activity before the
        // view goes away.
        cancelGuide();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            GuideManager.INSTANCE.closePreviewGuide(activity, true);
        }
        super.onDestroyView();
        // Every ad listener is detached and the pending ad destroyed so that no late callback
        // touches views that no longer exist.
        AdManager.getInstance().unregisterLoadListener(rewardAdListener);
        clearLoadingAd();
        clearPreloadAd();
        clearPendingAd(true);
        ViewPager2 viewPager = pager;
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeListener);
        }
        // Pending actions, downloads and spinner state are dropped so that they do not carry over
        // to a new view.
        pendingAction = null;
        pendingDownload = null;
        pendingPackId = null;
        pageIndex = -1;
        RecyclerView list = thumbnailList;
        if (list != null) {
            Runnable runnable = pendingScrollRunnable;
            if (runnable != null) {
                list.removeCallbacks(runnable);
            }
        }
        pendingScrollRunnable = null;
        deferredAd = null;
        // Cleared so findPagerRecycler looks up the new pager's RecyclerView after the view is
        // recreated.
        pagerRecycler = null;
        clearCurrentHolder();
        hideAiCrop(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops top-frame ad loading and refresh while the fragment is in the background.
        AdManager.getInstance().unregisterLoadListener(downloadAdListener);
        AdManager.getInstance().stopAutoRefresh(AdConfig2.getAdInfo(DOWNLOAD_AD));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts top-frame ad loading and reapplies its visibility for the current page.
        subscribeAds();
        refreshAdVisibility();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The gate is tied to the view lifecycle and calls back into isRemotePreview and
        // updateAdSlots.
        adManager = new RewardedAdGate(
                requireActivity(),
                getViewLifecycleOwner(),
                GateSource.StickerPreview,
                () -> isRemotePreview(),
                () -> updateAdSlots());
        adManager.start();
        ((StickerPreviewSheetLayout) requireActivity().findViewById(R.id.sheet_layout))
                .layoutWeightViews(view, null, view.findViewById(R.id.main_content));
        pagerFrame = requireActivity().findViewById(R.id.gallery_frame);
        if (view instanceof ViewGroup) {
            bindViews((ViewGroup) view);
        }
        // ralreLinId is read before setupPager, since page binding and isRemotePreview use it.
        ralreLinId = requireArguments().getString(ARG_IP_PACK, null);
        updateOperationBar();
        // The interstitial listener is registered before any tap can show an interstitial;
        // onDestroyView removes it.
        AdManager.getInstance().registerLoadListener(AdConfig2.getAdInfo("spac1"), rewardAdListener);
        setupPagerSafely();
        AdManager.getInstance().preloadAds(AdConfig2.getAdInfo(AdPlacement.getRewardId()));
        // LiveData observers apply posted collection and favorite values to the current state and
        // bar.
        collectionState.observe(getViewLifecycleOwner(), value -> applyCollected(value));
        favorState.observe(getViewLifecycleOwner(), value -> applyFavorState(value));
        readPortals();
    }

    /**
     * Pulls neighbouring pages in by padding plus spacing per page offset, and scales them from
     * 1.0 at the centre to 0.9 at one page away. At offset 0.5 the scale is 0.5 * 0.100000024 +
     * 0.9, about 0.95.
     */
    protected ViewPager2.PageTransformer createPageTransformer() {
        int spacing = getResources().getDimensionPixelSize(R.dimen.dp_12);
        int padding = getResources().getDimensionPixelSize(R.dimen.dp_16);
        return (view, position) -> {
            view.setTranslationX(-(padding + spacing) * position);
            float scale = Math.max(0.0f, 1.0f - Math.abs(position)) * 0.100000024f + 0.9f;
            view.setScaleX(scale);
            view.setScaleY(scale);
        };
    }

    protected int getPageLayoutRes() {
        return 2131559009;
    }

    /**
     * Subclasses return true to use the single pack layout, where the action card lives in the
     * fragment instead of in each page.
     */
    protected boolean isSinglePack() {
        return false;
    }

    // In-pager native ads follow the remote ad config; subclasses may turn them off.
    protected boolean isAdEnabled() {
        // Subclasses may override this to turn in-pager ads off regardless of config.
        return autoAdEnabled;
    }

    private interface FileCachedListener {
        void onFileCached(String cover, File file);
    }

    /**
     * Snapshot of the sticker a tap acts on, so later page changes do not change which sticker is
     * installed.
     */
    private static class PendingSticker {
        final SimpleSticker sticker;
        final String packId;
        final String cover;
        final OnlineSticker onlineSticker;
        final boolean fromActionButton;

        private PendingSticker(SimpleSticker sticker, String packId, String cover, OnlineSticker onlineSticker, boolean fromActionButton) {
            this.sticker = sticker;
            this.packId = packId;
            this.cover = cover;
            this.onlineSticker = onlineSticker;
            this.fromActionButton = fromActionButton;
        }
    }

    /**
     * Holds the views of one sticker page; its RalreLinManager is kept per holder, so each page
     * can show its own card.
     */
    private static class StickerPageHolder extends RecyclerView.ViewHolder {
        private final RalreLinManager disposables = new RalreLinManager();
        private final RectSimpleDraweeView stickerImage;
        private final StickerOperationBarView operationBar;
        private final FrameLayout frame;
        private final View footerView;
        private final CardView cardView;
        private final TextView titleText;
        private final LoadingView loading;
        private final View extraView;

        private void bindImage(SimpleSticker sticker) {
            resetViews();
            ImageLoadUtils.loadImage(stickerImage, sticker.getUri());
            // Width and height 0 with a 1:1 ratio let the constraints size the image as a square.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) stickerImage.getLayoutParams();
            params.width = 0;
            params.height = 0;
            params.dimensionRatio = "1:1";
            stickerImage.setLayoutParams(params);
        }

        private void loadCard(Context context, String packId, Function0 listener) {
            // Pages without a card view skip card loading.
            if (cardView == null) {
                return;
            }
            disposables.setAfterRalreLinClick(listener);
            disposables.show(context, cardView, packId);
        }

        /**
         * Returns every view to its default and drops every listener, so a recycled page shows
         * nothing from the sticker it showed before.
         */
        private void resetViews() {
            if (loading != null) {
                loading.hide();
            }
            if (titleText != null) {
                titleText.setVisibility(View.VISIBLE);
            }
            if (footerView != null) {
                footerView.setVisibility(View.GONE);
            }
            if (cardView != null) {
                cardView.setVisibility(View.VISIBLE);
                cardView.setEnabled(true);
                cardView.setTag(null);
                cardView.setOnClickListener(null);
            }
            if (titleText != null) {
                titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            if (extraView != null) {
                extraView.setVisibility(View.GONE);
            }
            if (operationBar != null) {
                operationBar.setVisibility(View.VISIBLE);
                operationBar.binding.collectionButton.setVisibility(View.VISIBLE);
                operationBar.binding.favorButton.setVisibility(View.VISIBLE);
                operationBar.setSaved(false);
                operationBar.setFavorActivated(false);
                operationBar.binding.downloadButton.setVisibility(View.GONE);
                operationBar.setOnEditTap(null);
                operationBar.setOnDownloadTap(null);
                operationBar.setOnCollectionTap(null);
                operationBar.setOnFavorTap(null);
            }
            // Loading with a null pack id and no listener clears the card the holder showed
            // before.
            loadCard(itemView.getContext(), null, null);
        }

        private StickerPageHolder(View itemView) {
            super(itemView);
            stickerImage = itemView.findViewById(R.id.sticker_image);
            operationBar = itemView.findViewById(R.id.operation_bar);
            frame = itemView.findViewById(R.id.card_frame);
            footerView = itemView.findViewById(R.id.pack_footer);
            cardView = itemView.findViewById(R.id.pack_footer_card);
            titleText = itemView.findViewById(R.id.pack_footer_title);
            loading = itemView.findViewById(R.id.pack_footer_load);
            extraView = itemView.findViewById(R.id.anchor_view);
        }
    }

    /**
     * One pager entry: type 0 is a sticker with an index into stickers, type 1 an ad with index
     * -1. The ad slot on an ad page is filled by loads, preloads and cache hits.
     */
    private static class PageItem {
        private AdWrapper nativeAd;
        final int type;
        final int index;

        private PageItem(int type, int index) {
            this.type = type;
            this.index = index;
        }

        static PageItem createAdItem() {
            return new PageItem(1, -1);
        }

        static PageItem createStickerItem(int index) {
            return new PageItem(0, index);
        }
    }

    /**
     * Listens to the preview guide GuideManager shows over the page: once it is on screen no
     * further guide is scheduled for this fragment. Holds the fragment weakly.
     */
    private static class PreviewGuideCallback implements SpotlightListener {
        private final WeakReference<StickerPreviewFragment> fragmentRef;

        PreviewGuideCallback(StickerPreviewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onStart() {
            StickerPreviewFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.markGuideDone();
            }
        }

        @Override
        public void onEnd() {
        }
    }

    /**
     * Per-sticker UI state; until updateStickerState runs, the action is DOWNLOAD and the action
     * card shows.
     */
    private static class StickerState {
        private String packId;
        private boolean editable;
        private boolean collected;
        private boolean favorite;
        private boolean previewShown;
        private ShareActionResolver.ActionType actionType = ShareActionResolver.ActionType.DOWNLOAD;
        private boolean showAction = true;
        private boolean downloaded = false;
    }

    /**
     * Builds sticker pages or ad pages from the shared items list; the view type is the PageItem
     * type.
     */
    private static class StickerPagerAdapter extends RecyclerView.Adapter {
        private final Context context;
        private final List items;
        private final List stickers;
        private final int layoutRes;
        private final PageBindListener bindListener;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return ((PageItem) items.get(position)).type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A sticker page shows its image and then calls back into the fragment for state; an
            // ad page is reset to its placeholder, and the fragment shows the ad.
            if (holder instanceof StickerPageHolder) {
                StickerPageHolder stickerHolder = (StickerPageHolder) holder;
                PageItem pageItem = (PageItem) items.get(position);
                int index = pageItem.index;
                // Indexes outside stickers leave the holder unbound.
                if (index >= 0 && index < stickers.size()) {
                    stickerHolder.bindImage((SimpleSticker) stickers.get(pageItem.index));
                    PageBindListener listener = bindListener;
                    if (listener != null) {
                        listener.onBind(position, stickerHolder);
                    }
                }
            } else if (holder instanceof AdPageHolder) {
                ((AdPageHolder) holder).resetPlaceholder();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new AdPageHolder(LayoutInflater.from(context).inflate(R.layout.dp_ad_container2, parent, false));
            }
            return new StickerPageHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
        }

        private StickerPagerAdapter(Context context, List items, List stickers, int layoutRes, PageBindListener bindListener) {
            this.context = context;
            this.items = items;
            this.stickers = stickers;
            this.layoutRes = layoutRes;
            this.bindListener = bindListener;
        }
    }

    private interface PageBindListener {
        void onBind(int position, StickerPageHolder holder);
    }

    /**
     * Thumbnail strip over the same items list; the selected position gets a stroke, and taps call
     * back with the item position.
     */
    private static class ThumbnailAdapter extends RecyclerView.Adapter {
        private int selectedIndex = -1;
        private int previousIndex = -1;
        private final Context context;
        private final List items;
        private final List stickers;
        private final FileCachedListener fileListener;
        private final ThumbnailTapListener tapListener;

        private void onItemTap(int position) {
            ThumbnailTapListener listener = tapListener;
            if (listener != null) {
                listener.onTap(position);
            }
        }

        private void onItemSelect(int position) {
            ThumbnailTapListener listener = tapListener;
            if (listener != null) {
                listener.onTap(position);
            }
        }

        /**
         * Redraws the new and the previous selection: moving from 2 to 5 redraws 5, then 2, and
         * remembers 5.
         */
        private void setSelectedIndex(int index) {
            selectedIndex = index;
            if (index != -1) {
                notifyItemChanged(index);
            }
            int previous = previousIndex;
            if (previous != -1 && previous != selectedIndex) {
                notifyItemChanged(previous);
            }
            previousIndex = index;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return ((PageItem) items.get(position)).type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PageItem pageItem = (PageItem) items.get(position);
            boolean selected = selectedIndex == position;
            if (holder instanceof StickerThumbHolder) {
                StickerThumbHolder thumbHolder = (StickerThumbHolder) holder;
                int index = pageItem.index;
                // An index outside stickers gives a null sticker, and loadThumb then does nothing.
                SimpleSticker sticker = index >= 0 && index < stickers.size() ? (SimpleSticker) stickers.get(pageItem.index) : null;
                thumbHolder.loadThumb(fileListener, sticker, selected, () -> onItemTap(position));
                return;
            }
            if (holder instanceof SelectableHolder) {
                ((SelectableHolder) holder).applySelection(selected, () -> onItemSelect(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new SelectableHolder(LayoutInflater.from(context).inflate(R.layout.dp_sticker_thumb_ad, parent, false));
            }
            return new StickerThumbHolder(LayoutInflater.from(context).inflate(R.layout.dp_sticker_thumb_item2, parent, false));
        }

        private ThumbnailAdapter(Context context, List items, List stickers, FileCachedListener fileListener, ThumbnailTapListener tapListener) {
            this.context = context;
            this.items = items;
            this.stickers = stickers;
            this.fileListener = fileListener;
            this.tapListener = tapListener;
        }
    }

    private interface ThumbnailTapListener {
        void onTap(int position);
    }

    /**
     * Ad page holder switching between a placeholder and the container an ad is rendered into.
     */
    private static class AdPageHolder extends RecyclerView.ViewHolder {
        private final FrameLayout adContainer;
        private final View placeholder;

        private void resetPlaceholder() {
            showPlaceholder();
        }

        private void showAdContainer() {
            // Old ad views are removed so that only the new ad is rendered in the container.
            placeholder.setVisibility(View.GONE);
            adContainer.removeAllViews();
            adContainer.setVisibility(View.VISIBLE);
        }

        private void showPlaceholder() {
            // INVISIBLE keeps the container's size while the placeholder shows.
            adContainer.setVisibility(View.INVISIBLE);
            placeholder.setVisibility(View.VISIBLE);
        }

        private AdPageHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.ad_container);
            placeholder = itemView.findViewById(R.id.ad_placeholder);
        }
    }

    /**
     * Thumbnail for an ad page, showing only the selection stroke and a tap.
     */
    private static class SelectableHolder extends RecyclerView.ViewHolder {
        private final MaterialCardView card;

        private void applySelection(boolean selected, Runnable listener) {
            card.setOnClickListener(v -> listener.run());
            card.setStrokeWidth(selected ? itemView.getResources().getDimensionPixelSize(R.dimen.dp_stroke_thumb) : 0);
        }

        private SelectableHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.image);
        }
    }

    /**
     * Thumbnail for a sticker page; it also reports the image's disk cache file so a later send
     * can attach it.
     */
    private static class StickerThumbHolder extends RecyclerView.ViewHolder {
        private final MaterialCardView card;
        private final RectSimpleDraweeView image;

        private void loadThumb(FileCachedListener fileListener, SimpleSticker sticker, boolean selected, Runnable tap) {
            if (sticker == null) {
                return;
            }
            String cover = sticker.getUri().toString();
            ImageLoadUtils.loadThumbnail(image, cover);
            card.setOnClickListener(v -> tap.run());
            // The request is resized to the display's thumb size; the same request builds the
            // cache key looked up after load.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(cover))
                    .setResizeOptions(new ResizeOptions(DisplayUtils.getThumbSize(itemView.getContext()), DisplayUtils.getThumbSize(itemView.getContext()))).build();
            DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                    .setAutoPlayAnimations(RemoteConfigLoader.getInstance().isAutoPlayAnim()).setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    onImageSet(id, imageInfo, animatable);
                }

                // Reports the cached file of the loaded thumbnail, looked up in both disk caches.
                public void onImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    // The main disk cache is checked first, the small image cache second; a key
                    // found in neither reports no file.
                    CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, StickerThumbHolder.this.itemView.getContext());
                    boolean inMainCache = ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey);
                    File file = null;
                    if (inMainCache) {
                        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                        if (resource != null) {
                            file = ((FileBinaryResource) resource).getFile();
                        }
                    } else if (ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
                        BinaryResource resource = ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey);
                        if (resource != null) {
                            file = ((FileBinaryResource) resource).getFile();
                        }
                    }
                    FileCachedListener listener = fileListener;
                    if (listener != null && file != null) {
                        listener.onFileCached(cover, file);
                    }
                }
            }).setOldController(image.getController()).build();
            image.setController(controller);
            // The selected thumbnail gets the dp_stroke_thumb stroke; the others get 0.
            card.setStrokeWidth(selected ? itemView.getResources().getDimensionPixelSize(R.dimen.dp_stroke_thumb) : 0);
        }

        private StickerThumbHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.image);
            image = itemView.findViewById(R.id.sticker_image);
            // Thumbnail images are kept square.
            image.setRatio(1.0f);
        }
    }
}
