/*
 * Drives a sticker detail screen as a presenter over a StickerDetailModelImpl, pushing results to
 * a StickerDetailView through getView and withView. Most actions (loading, sharing, opening the
 * maker, downloading) move work onto ThreadUtils background threads, which then read the model and
 * notify the view. loadStickerInfo chooses which view notifications to send from the runtime type
 * of model.getSticker(), then refreshes install state, loads related items if needed and preloads
 * ads. downloadInternal checks, in order, for WhatsApp, brand stickers, already-downloaded
 * stickers and the HD reward gate before calling model.download(), and rewardAdListener restarts
 * the download after a reward. Banner ads follow resume and pause through the paused flag and the
 * sourceTag placement.
 */
package app.sticker.detail2;

import app.sticker.cloud.StickerHelper;
import app.sticker.cloud.CloudStorageManager;
import app.sticker2.LocalStickerHelper;
import app.sticker2.PackInstallChecker;
import android.content.Intent;

import app.action.MoreMenuBottomSheetDialog;
import app.action.PackAction;

import app.config2.RemoteConfigLoader;

import app.sticker2.DownloadCountHelper;
import helper.RelatedStickers;
import app.sticker2.SimulateDialog;
import app.sticker2.PackBoxHelper;
import app.sticker2.WhatsAppHelper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Pair;
import android.webkit.URLUtil;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calrolin.common.data.ModelParser;
import com.calrolin.common.utils.RandomUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.uc.UserCenter;
import com.bratelio.sticker.moudle.detail.SimpleSticker;
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess;
import com.bratelio.sticker.moudle.stickers.detail.StickerDetailStyle1Activity;
import com.bratelio.sticker.opener.OpenStickerDetailParams;
import com.bratelio.sticker.pojo.MixSticker;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.OnlineStickerMix;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.pojo.VirtualSticker;
import com.bratelio.sticker.pojo.DalveRo;
import com.bratelio.sticker.utils.RelatedStyle;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ToastUtils;
import com.bratelio.sticker.utils.UriUtils;

import java.io.File;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.ads2.AdConfig2;
import ads2.AdLoadException;
import ads.manager.AdManager;
import ads.listener.AdListener2;
import ads.model.AdInfo;
import ads.model.AdWrapper;
import app.analytics2.Analytics;
import app.lifecycle.StickerConstants;
import core.AppContext;
import feature.FeatureGate;
import files.FileBytes;
import app.sticker.detail.StickerCallback;
import loader.DataLoadListener;
import log.Logger2;
import mvp.BasePresenter;
import events.EventParams;
import events.EventParamsBuilder;
import app.storage.PreferenceStore;
import app.push.PushSource;
import app.report2.ItemDownloadReport;
import ads.reward.RewardedAdGate;
import sticker.wrapper.StickerWrapper;
import app.pack.share.StickerShareDialog;
import app.search.TenorReportStore;

public class StickerDetailPtrImpl extends BasePresenter<StickerDetailView> implements StickerDetailPtr {
    /**
     * Placement key passed to AdConfig2.getAdInfo for the banner ad; updateSourceTag replaces it
     * with the view's ad portal, falling back to "sdb1" when that is empty.
     */
    private String sourceTag = "sdb1";
    private OpenStickerDetailParams detailParams;
    /**
     * Set by prepareShareUri before it subscribes; nothing in this class resets it, so the share
     * URI preload runs at most once per presenter.
     */
    private final AtomicBoolean fetching = new AtomicBoolean(false);
    /**
     * Written only in adListener.onAdClicked and never cleared here.
     */
    private boolean rewardUnlocked = false;
    /**
     * Kept here as well as in the model so isFromNotification can test it for "push".
     */
    private String portal;
    /** While a dialog covers the page, loaded banner ads are not shown. */
    private boolean paused = false;

    /**
     * Holds all sticker state; the presenter only forwards calls to it and orders them.
     */
    private StickerDetailModel model;

    /**
     * Collects the share URI subscriptions from onShareMore and prepareShareUri; destroy clears
     * them so their callbacks stop reaching the view.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public StickerDetailPtrImpl(StickerDetailView view) {
        super(view);
        this.model = new StickerDetailModelImpl();
    }

    @Override
    public Pair getStickerSize() {
        return model.getStickerSize();
    }

    @Override
    public boolean isEditable() {
        return model.isEditable();
    }

    @Override
    public void share() {
        // Only records a share action for an online sticker (doShare calls recordShare); the share
        // dialog is opened through shareAsync instead.
        ThreadUtils.runInBackground(this::doShare);
    }

    @Override
    public void makeFromSticker() {
        ThreadUtils.runInBackground(this::runMakeFromSticker);
    }

    @Override
    public boolean isPreview() {
        return model.isPreview();
    }

    @Override
    public String getShareUrl() {
        return model.getShareUrl();
    }

    @Override
    public boolean isAnimated() {
        return model.isAnimated();
    }

    @Override
    public String getStickerName() {
        return model.getStickerName();
    }

    @Override
    public void setExtra(String extra) {
        model.setExtra(extra);
    }

    @Override
    public void loadSticker(boolean add) {
        // The flag reaches loadStickerInfo as isOnly through runLoadSticker and doLoadSticker,
        // where it swaps a DalveRo for model.getLocalSticker().
        ThreadUtils.runInBackground(() -> runLoadSticker(add));
    }

    @Override
    public void setPackName(String packName) {
        model.setPackName(packName);
    }

    @Override
    public void setVirtualSticker(VirtualSticker sticker) {
        model.setVirtualSticker(sticker);
        // A virtual sticker has no online sticker, counts or timestamp, so the operation area is
        // enabled with null and zeros.
        getView().notifyOperationArea(true, null, 0, 0, 0);
    }

    @Override
    public void loadRelated() {
        // The listener is set before the load starts so the model's results reach packListener.
        model.setRelatedListener(packListener);
        model.loadRelated();
    }

    @Override
    public void download(boolean switchState, DownloadParams params1) {
        // The rewarding state is read on the calling thread before the hop and passed on as
        // noRepeatReward; when it is true, the remote-config HD reward branch in downloadInternal
        // does not prompt for a reward again.
        boolean canLoad = RewardedAdGate.isRewardingNow();
        ThreadUtils.runInBackground(() -> doDownload(switchState, params1, canLoad));
    }

    @Override
    public void setPortal(String portal) {
        this.portal = portal;
        model.setPortal(portal);
    }

    @Override
    public String getPosterUrl() {
        return model.getPosterUrl();
    }

    @Override
    public Object getData() {
        return model.getData();
    }

    @Override
    public void setSimpleSticker(SimpleSticker sticker) {
        model.setSimpleSticker(sticker);
    }

    @Override
    public void setMixSticker(MixSticker sticker) {
        model.setMixSticker(sticker);
    }

    @Override
    public void setParams(OpenStickerDetailParams detailParams) {
        this.detailParams = detailParams;
        model.setParams(detailParams);

    }

    @Override
    public void destroy() {
        // Subscriptions are disposed before the model is destroyed, so no share URI callback runs
        // against a destroyed model.
        disposables.clear();
        model.destroy();
    }

    @Override
    public void onStop() {
        // Same release as pause, but paused stays unchanged.
        releaseAd();
    }

    @Override
    public void loadAd() {
        // sourceTag is refreshed first so getAdPlacement resolves the current portal; releaseAd
        // later stops auto refresh for whatever placement sourceTag names then.
        refreshSourceTag();
        AdInfo resId = getAdPlacement();
        AdManager.getInstance().registerLoadListener(resId, adListener);
        // Starts refreshing with no initial delay; a failed fresh load re-arms it with a 2000 ms
        // delay in adListener.
        AdManager.getInstance().autoRefresh(resId, 0, AdConfig2.getAdRefreshInterval());
    }

    @Override
    public void releaseAd() {
        AdManager.getInstance().unregisterLoadListener(adListener);
        AdManager.getInstance().stopAutoRefresh(getAdPlacement());
    }

    @Override
    public void onRewardDialogClosed() {
        // Detaching the reward listener stops later loads of the reward placement from showing an
        // ad or restarting a download on this page.
        model.clearReward();
        AdManager.getInstance().unregisterLoadListener(rewardAdListener);
    }

    @Override
    public void loadRewardAd() {
        // Only shows progress and registers the listener; the ad is shown, and the progress
        // hidden, from rewardAdListener once the "pdr1" placement reports a load.
        getView().notifyProgress(100,"Load Reward Video");
        AdManager.getInstance().registerLoadListener(AdConfig2.getAdInfo("pdr1"), rewardAdListener);

    }

    @Override
    public void startDownload(boolean switchState) {
        // Passing null params lets the already-downloaded shortcut in downloadInternal apply.
        download(switchState, null);
    }

    @Override
    public void makeFromUri(Uri url) {
        ThreadUtils.runInBackground(() -> runMakeFromUri(url));
    }

    @Override
    public void showRelated() {
        ThreadUtils.runInBackground(this::runShowRelated);
    }

    @Override
    public void hideSticker() {
        OnlineSticker sticker = getOnlineSticker();
        // Without an online sticker nothing happens; otherwise the id is stored as reported
        // locally and the page closes.
        if (sticker != null) {
            LocalStickerHelper.reportStickers(sticker.getId());
            withActivity(Activity::finish);
        }
    }

    @Override
    public void report(OnlineSticker sticker, FragmentActivity activity) {
        Analytics.track("StickerDetail_Report_Clicked");
        // The report is forwarded only when the host activity implements StickerCallback, but the
        // click is tracked either way.
        if (activity instanceof StickerCallback) {
            ((StickerCallback) activity).reportSticker(sticker);
        }
    }

    /**
     * Returns true, meaning the click is handled, when there is no activity. It also returns true
     * for any OnlineSticker, even when no menu shows because the host is not a
     * StickerCallback. A Tenor VirtualSticker on StickerDetailStyle1Activity gets the reduced
     * menu and is not tracked. Everything else is tracked and returns false.
     */
    @Override
    public boolean onMoreClick() {
        FragmentActivity activity = getActivity();
        Object current = model.getSticker();
        if (activity == null) {
            return true;
        }
        if (current instanceof OnlineSticker) {
            OnlineSticker sticker = (OnlineSticker) current;
            if (activity instanceof StickerCallback) {
                // LinkedHashMap keeps insertion order, so the menu lists share, report and block
                // in that order.
                LinkedHashMap<PackAction, Function0<Unit>> menu = new LinkedHashMap<>();
                menu.put(PackAction.SHARE, () -> onShareClick());
                menu.put(PackAction.REPORT, () -> onReportClick(sticker));
                menu.put(PackAction.BLOCK, () -> onHideClick());
                MoreMenuBottomSheetDialog dialog = MoreMenuBottomSheetDialog.MoreMenuBottomSheetDialogCompanion.newInstance(menu, "StickerDetail");
                dialog.show(activity.getSupportFragmentManager(), "pack_menu");
            }
            Analytics.track("StickerDetail_More_Click");
            return true;
        }
        if (current instanceof VirtualSticker) {
            VirtualSticker sticker = (VirtualSticker) current;
            String tenorId = sticker.getTenorId();
            if (!StringUtils.isEmpty(tenorId) && activity instanceof StickerDetailStyle1Activity) {
                // The Tenor menu has only report and block; there is no share entry.
                LinkedHashMap<PackAction, Function0<Unit>> menu = new LinkedHashMap<>();
                menu.put(PackAction.REPORT, () -> onTenorReportClick(tenorId, sticker));
                menu.put(PackAction.BLOCK, () -> onTenorHideClick(tenorId));
                MoreMenuBottomSheetDialog dialog = MoreMenuBottomSheetDialog.MoreMenuBottomSheetDialogCompanion.newInstance(menu, "StickerDetail");
                dialog.show(activity.getSupportFragmentManager(), "sticker_menu");
                return true;
            }
        }
        Analytics.track("StickerDetail_More_Click");
        return false;
    }

    public OnlineSticker getOnlineSticker() {
        return model.getOnlineSticker();
    }

    @Override
    public Object getSticker() {
        return model.getSticker();
    }

    @Override
    public void setStickerId(String stickerId) {
        model.setStickerId(stickerId);
    }

    @Override
    public void setTemplateId(String templateId) {
        model.setTemplateId(templateId);
    }

    @Override
    public boolean isFromNotification() {
        String source = detailParams == null ? null : detailParams.getExternalSource();
        // True when either the portal or the external source from the open params contains "push";
        // with no params only the portal is checked.
        return StringUtils.containsAny(portal, "push") || StringUtils.containsAny(source, "push");
    }

    @Override
    public String getPackIdentifier() {
        StickerPack pack = model.getTargetPack();
        // Without a target pack the identifier is null.
        return pack == null ? null : pack.getIdentifier();
    }

    @Override
    public void resume() {
        // paused is cleared before loadAd so that banners loaded after this are shown again.
        paused = false;
        loadAd();
    }

    @Override
    public void pause() {
        // Setting paused first makes adListener drop any load that arrives while the listener is
        // being removed.
        paused = true;
        releaseAd();
    }

    @Override
    public void setPaused(boolean paused) {
        // Only toggles whether loaded banners are shown; ad registration and refresh stay as they
        // are.
        this.paused = paused;
    }

    @Override
    public String getShortId() {
        OnlineSticker sticker = model.getOnlineSticker();
        return sticker == null ? null : sticker.getShortId();
    }

    @Override
    public String getShareTitle() {
        return model.getStickerName();
    }

    @Override
    public boolean isOwnSticker() {
        OnlineSticker sticker = model.getOnlineSticker();
        // Own sticker means the author id equals the signed-in user id; false without an online
        // sticker.
        return sticker != null && StringUtils.isEqual(sticker.getAuthorId(), UserCenter.getInstance().getUserId());
    }

    @Override
    public boolean isReported() {
        String id = model.getStickerId();
        // Reported when the sticker id is non-empty and appears in the locally stored reported
        // ids.
        return !StringUtils.isEmpty(id) && LocalStickerHelper.getReportedStickerIds().contains(id);
    }

    @Override
    public Pair getReportIds() {
        String id = model.getStickerId();
        // Pairs the sticker id with the template id; null when there is no sticker id.
        return StringUtils.isEmpty(id) ? null : new Pair(id, model.getTemplateId());
    }

    /** True once the user has clicked the download ad on this page. */
    public boolean isWatermarkUnlocked() {
        return rewardUnlocked;
    }

    /** What a reward unlocks: the sticker shown. */
    public Object getRewardTarget() {
        return model.getSticker();
    }

    @Override
    public void sendToApp(OnlineSticker sticker, FragmentActivity activity) {
        ThreadUtils.runInBackground(() -> {
            // Runs on a background thread: the sticker is fetched into the cache and shared to the
            // WhatsApp package only if a file came back.
            File file = CloudStorageManager.downloadStickerToCache(sticker.getId(), sticker.getOriginal());
            if (file != null) {
                share2.ShareHelper.INSTANCE.shareImageToPackage(PackInstallChecker.WHATSAPP_PACKAGE, file, activity);
            }
        });
        // Runs right away on the calling thread, before the download finishes and whether or not
        // it succeeds.
        StickerHelper.markStickerAction(sticker, "share");
    }

    @Override
    public void onShareShown() {
        recordShare();
    }

    @Override
    public void onShareMore() {
        // loadShareUri needs a Fragment, so a view of any other kind makes this a no-op.
        if (!(getView() instanceof Fragment)) {
            return;
        }
        // The URI loads on the io scheduler and the chooser starts on the main thread; the
        // read-permission flag lets the receiving app open the content URI, and errors are only
        // printed.
        Disposable disposable = model.loadShareUri((Fragment) getView())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uri -> withActivity(activity -> {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(intent, null));
                }), throwable -> throwable.printStackTrace());
        disposables.add(disposable);
        // Recorded as soon as the load starts, not when the chooser is used.
        recordShare();
    }

    @Override
    public void prepareShareUri() {
        // Preloading happens only when remote config enables it and no earlier preload has
        // started.
        if (!RemoteConfigLoader.getInstance().isSharePreloadEnabled()) {
            return;
        }

        if (fetching.get()) {
            return;
        }

        fetching.set(true);

        // The URI goes to onShareUri, which hands it to the view's AI crop image.
        Disposable disposable = model.loadShareUri((Fragment) getView())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(uri -> onShareUri(uri), throwable -> throwable.printStackTrace());

        disposables.add(disposable);
    }

    private void showShareDialog(String url, String original, FragmentActivity activity) {
        OnlineSticker sticker = getOnlineSticker();
        // An empty string replaces the short id when there is no online sticker or it has no short
        // id.
        StickerShareDialog.newInstance(url, sticker == null || sticker.getShortId() == null ? "" : sticker.getShortId(), original).show(activity.getSupportFragmentManager(), "share_dlg");
    }

    private void openShareDialog(String url, String original) {
        withActivity(r -> showShareDialog(url, original, r));
    }

    private void updateSourceTag(StickerDetailView view) {
        String source = view.getAdPortal();
        if (!StringUtils.isEmpty(source)) {
            sourceTag = source;
        } else {
            sourceTag = "sdb1";
        }
    }

    public void loadStickerInfo(boolean isOnly) {
        // The view is fetched inside the task, so a view detached in the meantime stops the whole
        // update.
        ThreadUtils.execute(new ThreadUtils.NamedTask("Sticker.Load") {

            @Override
            public void run() {
                Object current = model.getSticker();

                StickerDetailView view = getView();
                // Returning here also skips the install refresh, related loading and reward ad
                // preload below.
                if (view == null) {
                    return;
                }

                if (current instanceof DalveRo) {
                    DalveRo sticker = (DalveRo) current;
                    if (isOnly) {
                        // Only the DalveRo branch uses isOnly: it swaps in the model's local copy
                        // of the sticker.
                        sticker = model.getLocalSticker();
                    }
                    // A local DalveRo file path is turned into a URI through FileBytes; id and
                    // short id are null because only online stickers have them.
                    view.notifySticker(FileBytes.of(sticker.getPath()).toUri(),
                            sticker.getAuthor(),
                            sticker.getCreateTime(),
                            model.isLocal(),
                            model.isHd(),
                            model.isCollected(),
                            model.isInWhatsApp(),
                            model.getSourceType(),
                            null,
                            null
                    );

                    view.notifyOperationArea(true, null, 0, 0, 0);

                } else if (current instanceof OnlineSticker) {
                    OnlineSticker sticker = (OnlineSticker) current;
                    view.notifySticker(UriUtils.parseUri(sticker.getUrl()),
                            sticker.getAuthorName(),
                            sticker.getCreateTime(),
                            model.isLocal(),
                            model.isHd(),
                            model.isCollected(),
                            model.isInWhatsApp(),
                            model.getSourceType(),
                            sticker.getId(),
                            sticker.getShortId()
                    );

                    // Only online stickers supply real thumb-up and favourite counts and a create
                    // time to the operation area.
                    view.notifyOperationArea(true, sticker, sticker.getThumbup(), sticker.getFavor(), sticker.getCreateTime());

                } else if (current instanceof VirtualSticker) {
                    VirtualSticker sticker = (VirtualSticker) current;
                    // The local flag comes from the path, not model.isLocal(): an http or https
                    // path gives false, a file path gives true.
                    view.notifySticker(UriUtils.parseUri(sticker.getPath()), "",
                            0,
                            !URLUtil.isNetworkUrl(sticker.getPath()),
                            model.isHd(),
                            model.isCollected(),
                            model.isInWhatsApp(),
                            model.getSourceType(),
                            null,
                            null
                    );

                    // Types without a create time use the current time.
                    view.notifyOperationArea(true, null, 0, 0, System.currentTimeMillis());
                } else if (current instanceof MixSticker) {
                    MixSticker sticker = (MixSticker) current;
                    view.notifySticker(sticker.generateStickerUri(), "",
                            0,
                            !URLUtil.isNetworkUrl(sticker.getPath()),
                            model.isHd(),
                            model.isCollected(),
                            model.isInWhatsApp(),
                            model.getSourceType(),
                            null,
                            null
                    );

                    view.notifyOperationArea(true, null, 0, 0, System.currentTimeMillis());
                } else if (current instanceof SimpleSticker) {
                    SimpleSticker sticker = (SimpleSticker) current;
                    // SimpleSticker already holds a URI, so its string form decides whether it is
                    // local.
                    view.notifySticker(sticker.getUri(), "",
                            0,
                            !URLUtil.isNetworkUrl(sticker.getUri().toString()),
                            model.isHd(),
                            model.isCollected(),
                            model.isInWhatsApp(),
                            model.getSourceType(),
                            null,
                            null
                    );

                    view.notifyOperationArea(true, null, 0, 0, System.currentTimeMillis());
                }

                // These follow-up steps run after any of the branches, including when the sticker
                // matches none of the types.
                triggerRefresh();

                loadRelatedIfNeeded();

                preloadRewardAd();
            }
        });
        // Runs on the calling thread straight away, without waiting for the load task.
        preloadDownloadAds();
    }

    private void doLoadSticker(boolean isOnly) {
        loadStickerInfo(isOnly);
    }

    private void loadRelatedIfNeeded() {
        // Related items are requested only once; later loads reuse what the model holds.
        if (!model.isRelatedLoaded()) {
            loadRelated();
        }
    }

    private void showRelatedLists() {
        // RelatedStyle picks packs or stickers; the stickers branch also needs RelatedStickers
        // enabled, and the lists are read on the background thread before being posted to the
        // view.
        if (RelatedStyle.usePacks()) {
            List list = model.getRelatedPacks();
            withView(v -> v.notifyLocalRelated(list, model.getRelatedPackInfo()));
        } else {
            if (!RelatedStickers.isEnabled()) {
                return;
            }
            List list = model.getRelatedStickers();
            withView(v -> v.notifyRelated(list, true, model.hasMoreRelated()));
        }
    }

    /**
     * Does nothing unless the sticker is a ModelParser (a data item). Mix stickers get flag 64, and Tenor stickers
     * open on the "tenor" tab. openMakerWithSticker differs only in passing the item instead of a
     * URI.
     */
    private void openMakerWithUri(Uri fileUri) {
        Object current = model.getSticker();
        // Tab is only ever "diy" or "tenor" here, so getTabName returns "DIY" for every sticker
        // type.
        if (current instanceof ModelParser) {
            ToolsMakerProcess process = ToolsMakerProcess.create();
            String tab = "diy";
            if (current instanceof OnlineStickerMix || current instanceof MixSticker) {
                process.addFlag(64);
                tab = "diy";
            } else if (current instanceof DalveRo) {
                tab = "diy";
            } else if (current instanceof VirtualSticker) {
                tab = "tenor";
            }
            process.startWithUri(getActivity(), null, fileUri.toString(), tab, getTabName(tab), null);
        }
    }

    private void openMakerWithSticker() {
        Object current = model.getSticker();
        if (current instanceof ModelParser) {
            ToolsMakerProcess process = ToolsMakerProcess.create();
            String tab = "diy";
            if (current instanceof OnlineStickerMix || current instanceof MixSticker) {
                process.addFlag(64);
                tab = "diy";
            } else if (current instanceof DalveRo) {
                tab = "diy";
            } else if (current instanceof VirtualSticker) {
                tab = "tenor";
            }
            // Same type checks as openMakerWithUri, so the tab name here is also always "DIY".
            process.startWithItem(getActivity(), null, (ModelParser) current, tab, getTabName(tab), null);
        }
    }

    private void preloadDownloadAds() {
        // Both download-flow placements are warmed up whenever sticker info loads.
        String iResId = "sdd1";
        String sResId = "ssd1";
        AdManager.getInstance().preloadAds(AdConfig2.getAdInfo(iResId));
        AdManager.getInstance().preloadAds(AdConfig2.getAdInfo(sResId));
    }

    public void preloadRewardAd() {
        // The counter is set to -1 after a reward and back to 0 after a successful HD download, so
        // preloading stops between a reward and the next HD download.
        if (model.isHd() && !UserCenter.getInstance().isVip() && PreferenceStore.getInstance().getInt("hd_sticker_download_count") >= 0) {
            String sResId = "pdr1";
            AdManager.getInstance().preloadAds(AdConfig2.getAdInfo(sResId));
        }
    }

    public void updatePackInfo() {
        // The poster URL is sent through notifyShortId and the logo URL through notifyStickerId;
        // both download paths call this before their waits.
        String mixPosterUrl = model.getPosterUrl();
        String mixLogoUrl = model.getLogoUrl();
        getView().notifyShortId(mixPosterUrl);
        getView().notifyStickerId(mixLogoUrl);
    }

    private void recordShare() {
        OnlineSticker sticker = model.getOnlineSticker();
        // Only online stickers have an action to record; other types are ignored.
        if (sticker != null) {
            StickerHelper.markStickerAction(sticker, "share");
        }
    }

    private String getTabName(String de) {
        // "mixsticker" gives "MixSticker", "meme" gives "MEME", and anything else, null included,
        // gives "DIY".
        if (StringUtils.isEqual(de, "mixsticker")) {
            return "MixSticker";
        } else if (StringUtils.isEqual(de, "meme")) {
            return "MEME";
        } else {
            return "DIY";
        }
    }

    private AdInfo getAdPlacement() {
        return AdConfig2.getAdInfo(sourceTag);
    }

    private void triggerRefresh() {
        // The install refresh is handed to another background task so the load task is not held up
        // by it.
        ThreadUtils.runInBackground(this::doRefresh);
    }

    private void doRefresh() {
        refreshDirectInstall();
    }

    private void doDownload(boolean update, DownloadParams params1, boolean noRepeatReward) {
        downloadInternal(update, params1, noRepeatReward);
    }

    private void onShareUri(Uri uri) {
        getView().updateAICropImage(uri);
    }

    private void runLoadSticker(boolean isOnly) {
        doLoadSticker(isOnly);
    }

    private void runShowRelated() {
        showRelatedLists();
    }

    private void runMakeFromUri(Uri fileUri) {
        openMakerWithUri(fileUri);
    }

    private void runMakeFromSticker() {
        openMakerWithSticker();
    }

    private void doShare() {
        recordShare();
    }

    private Unit onReportClick(OnlineSticker sticker) {
        report(sticker, getActivity());
        return Unit.INSTANCE;
    }

    private Unit onShareClick() {
        shareAsync();
        // The share starts before tracking; if the open params have an external source that
        // PushSource maps to a non-empty value, it is sent as push_source.
        OpenStickerDetailParams e = detailParams;
        String s = e == null ? null : PushSource.mapSource(e.getExternalSource());
        if (!StringUtils.isEmpty(s)) {
            Analytics.trackParams("StickerDetail_Share_Click", EventParamsBuilder.create().add("push_source", s).build());
        } else {
            Analytics.track("StickerDetail_Share_Click");
        }
        return Unit.INSTANCE;
    }

    private Unit onHideClick() {
        hideSticker();
        return Unit.INSTANCE;
    }

    private Unit onTenorReportClick(String tenorId, VirtualSticker tenor) {
        // The Tenor id and the item URL are handed to the host activity as a StickerCallback.
        withActivity(r -> {
            ((StickerCallback) r).reportContent(tenorId, tenor.getItemUrl());
        });
        return Unit.INSTANCE;
    }

    private Unit onTenorHideClick(String tenorId) {
        // The "sticker_tenor_" prefix is removed before the id is stored, so "sticker_tenor_abc"
        // is kept as "abc"; the page then closes.
        TenorReportStore.INSTANCE.addReportId(tenorId.replace("sticker_tenor_", ""));
        withActivity(Activity::finish);
        return Unit.INSTANCE;
    }

    private void runShare() {
        shareSticker();
    }

    public void shareAsync() {
        ThreadUtils.runInBackground(this::runShare);
    }

    private void shareSticker() {
        // Progress shows while the share URL is read and is hidden again before the dialog opens.
        withView(f -> f.notifyProgress(500, AppContext.getContext().getResources().getString(2131887119)));

        String url = model.getShareUrl();
        Logger2.d("StickerDetailPtrImpl", "shareSticker: " + url);
        withView(StickerDetailView::hideProgress);

        OnlineSticker sticker = getOnlineSticker();
        // With no share URL, a WhatsApp link share with null content is used instead of the
        // dialog.
        if (StringUtils.isEmpty(url)) {
            WhatsAppHelper.shareWhatsAppLink(AppContext.getContext(), null);
        } else {
            if (sticker != null) {
                StickerHelper.markStickerAction(sticker, "share");
            }

            Object current = model.getSticker();
            String original = null;
            // Only online stickers (their original) and DalveRo (their local file URI) supply an
            // original; other types pass null.
            if (current instanceof OnlineSticker) {
                original = ((OnlineSticker) current).getOriginal();
            } else if (current instanceof DalveRo) {
                original = FileBytes.of(((DalveRo) current).getPath()).toUri().toString();
            }

            // original is reassigned above, so a final copy is needed for the lambda to capture
            // it.
            String finalUrl = original;
            // The dialog opens 600 ms later on whatever activity is current then; with no activity
            // nothing opens.
            ThreadUtils.postDelayed(() -> {
                openShareDialog(url, finalUrl);
            }, 600);
        }
    }

    private void refreshSourceTag() {
        // Goes through withView, so sourceTag keeps its old value when no view is attached.
        withView(view -> {
            updateSourceTag(view);
        });
    }

    private void downloadInternal(boolean switchState, DownloadParams params1, boolean noRepeatReward) {
        // The analysis item is reported first, even when a later check stops the download.
        if (detailParams != null && detailParams.getServerAnalysisItem() != null) {
            ItemDownloadReport.INSTANCE.addItem(detailParams.getServerAnalysisItem());
        }

        FragmentActivity activity = getActivity();
        StickerDetailView view = getView();

        // When this flag is true, the WhatsApp install check and the activity and view null checks
        // are skipped.
        boolean justBizWaInstall = WhatsAppHelper.isWaToDownloadEnabled(false);
        if (!justBizWaInstall) {
            if (activity == null || view == null) {
                return;
            }
            PackageManager pm = activity.getPackageManager();
            // With none of WhatsApp, WhatsApp Business or the variant installed, the dialog opens
            // in the OOPS state and the download stops.
            if (!PackInstallChecker.isWhatsAppInstalled(pm) && !PackInstallChecker.isWhatsAppBusinessInstalled(pm) && !PackInstallChecker.isVariantInstalled(pm)) {
                view.showDownloadPrepare();
                view.notifyDialogState(SimulateDialog.SimulateState.OOPS);
                view.notifyShowActionText();
                return;
            }
        }

        // Brand stickers stop with a toast and a tracked event, before any download or pack
        // change.
        if (model.isBrandSticker()) {
            ToastUtils.showText(AppContext.getContext(), "can not download brand sticker");
            Analytics.track("Base_Download_Brand_Sticker");
            return;
        }

        // 已下载过：不再下载，直接重新添加到WA
        if (model.isDownloaded() && params1 == null) {
            // This path runs on the background thread started by download, so the configured wait
            // and the random pause below block that thread, not the UI.
            view.showDownloadPrepare();

            waitRemainTime();

            view.showDownloadConnect();

            updatePackInfo();

            // A random pause from RandomUtils.nextInt(1000, 2000) milliseconds.
            com.bratelio.sticker.utils.ThreadUtils.sleep(RandomUtils.nextInt(1000, 2000));

            // In this mode only success is shown; no pack is added to WhatsApp.
            if (justBizWaInstall) {
                view.notifyDialogState(SimulateDialog.SimulateState.SUCCESS);
                view.notifyDownloadIcon(true);
                return;
            }

            // If the sticker is already in WhatsApp, the box pack is re-added and success shown;
            // if not, the target pack (or the box pack for a default pack) is added instead, and
            // the icon reflects inPack.
            boolean inPack = model.isInWhatsApp();
            StickerPack addpack = PackBoxHelper.getBoxPack(model.isAnimated());

            if (inPack) {
                WhatsAppHelper.addStickerPack(activity, addpack, "box");
                view.notifyDialogState(SimulateDialog.SimulateState.SUCCESS);
            }

            if (!model.isDefaultPack()) {
                addpack = model.getTargetPack();
            }
            if (addpack != null && !inPack) {
                WhatsAppHelper.addStickerPack(activity, addpack, "box");
            }

            view.notifyDownloadIcon(inPack);
            return;
        }

        // HD贴纸：非会员需要先看激励视频
        FeatureGate gate = StickerConstants.hdGate;
        // With the gate on and locked, a reward is asked for only when switching state on an HD
        // selection for a non-VIP whose counter is 0 or more; otherwise the remote-config check
        // below applies, and it does not look at isHdSelected.
        if (gate.isEnabled() && !gate.isUnlocked()) {
            if (switchState && model.isHdSelected() && !UserCenter.getInstance().isVip() && PreferenceStore.getInstance().getInt("hd_sticker_download_count") >= 0) {
                view.notifyDownloadFailed(false);
                view.notifyShowReward();
                return;
            }
        } else if (!noRepeatReward && RemoteConfigLoader.getInstance().isHdRewardEnabled() && switchState && !UserCenter.getInstance().isVip()
                && PreferenceStore.getInstance().getInt("hd_sticker_download_count") >= 0) {
            view.notifyDownloadFailed(false);
            view.notifyShowReward();
            return;
        }

        // The real download runs on its own named task, so this method returns before it ends.
        ThreadUtils.execute(new ThreadUtils.NamedTask("Sticker.Download") {
            @Override
            public void run() {
                withView(StickerDetailView::showDownloadPrepare);

                if (model.download()) {
                    if (model.isHd()) {
                        // Writing 0 re-arms the counter >= 0 checks, so the next HD download asks
                        // for a reward again.
                        PreferenceStore.getInstance().putInt("hd_sticker_download_count", 0);
                    }

                    withView(StickerDetailView::showDownloadConnect);

                    long start = System.currentTimeMillis();
                    String stickerId = model.getStickerId();
                    StickerPack addpack = null;
                    // The target pack is added only if "<id>.webp" is not already boxed; for id
                    // "123" the check is on "123.webp".
                    if (stickerId != null && !PackBoxHelper.isStickerBoxed(stickerId + ".webp")) {
                        addpack = model.getTargetPack();
                    }

                    // d only covers the target pack lookup. For d = 300 ms the sleep is about
                    // 700–1700 ms, so the adding state lasts about 1000–2000 ms in total. When d
                    // is at least 1000, no sleep happens.
                    long d = System.currentTimeMillis() - start;
                    updatePackInfo();
                    if (d < 1000 && d >= 0) {
                        // 保证总停留时长在1-2秒之间
                        com.bratelio.sticker.utils.ThreadUtils.sleep(RandomUtils.nextLong(1000 - d, 2000 - d));
                    }

                    boolean inPack = model.isInWhatsApp();

                    // Without params in this mode, an online sticker's file is cached from its URL
                    // and handed to the download dialog as its result before success is reported.
                    if (justBizWaInstall && params1 == null) {
                        Object tobj = model.getSticker();
                        if (tobj instanceof com.bratelio.sticker.pojo.OnlineSticker) {
                            com.bratelio.sticker.pojo.OnlineSticker ts = (com.bratelio.sticker.pojo.OnlineSticker) tobj;
                            File wFile = CloudStorageManager.downloadStickerToCache(ts.getId(), ts.getUrl());
                            withView(v -> {
                                final SimulateDialog dialog = v.getDownloadDialog();
                                if (dialog != null) {
                                    dialog.setResultFile(wFile);
                                    dialog.onSuccess(true);
                                }
                            });
                        }
                    }

                    Logger2.d("StickerDetailPtrImpl", "sticker download downloadParams is null " + (params1 == null));
                    // Both branches record one download; the first adds the target pack when one
                    // was found, the second reports tap state and, outside the flag mode, tracks
                    // install success.
                    if (!inPack && !justBizWaInstall && params1 == null) {
                        withView(v -> v.notifyDownloadIcon(inPack));

                        DownloadCountHelper.INSTANCE.recordDownload(DownloadCountHelper.DownloadPageType.SD);

                        if (addpack != null) {
                            WhatsAppHelper.addStickerPack(activity, addpack, "box");
                        }
                    } else {
                        if (!justBizWaInstall) {
                            Analytics.trackParams("Install_Succ", new EventParams().withSource("sticker"));
                        }

                        // The first argument is false in the flag mode and true otherwise.
                        withView(v -> v.notifyTapState(!justBizWaInstall, true));

                        DownloadCountHelper.INSTANCE.recordDownload(DownloadCountHelper.DownloadPageType.SD);
                    }

                    DownloadParams a = params1;
                    if (a != null) {
                        // Only the DOWNLOAD operation saves; without a watermark the saved sticker
                        // is marked unlocked by isPro, otherwise it is saved as is.
                        if (a.getOprate() == SimulateDialog.OperateType.DOWNLOAD) {
                            if (params1.getNoWaterMaker()) {
                                Logger2.d("StickerDetailPtrImpl", "sticker download noWater save");
                                StickerWrapper.wrap(getSticker()).setUnlocked(params1.isPro()).save(null);
                            } else {
                                Logger2.d("StickerDetailPtrImpl", "sticker download water save");
                                StickerWrapper.wrap(getSticker()).save(null);
                            }
                        }
                    } else if (justBizWaInstall && !(getSticker() instanceof OnlineSticker)) {
                        Logger2.d("StickerDetailPtrImpl", "sticker download tenor save");
                        StickerWrapper.wrap(getSticker()).save(null);
                    }

                } else {
                    // A failed model download reports true, unlike the reward prompts above, which
                    // report false.
                    withView(v -> v.notifyDownloadFailed(true));
                }
            }
        });
    }

    private void waitRemainTime() {
        // The whole configured time is slept; zero or negative means no wait, and any throwable
        // from the sleep is only logged.
        long expectTime = RemoteConfigLoader.getInstance().getInstallWaitTime();

        long waitTime = expectTime;
        Logger2.d("StickerDetailPtrImpl", "waitRemainTime: " + waitTime + "; expectTime=" + expectTime);

        if (waitTime > 0) {
            try {
                Thread.sleep(waitTime);
            } catch (Throwable e) {
                Logger2.e("StickerDetailPtrImpl", e);
            }
        }
    }

    public boolean isStickerReady() {
        return model.isStickerReady();
    }

    /**
     * Receives related results from the model after loadRelated sets it as the listener.
     */
    private final DataLoadListener packListener = new DataLoadListener() {

        @Override
        public void onSuccess(boolean isAppend, boolean hasMore, List fromData) {
            withView(view -> {
                applyItems(fromData, view);
            });
        }

        private void applyItems(List fromData, StickerDetailView view) {
            // isAppend and hasMore from the callback are not used; the last argument comes from
            // model.isRelatedLoaded().
            view.notifyRelated(fromData, false, model.isRelatedLoaded());
        }

        @Override
        public void onFailed(List stickerPacks, String errorMsg) {
            // Only the error message reaches the view; the list argument is ignored.
            withView(v -> v.notifyRelatedFailed(errorMsg));
        }
    };


    private final AdListener2 adListener = new AdListener2() {

        @Override
        public void onAdLoaded(AdInfo placement, AdWrapper response, boolean fromPool) {
            // While paused, a loaded banner is dropped rather than shown.
            if (paused) {
                return;
            }
            withView(view -> view.showNativeAd(response));
        }

        @Override
        public void onAdLoadFailed(AdInfo resId, boolean fromPool, AdLoadException error) {
            // Failures served from the pool are ignored; a fresh failure restarts auto refresh
            // after 2000 ms.
            if (fromPool) {
                return;
            }
            Logger2.d("StickerDetailPtrImpl", "onAdLoadFailed: " + resId.getPid());
            AdManager.getInstance().autoRefresh(resId, 2000, AdConfig2.getAdRefreshInterval());
        }

        @Override
        public void onAdClicked(AdWrapper response) {
            // The next banner for the same placement is preloaded before the flag is set.
            preloadAd();

            rewardUnlocked = true;
        }
    };

    public void preloadAd() {
        AdInfo resId = getAdPlacement();
        AdManager.getInstance().preloadAds(resId);
    }

    private final AdListener2 rewardAdListener = new AdListener2() {
        private boolean handled = false;

        @Override
        public void onAdLoaded(AdInfo placement, AdWrapper response, boolean fromPool) {
            // The reward ad is shown as an interstitial once the progress is hidden.
            withView(view -> {
                view.hideProgress();
                view.showInterstitialAd(response);
            });
        }

        @Override
        public void onAdLoadFailed(AdInfo resId, boolean fromPool, AdLoadException error) {
            // A failed load hides the progress and asks the user to retry with a toast; nothing
            // else changes.
            withView(StickerDetailView::hideProgress);
            ToastUtils.showText(AppContext.getContext(), "Load Reward Video failed, Please try again!");
        }

        @Override
        public void onAdEvent(AdWrapper response, int event, Map extras) {
            // Event 1 sets the counter to -1, so the counter >= 0 checks in downloadInternal fail
            // and the restarted download goes straight to model.download(); event 2 tracks the
            // failure code from extras, defaulting to 0, so code 3 gives "failed_3".
            switch (event) {
                case 1:
                    ToastUtils.showRes(AppContext.getContext(), 2131887530);
                    Analytics.track("StickerDetail_Reward_Succ");
                    PreferenceStore.getInstance().putInt("hd_sticker_download_count", -1);
                    startDownload(true);
                    break;

                case 2:
                    ToastUtils.showRes(AppContext.getContext(), 2131887529);
                    Object code = extras != null && extras.containsKey("code") ? extras.get("code") : 0;
                    Analytics.trackParams("StickerDetail_Reward_Failed", EventParamsBuilder.create().add("reason", "failed_" + code).build());
                    break;

                default:
                    break;
            }
        }
    };

    private void refreshDirectInstall() {
        // Called with true here, while downloadInternal uses false, and the result is passed to
        // the view as the template status.
        boolean enable = WhatsAppHelper.isWaToDownloadEnabled(true);
        withView(view -> {
            view.notifyTemplateStatus(enable);
        });
    }
}
