/*
 * Serves as the app's process entry point: it wires shared services, per-process startup and the
 * callbacks that library modules use to reach app code. The static block fills ServiceLocator when
 * the class loads. attachBaseContext then installs boot and font hooks. onCreate injects
 * delegates, picks full or light startup depending on whether this is the main process, and queues
 * initServices, which ends by filling ManagerRegistry with adapters over the app's helpers. The
 * class also supplies Coil's shared image loader and WorkManager's configuration, and it registers
 * the handlers that open sticker and pack detail from push extras.
 */
package com.bratelio.sticker;

import account.AccountModule;

import ads.manager.AdManager;

import app.analytics2.Analytics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.work.Configuration;

import app.lifecycle.AppLifecycleObserver;
import appstate.AppState;

import base.BaseApplication;

import boot.BootInstaller;

import app.registry.ManagerRegistry;

import app.crop.ActionListener;
import app.crop.ControlListener;
import app.crop.DialogListener;

import channel.ChannelUtils;

import coil.ImageLoader;
import coil.ImageLoaderFactory;
import coil.ComponentRegistry;
import coil.disk.DiskCache;
import coil.decode.GifDecoder;
import coil.decode.ImageDecoderDecoder;
import coil.memory.MemoryCache;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.uc.UcModule;
import com.calrolin.uc.UserCenter;
import com.bratelio.sticker.feature.FontManager;
import com.bratelio.sticker.initializer.FirebaseInitializer;
import com.bratelio.sticker.initializer.LiteCacheInitializer;
import com.bratelio.sticker.initializer.ProcessState;
import com.bratelio.sticker.littleboy.LittleBoyService;
import com.bratelio.sticker.opener.OpenPackDetailParams;
import com.bratelio.sticker.opener.OpenStickerDetailParams;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.utils.BackgroundWorker;
import com.bratelio.sticker.utils.BitmapUtils;
import com.bratelio.sticker.utils.FileUtils;
import com.bratelio.sticker.utils.SafHelper;
import com.bratelio.sticker.utils.UuidUtils;

import app.network.AppConfig;

import content.ContentService;

import core.AppContext;

import app.sticker2.WhatsAppHelper;

import app.pack.share.ShareToFriendDialog;

import app.dialog2.LoadingDialog;

import app.event.EventBus;
import app.event.MsgEvent;

import export.EventDispatcher;
import peltarex.PeltaRexHelper2;

import flags.FeatureFlags;

import app.ui2.BitmapProcessor;
import app.ui2.DismissableDialog;
import app.ui2.TextCallback;
import app.ui2.SizeProvider;
import app.ui2.DialogShower;
import app.ui2.ExportHost;

import image.ImageBinder;

import impl.ContentServiceImpl;
import impl.PushServiceImpl;
import impl.ToolServiceImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function4;

import locale.LocaleConfig;

import log.Logger;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import prefs.PrefsManager;

import app.sticker2.PackBoxHelper;

import app.property2.DeviceProperty;
import app.property2.InstallReferrerProperty;
import app.property2.LanguageProperty;
import app.property2.LoginStateProperty;
import app.property2.VersionProperty;

import links.DeepLinkService;
import links.LinkHandlerRegistry;
import push.PushService;


import router.GalleryRouter;

import services.AnalyticsDelegate;
import app.sticker5.ServiceLocator;
import services.StickerDelegate;

import share.ShareCollectData;
import share.SharePageUiConfig;
import share.ShareToFriendPageData;

import app.share.ShareArea;

import com.bratelio.sticker.helper.StartupTasks;

import app.collection.data.StickerManager;

import process.ChildProcessCrashHandler;


import tasks.DelayedTasks;

import tool.ToolService;

import tracking.EventTracker;

import app.base.ContentOpener;
import app.base.OpenCallback;

import app.property.PropertyBase;
import app.property.PropertyManager;

import notification.CollectionNotificationListener;
import web.WebModule;

/**
 * Implementing Configuration.Provider makes WorkManager take its setup from
 * getWorkManagerConfiguration. Implementing ImageLoaderFactory makes Coil build its app-wide
 * loader from newImageLoader.
 */
public class MainApplication extends BaseApplication implements Configuration.Provider, ImageLoaderFactory {

    static {
        // A static initializer runs once, when the class loads, before attachBaseContext or
        // onCreate on the instance. So the lookups made from those lifecycle methods already find
        // these implementations.
        ServiceLocator.register(PushService.class, new PushServiceImpl());
        ServiceLocator.register(ContentService.class, new ContentServiceImpl());
        ServiceLocator.register(ToolService.class, new ToolServiceImpl());
        // Two different AppConfig types are registered: remoteconfig.AppConfig here and
        // app.network.AppConfig on the next line. The imported AppConfig used elsewhere in this
        // class is the network one.
        ServiceLocator.register(remoteconfig.AppConfig.class, new app.bridge.PackConfigImpl());
        ServiceLocator.register(app.network.AppConfig.class, new app.bridge.NetworkConfigProvider());
        ServiceLocator.register(DeepLinkService.class, new app.bridge.AppNavigator());
    }

    /**
     * Set as RxJava's global error handler by installRxErrorHandler, it decides for each exception
     * type whether to log it, drop it or forward it as a crash-level error.
     */
    public static void rxErrorHandler(Throwable e) {
        // RxJava raises UndeliverableException when an error arrives after the downstream has gone
        // away. Such errors are only logged with their wrapped cause.
        if (e instanceof UndeliverableException) {
            Log.d("App", "setRxJavaErrorHandler UndeliverableException=" + e.getCause());
        } else if (e instanceof IOException) {
            // ignored
        } else if (e instanceof InterruptedException) {
            // ignored
        } else if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
            // NullPointerException and IllegalArgumentException go to the current thread's
            // uncaught handler, so they are treated like any other uncaught error. That handler is
            // the thread's own one or, if none was set, its ThreadGroup; it is null only for a
            // terminated thread.
            Thread.UncaughtExceptionHandler exceptionHandler = Thread.currentThread().getUncaughtExceptionHandler();
            if (exceptionHandler != null) {
                exceptionHandler.uncaughtException(Thread.currentThread(), e);
            }
        } else if (e instanceof IllegalStateException) {
            // IllegalStateException takes the same forwarding route as the branch above.
            Thread.UncaughtExceptionHandler exceptionHandler = Thread.currentThread().getUncaughtExceptionHandler();
            if (exceptionHandler != null) {
                exceptionHandler.uncaughtException(Thread.currentThread(), e);
            }
        } else {
            // IOException and InterruptedException hit the empty branches above and are dropped
            // without a trace. Every remaining type lands here and is only logged at debug level.
            Log.d("App", "setRxJavaErrorHandler unknown exception=" + e);
        }
    }

    /**
     * Hands the deferred setup to a ThreadUtils task instead of calling initServices inline from
     * onCreate.
     */
    private void scheduleDeferredInit() {
        ThreadUtils.execute(this::runDeferredInit);
    }

    /**
     * Runs on a ThreadUtils task in every process. Only the first block is limited to the main
     * process.
     */
    private void initServices() {
        if (ProcessState.isMainProcess(this)) {
            BackgroundWorker.adjustWorkerPerSDK();
            PrefsManager.setInitialized(true);
            // Box preloading is skipped while AppState reports active.
            if (!AppState.Companion.isActive()) {
                PackBoxHelper.preloadBoxes();
            }
            // On Android 11 or later only the main process schedules DelayedTasks. The branch
            // further down covers the older versions: there LittleBoyService is started instead,
            // and in every process.
            if (SafHelper.isAndroid11OrLater()) {
                DelayedTasks.schedule(5000);
            }
        }

        // Unlike the block above, StartupTasks runs in every process.
        StartupTasks.getInstance().run();

        if (!SafHelper.isAndroid11OrLater()) {
            LittleBoyService.start(this, 5000);
        }

        // Registration comes last, so the ManagerRegistry slots are filled only when this deferred
        // task reaches its end. Nothing in onCreate waits for that, and each process registers its
        // own adapters.
        registerHostCallbacks();
    }

    /**
     * In the main process only, removes one key from the ad SDK's private preferences file, and
     * only when its value equals that exact string. A missing key reads as empty and is left
     * alone. Called first in onCreate, so the removal happens before AdManager.createInstance.
     */
    private void clearAppLovinPluginVersion() {
        try {
            if (ProcessState.isMainProcess(this)) {
                SharedPreferences sharedPreferences = getSharedPreferences("com.applovin.sdk.1", Context.MODE_PRIVATE);
                String key = "com.applovin.sdk.gb58.plugin_version";
                if (TextUtils.equals(sharedPreferences.getString(key, ""), "13.1.0.0")) {
                    // commit writes synchronously, so the key is gone before onCreate moves on to
                    // create the ad manager.
                    sharedPreferences.edit().remove(key).commit();
                }
            }
        } catch (Throwable th) {
            // Any failure, including trouble reading the preferences, is logged and swallowed so
            // startup continues.
            Logger.e("MainApp", "err:", th);
        }
    }

    /**
     * 获取当前App第一次安装的时间
     *
     * @return 安装时间（毫秒）
     */
    private long getFirstInstallTime() {
        // Stays 0 if the package lookup fails. initMainProcess then measures the install age from
        // the epoch, diff comes out negative, and the "≥" value is chosen without scheduling an
        // update.
        long firstInstallTime = 0;
        try {
            firstInstallTime = getPackageManager().getPackageInfo(
                    getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return firstInstallTime;
    }

    /**
     * Each setter receives the interface created in its own expression. Callers of a slot get that
     * interface and its behaviour, whatever the slot's name suggests.
     */
    private void registerHostCallbacks() {
        // 下载管理器
        ManagerRegistry.getInstance().setDownloadManager(new DismissableDialog() {
            @Override
            public void hideLoading() {
                // Refresh is posted through ThreadUtils, not run on the caller's stack.
                ThreadUtils.post(LoadingDialog::dismissCurrent);
            }

            @Override
            public void showLoading(Context context) {
                // The context is captured now but used only when the posted task runs.
                ThreadUtils.post(() -> LoadingDialog.showLoadingDialog(context));
            }
        });

        // 会话管理器
        ManagerRegistry.getInstance().setSessionManager(new BitmapProcessor() {
            // Every bitmap operation in this adapter passes its arguments unchanged to the
            // matching BitmapUtils method.
            @Override
            public Bitmap resize(Bitmap src, int width, int height) {
                return BitmapUtils.scale(src, width, height);
            }

            @Override
            public Bitmap crop(Bitmap src, int width, int height) {
                return BitmapUtils.crop(src, width, height);
            }

            @Override
            public void recycle(Bitmap... bitmaps) {
                BitmapUtils.recycle(bitmaps);
            }

            @Override
            public boolean saveToFile(Bitmap bitmap, String destPath) {
                return BitmapUtils.save(bitmap, destPath);
            }

            @Override
            public void compress(Bitmap bitmap, ByteArrayOutputStream baos, float compressQuality) throws IOException {
                BitmapUtils.compress(bitmap, baos, compressQuality);
            }
        });

        // 会话缓存
        ManagerRegistry.getInstance().setSessionCache(new SizeProvider() {
            @Override
            public int getWidth() {
                // Both limits are read from AppConfig on each call, so a config change shows up on
                // the next query instead of being fixed at registration.
                return AppConfig.getInstance().getPrimaryLimit();
            }

            @Override
            public int getHeight() {
                return AppConfig.getInstance().getSecondaryLimit();
            }
        });

        // 同步管理器
        ManagerRegistry.getInstance().setSyncManager(new ExportHost() {
            @Override
            public boolean isEnabled() {
                // Always asks the helper with false as its argument. startExport calls this at
                // launch time, so each export sees the flag's current value.
                return WhatsAppHelper.isWaToDownloadEnabled(false);
            }

            @Override
            public Drawable getIcon(boolean autoSync) {
                // Chooses the open or closed toggle drawable from the flag, loaded through the
                // application's resources rather than any activity's.
                return MainApplication.this.getResources().getDrawable(autoSync ? R.drawable.toggle_open : R.drawable.toggle_close);
            }

            @Override
            public void startExport(FragmentActivity activity, File file, int kind, ActionListener callback) {
                // The export launcher gets the file, the kind and the listener, plus the enabled
                // flag as evaluated at this call.
                PeltaRexHelper2.INSTANCE.launchPeltaRex(activity, file, kind, isEnabled(), callback);
            }

            @Override
            public void handleResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
                // Activity results for exports are routed to the same helper that supplies the
                // enabled flag.
                WhatsAppHelper.onActivityResult(activity, requestCode, resultCode, data);
            }
        });

        // 上传管理器
        ManagerRegistry.getInstance().setUploadManager(new TextCallback() {
            @Override
            public void handleText(String path) {
                // Each received path is handed to FileUtils.process as is.
                FileUtils.process(path);
            }
        });

        // 策略管理器
        ManagerRegistry.getInstance().setPolicyManager(this::showSendDialog);

        // 监控管理器
        ManagerRegistry.getInstance().setMonitorManager(UuidUtils::randomUuidWithoutDashes);

        // 调度器
        ManagerRegistry.getInstance().setScheduler(new DialogShower() {
            @Override
            public boolean canShow() {
                // True only for normal or anonymous login types; any other login type hides the
                // dialog.
                return UserCenter.getInstance().getLoginType() == UserCenter.LoginType.LOGIN_NORMAL
                        || UserCenter.getInstance().getLoginType() == UserCenter.LoginType.LOGIN_ANONYMOUS;
            }

            @Override
            public void showDialog(FragmentManager fragmentManager, String loginScene, ControlListener callback) {
                // Each result is reposted through ThreadUtils rather than delivered inline. A null
                // callback makes every result a no-op.
                UserCenter.showLoginDialog(fragmentManager, 2, loginScene, new OpenCallback() {
                    @Override
                    public void onPortal(String portal) {
                        if (callback != null) {
                            ThreadUtils.post(() -> callback.onTextChanged(portal));
                        }
                    }

                    @Override
                    public void onToggle(boolean open) {
                        if (callback != null) {
                            ThreadUtils.post(() -> callback.onVisibilityChanged(open));
                        }
                    }

                    @Override
                    public void onCount(int count) {
                        if (callback != null) {
                            ThreadUtils.post(() -> callback.onOptionSelected(count));
                        }
                    }
                });
            }
        });

        // 事件处理器
        ManagerRegistry.getInstance().setEventHandler(EventDispatcher.INSTANCE::dispatch);
        // The gallery router is prepared for the path before being opened with the fixed
        // "ngallery" source and null extras.
        ManagerRegistry.getInstance().setObserverManager(new TextCallback() {
            @Override
            public void handleText(String path) {
                GalleryRouter.prepare(path);
                GalleryRouter.open(path, "ngallery", null, null, null);
            }
        });
    }

    /**
     * The single task body ThreadUtils runs; all deferred work is reached through initServices.
     */
    private void runDeferredInit() {
        initServices();
    }

    /**
     * 显示发送弹窗
     */
    private void showSendDialog(FragmentManager fragmentManager, File file, DialogListener progressCallback) {
        // Reached through the policy slot registered above. It builds a send-titled share page
        // over a fresh, empty OnlineSticker and the given file, with share targets from the
        // UCROP_SEND type.
        SharePageUiConfig pageUiConfig = new SharePageUiConfig(getString(R.string.send), false, false, "");
        ShareArea share = new ShareArea();
        OnlineSticker pack = new OnlineSticker();
        ShareToFriendDialog dialog = ShareToFriendDialog.Companion.newInstance(new ShareToFriendPageData(
                pageUiConfig, new ShareCollectData("StickerDetail", "Send"), "ndd1",
                share.getItemsFor(ShareArea.ShareType.UCROP_SEND), pack, file, true, null, null));
        // progressCallback becomes the dismiss listener, so the caller is told when the dialog
        // closes, not about each share.
        dialog.setDismissListener(progressCallback);
        // The tag lets FragmentManager look this dialog up again by name.
        dialog.show(fragmentManager, "sd_send_queue");
    }

    private void setUserLifetimeProperty(final long lifetime) {
        // The lifetime is in hours: passing 24 sets the property to "≥24h".
        FirebaseAnalytics.getInstance(this).setUserProperty("user_lifetime", "≥" + lifetime + "h");
    }

    /**
     * 初始化主进程组件和业务逻辑，仅在主进程中执行。
     */
    private void initMainProcess() {
        // 设置应用语言判断逻辑
        LocaleConfig.setLanguageProvider(context -> AppConfig.getInstance().getLanguage());

        // 在子线程中初始化广告 SDK
        if (FeatureFlags.isAdsEnabled()) {
            // Runs on a new unnamed thread only when the ads flag is on; onCreate does not wait
            // for it.
            new Thread(() -> AdManager.init(AppContext.getContext())).start();
        }

        Logger.d("MainApp", "App Main onCreate");
        // The observer is attached to ProcessLifecycleOwner, so it follows the whole app's
        // foreground and background state rather than one activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver(this));
        CollectionNotificationListener.INSTANCE.start();
        FirebaseAnalytics.getInstance(this).setUserProperty("install_channel", ChannelUtils.getChannel());

        AppContext.init(this);

        // 按安装时长设置 user_lifetime 属性
        long hour = AppConfig.getInstance().getLifetimeHours();
        String minInstallTime;
        long firstInstallTIme = getFirstInstallTime();
        // Time left until the threshold, in milliseconds. Example: hour 24, installed 10 h ago:
        // 86,400,000 − 36,000,000 = 50,400,000 (14 h), so "<24h" is set now and the update follows
        // in 14 h. Installed 30 h ago gives a negative diff and "≥24h" at once.
        long diff = hour * 3600 * 1000 - (System.currentTimeMillis() - firstInstallTIme);
        if (diff < 0) {
            // 安装时长已达到阈值，直接设置属性为 ≥阈值
            minInstallTime = "≥" + hour + "h";
        } else {
            // 安装时长未达到阈值，延迟 diff 时间后更新属性为 ≥阈值
            minInstallTime = "<" + hour + "h";
            // The Handler binds to the calling thread's looper, the main thread during onCreate.
            // The post lives only as long as the process, and each launch recomputes from the
            // install time.
            new Handler().postDelayed(() -> setUserLifetimeProperty(hour), diff);
        }
        // Written on every main-process launch, so the property follows the current install age.
        FirebaseAnalytics.getInstance(this).setUserProperty("user_lifetime", minInstallTime);

        // 将内容语言 Fix/Default 变化同步到 Firebase User Property
        AppConfig.getInstance().setContentLangListener(new AppConfig.ContentLangListener() {
            @Override
            public void onFixContentChange(long newLangIndex, long oldLangIndex) {
                Logger.d("MainApp", "onFixContentChange -> " + newLangIndex);
                // Fixed-language changes go to content_lang_fix and default changes to
                // content_lang_rc. The old index is only received, never reported.
                FirebaseAnalytics.getInstance(MainApplication.this).setUserProperty("content_lang_fix", String.valueOf(newLangIndex));
            }

            @Override
            public void onDefaultContentChange(long newLangIndex, long oldLangIndex) {
                Logger.d("MainApp", "onDefaultContentChange -> " + newLangIndex);
                FirebaseAnalytics.getInstance(MainApplication.this).setUserProperty("content_lang_rc", String.valueOf(newLangIndex));
            }
        });

        // 将本地打点转发至 Analytics
        EventTracker.INSTANCE.setReporter((Function4<String, Map, String, String, Unit>) (event, params, hostPage, pageType) -> {
            // The event name joins three parts: event "click", hostPage "home" and pageType "grid"
            // give "click_home_grid". The params are copied into a new HashMap, whose constructor
            // throws on a null map.
            Analytics.logEvent(event + "_" + hostPage + "_" + pageType, new HashMap<>(params));
            return null;
        });

        // 注册用户属性，其中包括登录状态
        PropertyBase loginStateProperty = LoginStateProperty.INSTANCE;
        // The provider is a lambda, so the login state is read whenever the property is read, not
        // captured at this point.
        loginStateProperty.setValueProvider(() -> UserCenter.getInstance().isLoggedIn());
        PropertyManager.storeAll(
                InstallReferrerProperty.INSTANCE,
                VersionProperty.INSTANCE,
                LanguageProperty.INSTANCE,
                DeviceProperty.INSTANCE,
                loginStateProperty

        );

        WebModule.INSTANCE.preload();

        // 固定为浅色模式
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Only the main process installs the Rx handler here, as the last step of its setup.
        installRxErrorHandler();
    }

    private void initStartupInitializers() {
        // androidx.startup runs each component at most once and returns the existing instance on
        // repeat calls. In non-main processes these two initializers and the child crash handler
        // are the only light startup.
        AppInitializer.getInstance(this).initializeComponent(LiteCacheInitializer.class);
        AppInitializer.getInstance(this).initializeComponent(FirebaseInitializer.class);

        Logger.d("MainApp", "App whatsapp onCreate");
        ChildProcessCrashHandler.installDefault();
    }

    private void installRxErrorHandler() {
        // An existing handler is kept. After lockdown, RxJava rejects setErrorHandler with an
        // exception, so the call is skipped.
        if (RxJavaPlugins.getErrorHandler() != null || RxJavaPlugins.isLockdown()) {
            Log.d("App", "setRxJavaErrorHandler getErrorHandler()!=null||isLockdown()");
        } else {
            RxJavaPlugins.setErrorHandler(e -> rxErrorHandler(e));
        }
    }

    // 图片加载配置
    @Override
    public ImageLoader newImageLoader() {
        ImageLoader.Builder imageLoaderBuilder = new ImageLoader.Builder(this);
        // From API 28 the platform ImageDecoder-based decoder handles animated images; older
        // versions fall back to Coil's GifDecoder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            imageLoaderBuilder.components(new ComponentRegistry()
                    .newBuilder()
                    .add(new ImageDecoderDecoder.Factory())
                    .build()).build();
        } else {
            imageLoaderBuilder.components(new ComponentRegistry()
                    .newBuilder()
                    .add(new GifDecoder.Factory())
                    .build()).build();
        }

        // 内存缓存的最大比例 0.25
        imageLoaderBuilder.memoryCache(new MemoryCache.Builder(this).maxSizePercent(0.25).build());
        // 磁盘缓存的最大比例 0.02
        imageLoaderBuilder.diskCache(new DiskCache.Builder()
                .directory(FilesKt.resolve(getCacheDir(), "image_cache"))
                .maxSizePercent(0.02).build());

        // The memory cache takes a quarter of the memory Coil measures for the app. The disk cache
        // takes a small fraction of disk space and lives in an image_cache folder under the app
        // cache directory.
        return imageLoaderBuilder.build();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached before BootInstaller and FontManager use this
        // application as a Context.
        super.attachBaseContext(base);
        BootInstaller.install(this);
        FontManager.installOnApplicationOnAttachBaseContext(this);
        Log.d("MainApp", "App AttachBaseContext");
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        // Returns the default WorkManager configuration, built fresh on each call.
        return new Configuration.Builder().build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any delegate or ad manager setup, in every process; the method itself limits
        // the work to the main process.
        clearAppLovinPluginVersion();

        // 注入上层能力（各业务模块通过服务定位器访问这些实现）
        Analytics.Companion.init(new AnalyticsDelegate());
        StickerManager.setProxy(new StickerDelegate());
        ImageBinder.init( (iv, url) -> {
            // A null ImageView makes the bind a no-op instead of reaching the loader.
            if (iv == null) return; // no-op safeguard
            com.bratelio.sticker.utils.ImageLoadUtils.loadImage(iv, url);
        }, () -> EventBus.getInstance().post(new MsgEvent(900, "to_setting")));

        // Created in every process; only initMainProcess starts the separate ad init thread, and
        // only when the flag is on.
        AdManager.createInstance();

        Logger.d("MainApp", "onCreate");
        // 仅在主进程中执行全量初始化，子进程只做必要的轻量组件初始化
        if (ProcessState.isMainProcess(this)) {
            initMainProcess();
        } else {
            initStartupInitializers();
        }
        // Queued after the branch in every process, so the deferred services start after full or
        // light startup has been set up.
        scheduleDeferredInit();

        AccountModule.INSTANCE.init();
        UcModule.INSTANCE.init();

        // uc推送处理
        LinkHandlerRegistry.setStickerOpener((context, code, openFrom, content1, showDialog, content2, extra) -> {
            // Detail params exist only when external_source or push_parent_label is non-empty.
            // push_is_anim counts only when stored as an Integer, otherwise -1. Example: extras
            // {external_source:"push", push_is_anim:1} give params("push", null, 1).
            OpenStickerDetailParams params = null;
            if (extra != null) {
                String externalSource = extra.getString("external_source");
                String pushParentLabel = extra.getString("push_parent_label");
                Object pushIsAnimObj = extra.get("push_is_anim");
                int pushIsAnim = -1;
                if (pushIsAnimObj instanceof Integer) {
                    pushIsAnim = (int) pushIsAnimObj;
                }
                if (!TextUtils.isEmpty(externalSource) || !TextUtils.isEmpty(pushParentLabel)) {
                    params = new OpenStickerDetailParams(externalSource, pushParentLabel, pushIsAnim);
                }
            }
            // The slots this handler has no data for receive null or -1; the optional params go
            // last.
            ContentOpener.openStickerDetail(context, code, openFrom, content1, showDialog, content2, null, -1, -1, null, params);
        });
        // Pack links parse the same three extras with the same rules as sticker links.
        LinkHandlerRegistry.setPackOpener((context, ownerKey, openFrom, extra) -> {
            OpenPackDetailParams params = null;
            if (extra != null) {
                String externalSource = extra.getString("external_source");
                String pushParentLabel = extra.getString("push_parent_label");
                Object pushIsAnimObj = extra.get("push_is_anim");
                int pushIsAnim = -1;
                if (pushIsAnimObj instanceof Integer) {
                    pushIsAnim = (int) pushIsAnimObj;
                }
                if (!TextUtils.isEmpty(externalSource) || !TextUtils.isEmpty(pushParentLabel)) {
                    params = new OpenPackDetailParams(externalSource, pushParentLabel, pushIsAnim);
                }
            }
            // params is null when the extras carry neither source nor label.
            ContentOpener.openPack(context, ownerKey, openFrom, params);
        });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // After the framework handling, the trim level is passed to ProcessState.
        ProcessState.handleTrimLevel(level);
    }

}
