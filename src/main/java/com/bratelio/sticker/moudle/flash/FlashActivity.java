/*
 * Runs app startup on a background thread behind a splash screen, may ask for notification
 * permission (API 33+) or storage permission, and then moves to the main screen and finishes.
 * initApp sets initDone, either at once or after the permission flow. The consent update callback
 * sets adDone. tryFinishInit goes on only once both are set, and then shows the consent form on
 * the UI thread. When that form closes, InitCallback posts a delayed WHAT_START_NEXT_FINISH.
 * FlashHandler sends its three messages to startNextFinish, but drops them all while
 * permissionPending is true. startNextFinish may show the V3 notification fragment before calling
 * finishToMain, which runs at most once.
 */
package com.bratelio.sticker.moudle.flash;

import app.ads2.AdConfig2;
import ads.manager.AdManager;
import ads.manager.AdPlacement;
import ads.HDStickerDialog;
import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;
import app.base.BaseActivity;
import app.cache.CacheManager;
import app.sticker.cloud.ManagerHolder;
import app.sticker.cloud.PackPresetHelper;
import app.config2.RemoteConfigLoader;
import ads.reward.CmpHelper;
import core.AppContext;
import effects.EffectToast;
import effects.FlipEffectRenderer;
import events.EventParamsBuilder;
import app.sylatia.ItemState;
import app.permission.PermissionRequester;
import app.permission.PermissionResult;
import app.permission.PermissionType;
import permissions.PermissionCallback;
import permissions.RuntimePermissions;
import app.push.PushSource;
import app.push.PushType;
import app.dalvero.WAScanner;
import app.sticker2.BrandHelper;
import app.sticker2.FirstUserContentReporter;
import app.sticker2.InstallReferrerHelper;
import app.sticker2.PackHelper;
import app.sticker2.ShareHelper;
import app.storage.PreferenceStore;
import app.ui.FlashNotiContentKt;
import app.ui.FlashNotiHelper;
import app.ui.LaunchCallback;

import com.bratelio.sticker.R;
import com.bratelio.sticker.utils.DebugUtils;
import com.bratelio.sticker.utils.ImageLoadUtils;
import com.bratelio.sticker.utils.PackageUtils;
import com.bratelio.sticker.utils.SafHelper;
import com.bratelio.sticker.utils.StringUtils;

import log.ElapsedTimer;
import log.Logger2;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.FacebookSdk;
import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.uc.UserCenter;
import com.calrolin.uikit.widget.loading.LoadingView;
import com.bratelio.sticker.littleboy.LittleBoyService;
import com.bratelio.sticker.moudle.main.MainActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The fields below are shared by the init thread, the consent callback, the permission callbacks
 * and the UI thread, which is why several of them are volatile or atomic.
 */
public class FlashActivity extends BaseActivity {

    static final String TAG = "FlashActivity";
    /**
     * Normal jump message, posted by InitCallback after the consent form closes. It acts only
     * while no ad is shown.
     */
    static final int WHAT_START_NEXT_FINISH = 10001;
    /**
     * Jump after an ad click. It first drops any queued normal jump and any repeated clicks.
     */
    static final int WHAT_START_NEXT_FINISH_AD_CLICK = 10002;
    /**
     * Forced jump. It cancels queued normal and ad-click messages before going on.
     */
    static final int WHAT_START_NEXT_FINISH_FORCE = 10003;

    private FlashHandler handler;
    private FlashHelper flashHelper;
    private FlashAdHelper adManager;
    // >>> 权限流程追踪：是否正在等待权限回调
    private final AtomicBoolean permissionPending = new AtomicBoolean(false);
    /**
     * Taken from the parsed intent's enable_ad extra, which defaults to true. It is passed on to
     * the main screen only when no ad was shown here.
     */
    private boolean enableAd = true;
    /**
     * Set on the first finishToMain call so that later calls return at once.
     */
    private volatile boolean nextStarted = false;
    /**
     * Read from the launch intent's portal extra in onCreate. Here it is only logged.
     */
    private String portal = null;

    /**
     * initDone and adDone are the two halves that tryFinishInit waits for. initFinished lets only
     * one caller go past that point.
     */
    private volatile boolean initDone = false;
    private volatile boolean adDone = false;
    private final AtomicBoolean initFinished = new AtomicBoolean(false);
    private CmpHelper initManager;
    /**
     * When true, InitCallback skips the splash ad and posts the jump with zero delay. Every branch
     * of requestNotificationPermission sets it, except the V3 branches, where it takes the
     * helper's first-show value.
     */
    private volatile boolean v3Special = false;
    /**
     * Together with pendingRunnable, this carries the V3 flow across a trip to the system settings
     * screen. onResume picks both up when the user returns.
     */
    private volatile boolean returningFromSettings = false;
    private Runnable pendingRunnable = null;
    private FlashNotiV3Fragment v3Fragment;
    /**
     * Filled by flashHelper.parseIntent. Its portal is copied into the next intent as
     * collect_portal and used to resolve the push style for Flash_Close.
     */
    private final LaunchCallback portalTracker = new LaunchCallback("");

    /**
     * Built in initApp. If it is still null when finishToMain runs, it falls back to a plain
     * MainActivity intent.
     */
    private Intent nextIntent;
    /**
     * Static, so App_Session_Start is logged once per process, not once per splash instance.
     */
    public static AtomicBoolean sessionStarted = new AtomicBoolean(false);

    /**
     * These accessors let InitCallback, a separate class, reach this activity's private state.
     */
    static FlashAdHelper getFlashAdHelper(FlashActivity activity) {
        return activity.adManager;
    }

    static FlashHandler getFlashHandler(FlashActivity activity) {
        return activity.handler;
    }

    static boolean isV3Special(FlashActivity activity) {
        return activity.v3Special;
    }

    /**
     * A true result means the init flow skips the prompt. On API 33+ that
     * happens when FlashHelper says no notification request is due. Below 33 it happens on Android
     * 11+ or when no storage request is due.
     */
    private boolean canSkipPermissionPrompt() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return !flashHelper.shouldRequestNotificationPermission();
        }
        // For example, on API 30 this returns true without asking FlashHelper. On API 29 it
        // depends on shouldRequestPermission.
        return SafHelper.isAndroid11OrLater() || !flashHelper.shouldRequestPermission();
    }



    /**
     * Hides the V3 container and records the dismissal. It runs after each V3 answer, on return
     * from settings, and in onDestroy.
     */
    private void hideNotiView() {
        findViewById(R.id.v3Layout).setVisibility(View.GONE);
        FlashNotiHelper.markV3Dismissed();
    }

    /**
     * Completes the intent, starts it only when hasDeepLink allows, logs Flash_Close with any push
     * parameters, and finishes this activity.
     */
    private void finishToMain() {
        // A normal jump and an ad-click jump can both arrive. The second one returns here, so Main
        // is not started twice.
        if (nextStarted) return;
        nextStarted = true;

        if (nextIntent == null) {
            nextIntent = new Intent(this, MainActivity.class);
        }
        Logger2.info(TAG, "doStartNextFinish: " + AppContext.getValue("main_actived"));

        // When this is false, a live MainActivity exists and no routing extra is present. In that
        // case nothing is started and this activity just finishes, revealing the existing Main.
        boolean startMain = hasDeepLink();

        // 导航到 Main 时，当广告未展示且配置开启时，把状态同步给 Main
        boolean enableAdForMain = enableAd && !adManager.isAdShown();
        nextIntent.putExtra("enable_ad", enableAdForMain);
        // NEW_TASK together with CLEAR_TASK removes the splash and any older activities from the
        // task under the started screen.
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (startMain) {
            startActivity(nextIntent);
        }
        Map<String, String> params = new HashMap<>();

        String pushStyle = flashHelper.resolvePushStyle(portalTracker.getPortal());
        if (!StringUtils.isEmpty(pushStyle)) params.put("push_style", pushStyle);

        String pushParentLabel = nextIntent.getStringExtra("push_parent_label");
        if (!StringUtils.isEmpty(pushParentLabel)) params.put("push_label", pushParentLabel);

        // push_type is looked up only when a push source is present, so a push type without a
        // source is never logged.
        String source = PushSource.getPushSource(nextIntent);
        if (!StringUtils.isEmpty(source)) {
            params.put("push_source", source);
            String type = PushType.getPushType(nextIntent);
            if (!StringUtils.isEmpty(type)) params.put("push_type", type);
        }

        FlashHelper.clearFirstLaunch();
        Analytics.logEventImmediately("Flash_Close", AnalyticsParams.fromMap(params));
        // Posted with zero delay, so finish runs after the current handler message returns, not
        // inside it.
        handler.postDelayed(this::finishActivity, 0L);
    }

    /**
     * All six checks must hold. scene must equal the helper's configured count. initApp passes 0
     * and startNextFinish passes 1, so a configured count of 1 defers V3 until just before leaving
     * the splash.
     */
    private boolean shouldShowV3(int scene) {
        FlashNotiHelper helper = FlashNotiHelper.INSTANCE;
        boolean sameScene = helper.getConfiguredCount() == scene;
        boolean isOverAndroid13 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        boolean isColdStart = FlashNotiHelper.isEnabled();
        boolean needShowV3 = helper.shouldShowV3();
        boolean v3NotShown = !helper.isMarkedShown();
        boolean noNotiPermisison = !FlashNotiHelper.areNotificationsEnabled();
        Logger2.info(TAG, "isOverAndroid13 = " + isOverAndroid13 + " isColdStart = " + isColdStart
                + " needShowV3 = " + needShowV3 + " sameScene = " + sameScene + " v3NotShown = " + v3NotShown + " noNotiPermisison = " + noNotiPermisison);

        return isOverAndroid13 && isColdStart && needShowV3 && sameScene && noNotiPermisison && v3NotShown;
    }

    /**
     * Holds the activity only weakly, so delayed messages do not keep a destroyed activity alive.
     * Messages that arrive after the activity has been collected do nothing.
     */
    static class FlashHandler extends Handler {
        private final WeakReference activityRef;

        private FlashHandler(FlashActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FlashActivity activity = (FlashActivity) activityRef.get();
            if (activity != null && !activity.permissionPending.get()) {
                switch (msg.what) {
                    case WHAT_START_NEXT_FINISH: {
                        // While an ad is on screen this message is dropped. onResume calls
                        // startNextFinish when isAdShown is true, which covers the return from the
                        // ad.
                        if (!activity.adManager.isAdShown()) {
                            // Clears duplicate normal jumps still queued, so Main is reached
                            // through a single path.
                            removeMessages(WHAT_START_NEXT_FINISH);
                            activity.startNextFinish(WHAT_START_NEXT_FINISH);
                            return;
                        }
                        break;
                    }
                    case WHAT_START_NEXT_FINISH_AD_CLICK: {
                        removeMessages(WHAT_START_NEXT_FINISH); // 暂停正常跳转
                        removeMessages(WHAT_START_NEXT_FINISH_AD_CLICK); // 删除可能存在的多次点击
                        Analytics.logEvent("Flash_Ad_Next");
                        activity.startNextFinish(WHAT_START_NEXT_FINISH_AD_CLICK);
                        break;
                    }
                    case WHAT_START_NEXT_FINISH_FORCE: {
                        removeMessages(WHAT_START_NEXT_FINISH); // 删除可能存在的多次跳转
                        removeMessages(WHAT_START_NEXT_FINISH_AD_CLICK); // 暂停点击相关处理
                        activity.startNextFinish(WHAT_START_NEXT_FINISH_FORCE);
                        break;
                    }
                }
            }
        }
    }

    private void finishActivity() {
        finish();
    }

    private void initAppAsync() {
        initApp();
    }


    /**
     * Consent-update half of init. The consent value itself is not used here.
     */
    private void markAdReady(ElapsedTimer timer, boolean consent) {
        adDone = true;
        tryFinishInit(timer);
    }

    private void markInitDone(ElapsedTimer timer) {
        initDone = true;
        tryFinishInit(timer);
    }

    private void requestPermissionThen(Runnable onDone) {
        requestNotificationPermission(onDone);
    }

    /**
     * Storage path used below API 33. It records the request, rescans, and clears
     * permissionPending before the continuation, so handler messages are accepted again.
     */
    private void onPermissionResult(Runnable onDone, PermissionResult result) {
        flashHelper.markFlashPermissionRequested();
        WAScanner.startScan();
        permissionPending.set(false);
        Analytics.logEvent("Flash_Permission_Result", EventParamsBuilder.create()
                .put("result", String.valueOf(result))
                .build());
        onDone.run();
    }

    /**
     * The consent form is shown with its initial type. InitCallback continues once the form
     * closes.
     */
    private void awaitAdThenFinish(ElapsedTimer timer) {
        initManager.showConsentForm(CmpHelper.getInitialShowType(), new InitCallback(this, timer));
    }


    private void onV3Done() {
        Logger2.info(TAG, "V3 completed, now doStartNextFinish");
        finishToMain();
    }

    /**
     * True when no usable MainActivity exists (null, finishing or destroyed) or when the next
     * intent carries a routing extra: link_type, an index other than -1, from_resident or
     * shareFromOther. For example, with Main alive and none of these extras, the result is false.
     */
    private boolean hasDeepLink() {
        MainActivity.Companion companion = MainActivity.Companion;
        return companion.getActivity() == null
                || companion.getActivity().isFinishing()
                || companion.getActivity().isDestroyed()
                || nextIntent.getStringExtra("link_type") != null
                || nextIntent.getIntExtra("index", -1) != -1
                || nextIntent.getStringExtra("from_resident") != null
                || nextIntent.getParcelableExtra("shareFromOther") != null;
    }

    /**
     * Runs init off the main thread, so onCreate returns and the splash animation or toast can
     * render.
     */
    private void initAsync() {
        ThreadUtils.runAsync(this::initAppAsync);
    }

    private void initApp() {
        // Measures time from the start of init. InitCallback subtracts it from the configured
        // flash delay.
        ElapsedTimer timer = new ElapsedTimer();
        timer.start();
        try {
            // Starts the consent update first, so its callback can set adDone while the rest of
            // init runs. An exception thrown here is swallowed and init continues.
            initManager.updateConsent((consent) -> {
                markAdReady(timer, consent);
            });
        } catch (Exception ignored) {
        }

        // Any exception in this block lands in the catch below, which still marks initDone. The
        // splash then waits only on the consent half.
        try {
            BrandHelper.preloadBrands();

            Logger2.info(TAG, "process: init app");

            UserCenter.getInstance().loadUser();
            ThreadUtils.runInBackground(() -> UserCenter.getInstance().getApiAuthorization());
            ImageLoadUtils.initFresco(AppContext.getContext());

            // The ad SDK is initialized and splash ads are preloaded here only when
            // needsConsentForm is true. InitCallback initializes AdManager in every case.
            if (CmpHelper.needsConsentForm()) {
                AdManager.init(AppContext.getContext());
                adManager.loadBackupAd();
                AdManager.getInstance().preloadAds(AdConfig2.getAdInfo(AdPlacement.getDefault()));
            }

            DebugUtils.logFcmToken();
            DebugUtils.logAdvertisingId();
            DebugUtils.loadFirebaseToken();

            FacebookSdk.sdkInitialize(AppContext.getContext());
            ManagerHolder.init(AppContext.getContext());
            ShareHelper.noop();

            PackHelper.installDefaultStickers();
            CacheManager.init();
            PackPresetHelper.preparePackPresetData();
            flashHelper.cleanExportDirs();

            WAScanner.startScan();
            // The service starts with a delay of 10000 ms.
            LittleBoyService.startWithDelay(this, 10000L);
            // parseIntent fills portalTracker and returns the intent to open next. Its portal is
            // added to that intent as collect_portal.
            Intent intent = flashHelper.parseIntent(getIntent(), portalTracker);
            if (intent != null) {
                intent.putExtra("collect_portal", portalTracker.getPortal());
            }
            enableAd = intent.getBooleanExtra("enable_ad", true);
            nextIntent = intent;

            HDStickerDialog.refreshRecommendations();
            FirstUserContentReporter.instance.recordFirstUserContent();

            // Fast path: no prompt is due and V3 is not due at scene 0, so this half of init is
            // marked done at once.
            if (canSkipPermissionPrompt() && !shouldShowV3(0)) {
                initDone = true;
                tryFinishInit(timer);

                // Logs whether a fixed package is installed, but only when the stored
                // stats_wa_stats preference equals 1.
                if (PreferenceStore.getInstance().getInt("stats_wa_stats") == 1) {
                    Analytics.logEvent("Base_WA_Status",
                            EventParamsBuilder.create().put("status", String.valueOf(PackageUtils.isPackageInstalled(AppContext.getContext(), "com.whatsapp"))).build());
                }
            } else {
                // Otherwise the permission flow runs. This half is marked done only when the flow
                // calls its continuation.
                requestNotiPermissionAsync(() -> markInitDone(timer));
            }
        } catch (Exception e) {
            Logger2.error(TAG, "process: ", e);
            initDone = true;
            tryFinishInit(timer);
        }
    }

    /**
     * Permission dialogs and fragments need the main thread, while initApp runs in the background.
     */
    private void requestNotiPermissionAsync(Runnable onDone) {
        ThreadUtils.runOnMain(() -> requestPermissionThen(onDone));
    }

    /**
     * Chooses one of several permission flows. Every flow ends by running onDone, which lets init
     * finish.
     */
    private void requestNotificationPermission(Runnable onDone) {
        // Set before any UI appears, so handler jumps are ignored until a result arrives.
        permissionPending.set(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            FlashNotiHelper helper = FlashNotiHelper.INSTANCE;
            // V3 without a configured count is shown now, as scene 0.
            if (helper.shouldShowV3() && !helper.hasConfiguredCount()) {
                v3Special = helper.isFirstShow();
                showV3Noti(0, onDone);
            } else if (helper.shouldShowV3() && helper.hasConfiguredCount()) {
                v3Special = helper.isFirstShow();
                Logger2.info(TAG, "V3 special scene, skip here, will show before Main");
                permissionPending.set(false);
                onDone.run();
            } else {
                v3Special = true;
                // In mode 1, the system dialog is shown directly once the stored request count is
                // at least 1. Otherwise the count is cleared and the custom prompt fragment is
                // shown first.
                if (RemoteConfigLoader.getInstance().getFlashNotiRequestConfig().getMode() == 1) {
                    if (FlashNotiContentKt.getPermissionRequestCount() >= 1) {
                        Analytics.logEvent("Noti_Permission_Show", EventParamsBuilder.create().put("portal", "flash").build());
                        // Both outcomes record that the notification request was made and then
                        // continue the flow.
                        RuntimePermissions.with(FlashActivity.this)
                                .permission(android.Manifest.permission.POST_NOTIFICATIONS)
                                .prepare()
                                .request(new PermissionCallback() {
                                    @Override
                                    public void onDenied(List deniedList, boolean doNotAskAgain) {
                                        Analytics.logEvent("Noti_Permission_Deny", EventParamsBuilder.create().put("portal", "flash").build());
                                        flashHelper.markNotificationRequested();
                                        permissionPending.set(false);
                                        onDone.run();
                                    }

                                    @Override
                                    public void onGranted(List allGrantedList, boolean all) {
                                        Analytics.logEvent("Noti_Permission_Allow", EventParamsBuilder.create().put("portal", "flash").build());
                                        flashHelper.markNotificationRequested();
                                        permissionPending.set(false);
                                        onDone.run();
                                    }
                                });
                    } else {
                        FlashNotiContentKt.clearPermissionRequestCount();
                        findViewById(R.id.v3Layout).setVisibility(View.VISIBLE);
                        FlashNotiFragment fragment = new FlashNotiFragment();
                        FragmentManager manager = getSupportFragmentManager();
                        // The listener is tied to this activity's lifecycle and keyed by the same
                        // string as the fragment's result.
                        manager.setFragmentResultListener("FlashNotiFragment", this, new FragmentResultListener() {
                            @Override
                            public void onFragmentResult(String requestKey, Bundle result) {
                                if (requestKey.equals("FlashNotiFragment")) {
                                    // A missing result counts as LATER and is handled like a
                                    // decline.
                                    FlashNotiFragment.FlashNotiResult flashNotiResult = FlashNotiFragment.FlashNotiResult.LATER;
                                    if (result.getSerializable("FlashNotiResult") != null) {
                                        flashNotiResult = (FlashNotiFragment.FlashNotiResult) result.getSerializable("FlashNotiResult");
                                    }

                                    if (flashNotiResult == FlashNotiFragment.FlashNotiResult.ALLOW) {
                                        Analytics.logEvent("Flash_Noti_Allow_Click");
                                        Analytics.logEvent("Noti_Permission_Show", EventParamsBuilder.create().put("portal", "flash").build());
                                        // The system dialog appears only after the user taps allow
                                        // in the custom fragment.
                                        RuntimePermissions.with(FlashActivity.this)
                                                .permission(android.Manifest.permission.POST_NOTIFICATIONS)
                                                .prepare()
                                                .request(new PermissionCallback() {
                                                    @Override
                                                    public void onDenied(List deniedList, boolean doNotAskAgain) {
                                                        Analytics.logEvent("Noti_Permission_Deny", EventParamsBuilder.create().put("portal", "flash").build());
                                                        permissionPending.set(false);
                                                        onDone.run();
                                                    }

                                                    @Override
                                                    public void onGranted(List allGrantedList, boolean all) {
                                                        Analytics.logEvent("Noti_Permission_Allow", EventParamsBuilder.create().put("portal", "flash").build());
                                                        permissionPending.set(false);
                                                        onDone.run();
                                                    }
                                                });
                                    } else {
                                        Analytics.logEvent("Flash_Noti_NO_Click");
                                        permissionPending.set(false);
                                        onDone.run();
                                    }
                                }
                            }
                        });
                        manager.beginTransaction().replace(R.id.v3Layout, fragment).commit();
                        Analytics.logEvent("Flash_Noti_Show");
                    }
                } else {
                    // In modes other than 1, the system dialog is shown straight away.
                    Analytics.logEvent("Noti_Permission_Show", EventParamsBuilder.create().put("portal", "flash").build());
                    RuntimePermissions.with(this)
                            .permission(android.Manifest.permission.POST_NOTIFICATIONS)
                            .prepare()
                            .request(new PermissionCallback() {
                                @Override
                                public void onDenied(List deniedList, boolean doNotAskAgain) {
                                    Analytics.logEvent("Noti_Permission_Deny", EventParamsBuilder.create().put("portal", "flash").build());
                                    flashHelper.markNotificationRequested();
                                    permissionPending.set(false);
                                    onDone.run();
                                }

                                @Override
                                public void onGranted(List allGrantedList, boolean all) {
                                    Analytics.logEvent("Noti_Permission_Allow", EventParamsBuilder.create().put("portal", "flash").build());
                                    flashHelper.markNotificationRequested();
                                    permissionPending.set(false);
                                    onDone.run();
                                }
                            });
                }
            }
        } else {
            // Below API 33, storage permission is requested instead, and the result is passed
            // through onPermissionResult.
            v3Special = true;
            PermissionRequester.request(
                    this,
                    getSupportFragmentManager(),
                    PermissionType.STORAGE,
                    "Flash",
                    false,
                    (result) -> onPermissionResult(onDone, result)
            );
        }

    }

    /**
     * Plays a flip-effect toast for 3000 ms over main_content. It is used when the Lottie splash
     * is disabled.
     */
    private void showToast() {
        EffectToast toast = new EffectToast.Builder(this)
                .setEffect(new FlipEffectRenderer())
                .setDuration(3000L)
                .setText(this.getString(R.string.flash_made))
                .build();
        ViewGroup root = this.findViewById(R.id.main_content);
        toast.show(root);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag stays set while this activity lives. onDestroy removes it.
        AppContext.setValue("flash_entered", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that it applies to the window. Both the
        // theme and the layout follow the Lottie remote flag.
        if (RemoteConfigLoader.getInstance().isLottieFlashEnabled()) {
            setTheme(2131951905);
        } else {
            setTheme(2131951640);
        }
        setImmersiveMode(true);
        super.onCreate(savedInstanceState);
        if (RemoteConfigLoader.getInstance().isLottieFlashEnabled()) {
            setContentView(2131558449);
        } else {
            setContentView(2131558448);
        }
        Logger2.info(TAG, "onCreate: Open");
        // compareAndSet lets only the first splash in the process log the session start.
        if (sessionStarted.compareAndSet(false, true)) {
            Logger2.info(TAG, "App_Session_Start");
            Analytics.logEvent("App_Session_Start");
        }
        setToolbarEnabled(false);
        if (getIntent() != null && getIntent().getExtras() != null) {
            portal = getIntent().getExtras().getString("portal");
            Logger2.info(TAG, "process: portal" + portal);
        }
        // The handler is created before both helpers, because each helper receives it.
        handler = new FlashHandler(this);
        flashHelper = new FlashHelper(this, handler);
        adManager = new FlashAdHelper(this, handler);
        initManager = new CmpHelper(this);
        if (RemoteConfigLoader.getInstance().isLottieFlashEnabled()) {
            setupLottieAnimation();
        } else {
            showToast();
        }
        // Started last, because the background init uses flashHelper, adManager and initManager,
        // which must already exist.
        initAsync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideNotiView();
        AppContext.remove("flash_entered");
        // Releases the ad helper's resources when the splash goes away.
        if (adManager != null) {
            adManager.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adManager != null) {
            adManager.applyAdConfig();
        }

        // Coming back from a shown ad resumes the jump, which FlashHandler dropped while the ad
        // was displayed.
        if (adManager.isAdShown()) {
            startNextFinish(WHAT_START_NEXT_FINISH);
        }

        // Return from the settings screen opened by V3. The stored continuation is cleared before
        // it runs, so a later resume cannot run it again.
        if (returningFromSettings && pendingRunnable != null) {
            Logger2.info(TAG, "Returned from settings, continuing flow");
            returningFromSettings = false;
            permissionPending.set(false);
            hideNotiView();

            Runnable runnable = pendingRunnable;
            pendingRunnable = null;
            runnable.run();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requests the install referrer on every start and only logs the value.
        InstallReferrerHelper.requestInstallReferrer(this, s -> {
            Logger2.info(TAG, "install referrer: " + s);
        });
    }

    /**
     * The empty body ignores the back button, so the splash cannot be left before init completes.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Called from both the consent callback and the init thread. Only the first call that sees
     * both flags set goes on, and it hops to the UI thread for the consent form.
     */
    private void tryFinishInit(ElapsedTimer timer) {
        if (initDone && adDone && initFinished.compareAndSet(false, true)) {
            // Runs once per activity instance, before the consent form appears.
            ItemState.INSTANCE.reset();
            runOnUiThread(() -> awaitAdThenFinish(timer));
        }
    }

    /**
     * Makes both system bars transparent, plays the Lottie asset, and shows the loading view after
     * the animation ends.
     */
    private void setupLottieAnimation() {
        EdgeToEdge.enable(this, SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT), SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT));
        final LoadingView loadingView = findViewById(R.id.pbProgress);
        LottieAnimationView lottieView = findViewById(R.id.animation_view);//加载动画
        lottieView.setAnimation("flash_personal_op.json");
        lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lottieView.playAnimation();
    }

    /**
     * Marks V3 as showing, which makes startNextFinish return early, and counts the display. The
     * fragment's answer then runs onDone on every path.
     */
    private void showV3Noti(int scene, Runnable onDone) {
        Logger2.info(TAG, "showV3Noti scene = " + scene);
        FlashNotiHelper.markV3Showing();
        FlashNotiHelper.INSTANCE.incShowCount();
        findViewById(R.id.v3Layout).setVisibility(View.VISIBLE);
        v3Fragment = new FlashNotiV3Fragment();
        FragmentManager manager = getSupportFragmentManager();
        manager.setFragmentResultListener("FlashNotiFragment", this, (requestKey, result) -> {
            Logger2.info(TAG, "onFragmentResult V3");
            if (requestKey.equals("FlashNotiFragment")) {
                FlashNotiFragment.FlashNotiResult flashNotiResult = FlashNotiFragment.FlashNotiResult.LATER;
                if (result.getSerializable("FlashNotiResult") != null) {
                    flashNotiResult = (FlashNotiFragment.FlashNotiResult) result.getSerializable("FlashNotiResult");
                }

                if (flashNotiResult == FlashNotiFragment.FlashNotiResult.ALLOW) {
                    Analytics.logEvent("Flash_Noti_Allow_Click");

                    // 检查是否已经被永久拒绝
                    if (FlashNotiHelper.INSTANCE.isPermanentlyDenied()) {
                        Logger2.info(TAG, "Already permanently denied, open settings");
                        pendingRunnable = onDone;
                        returningFromSettings = true;
                        RuntimePermissions.openSettings(this, android.Manifest.permission.POST_NOTIFICATIONS);
                    } else {
                        Analytics.logEvent("Noti_Permission_Show", EventParamsBuilder.create().put("portal", "flash").build());
                        RuntimePermissions.with(FlashActivity.this)
                                .permission(android.Manifest.permission.POST_NOTIFICATIONS)
                                .prepare()
                                .request(new PermissionCallback() {
                                    @Override
                                    public void onDenied(List deniedList, boolean doNotAskAgain) {
                                        PermissionCallback.super.onDenied(deniedList, doNotAskAgain);
                                        Logger2.info(TAG, "V3 permission request denied, doNotAskAgain = " + doNotAskAgain);
                                        Analytics.logEvent("Noti_Permission_Deny", EventParamsBuilder.create().put("portal", "flash").build());

                                        // Stores the do-not-ask-again answer, so the next tap on
                                        // allow goes to settings instead.
                                        if (doNotAskAgain) {
                                            FlashNotiHelper.INSTANCE.markPermanentlyDenied();
                                        }

                                        permissionPending.set(false);
                                        hideNotiView();
                                        flashHelper.markNotificationRequested();
                                        onDone.run();
                                    }

                                    @Override
                                    public void onGranted(List allGrantedList, boolean all) {
                                        Logger2.info(TAG, "V3 permission request granted = " + all);
                                        Analytics.logEvent("Noti_Permission_Allow", EventParamsBuilder.create().put("portal", "flash").build());
                                        permissionPending.set(false);
                                        hideNotiView();
                                        flashHelper.markNotificationRequested();
                                        onDone.run();
                                    }
                                });
                    }
                } else {
                    Analytics.logEvent("Flash_Noti_NO_Click");
                    permissionPending.set(false);
                    hideNotiView();
                    onDone.run();
                }
            }

        });
        // commitAllowingStateLoss lets the fragment commit even after the activity has saved its
        // state, a case where commit would throw.
        manager.beginTransaction().replace(R.id.v3Layout, v3Fragment).commitAllowingStateLoss();
        Analytics.logEvent("Flash_Noti_Show");
    }


    /**
     * Shared entry for all three handler messages and for onResume. The scene argument is only
     * used by the caller to pick a message.
     */
    private void startNextFinish(int scene) {
        Logger2.info(TAG, "startNextFinish");
        // While V3 is on screen, jumps are ignored. The V3 continuation leads to finishToMain
        // instead.
        if (FlashNotiHelper.isV3Showing()) {
            Logger2.info(TAG, "startNextFinish: V3 is showing, return");
            return;
        }

        boolean hasDeepLink = hasDeepLink();
        // V3 at scene 1 is shown only when hasDeepLink is true, that is, when finishToMain would
        // start a new screen. markShown stops it from appearing twice.
        if (shouldShowV3(1) && hasDeepLink) {
            Logger2.info(TAG, "startNextFinish: show V3 before Main");
            FlashNotiHelper.INSTANCE.markShown();
            showV3Noti(1, () -> {
                onV3Done();
            });
        } else {
            finishToMain();
        }
    }


}
