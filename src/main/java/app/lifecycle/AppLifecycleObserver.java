/*
 * Decides when to launch FlashActivity with an app-open ad after the app returns to the
 * foreground, and runs foreground and background housekeeping. Activity callbacks track two kinds
 * of state. One is a Boolean in AppContext under POST_IS_FN_ACTIVITY saying whether the latest
 * created or stopped activity is an AdActivity or FlashActivity. The other is adActivityShown, set
 * when a full-screen ad SDK activity resumes or stops and cleared when one is destroyed. As a
 * Lifecycle observer, onCreate subscribes to MsgEvent to arm openAdPending, onStop records
 * pauseTime, and onStart shows the ad only if every check passes.
 */
package app.lifecycle;

import app.base.ContentOpener;
import app.base.DeepLinkRouter;

import app.sticker.UserPushStateManager;

import app.event.EventBus;
import app.event.MsgEvent;
import app.event.NoOpSubscriber;

import app.sticker2.PageChangeAds;
import app.sticker2.WaFolderHelper;

import app.ads2.AdConfig2;
import app.ads2.InterstitialAdState;

import ads.manager.AdManager;
import ads.manager.AdPlacement;

import ads.model.AdInfo;
import ads.model.AdWrapper;

import app.push.PushRecallHelper;

import app.session.SessionManager;

import app.target.ItemReporter;

import app.tools.ToolsAdMaker;

import analytics.Stats;

import log.Logger2;

import notification.NotificationHelperKt;

import tenor.UserApi;

import core.AppContext;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.bytedance.sdk.openadsdk.activity.single.TTAppOpenAdActivity;
import com.bytedance.sdk.openadsdk.activity.single.TTFullScreenVideoActivity;
import com.bytedance.sdk.openadsdk.activity.single.TTRewardExpressVideoActivity;
import com.facebook.ads.AudienceNetworkActivity;
import com.fyber.inneractive.sdk.activities.InneractiveBaseActivity;
import com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore;
import com.google.android.gms.ads.AdActivity;
import com.inmobi.ads.rendering.InMobiAdActivity;
import com.mbridge.msdk.activity.MBCommonActivity;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;
import com.vungle.ads.internal.ui.VungleActivity;
import com.bratelio.serverAnalysis.ItemConfig;
import com.bratelio.sticker.moudle.flash.FlashActivity;
import com.bratelio.sticker.utils.ImageLoadUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * App前后台监听
 */
public class AppLifecycleObserver implements LifecycleObserver,
        Application.ActivityLifecycleCallbacks {

    /**
     * AppContext key for the Boolean that isFlashActivityShown reads. onActivityCreated and
     * onActivityStopped overwrite it, and onStart sets it to true just before launching
     * FlashActivity.
     */
    private static final String POST_IS_FN_ACTIVITY = "PRE_IS_FN_ACTIVITY";

    /**
     * Wall-clock milliseconds taken in onStop. Its initial 0 makes the first onStart compute the
     * full current time as the background gap, so the interval check cannot block a cold start.
     */
    private long pauseTime = 0L;

    /**
     * Application context used to start FlashActivity, report stats and post notifications, since
     * no Activity is available in the process-level callbacks.
     */
    private final Application application;

    /**
     * Holds the MsgEvent subscription. initRxSubscriptions replaces it and disposeRxSubscription
     * sets it back to null.
     */
    private io.reactivex.disposables.CompositeDisposable disposable;

    // 收到 900/901 消息事件时设置，下次 onStart 时跳过开屏广告并清除
    private AtomicBoolean openAdPending = new AtomicBoolean(false);
    // 标志广告 Activity 正在展示，防止 OpenAd 与 Interstitial 同时弹出
    private AtomicBoolean adActivityShown = new AtomicBoolean(false);

    public AppLifecycleObserver(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Runs on each resume of a non-ad, non-Flash activity. On the first upload with a changed
     * state it only logs. In every other case it calls UserApi.registUser(true) only when the
     * state changed.
     */
    private void uploadUserPushState() {
        boolean hasPushStateChanged = UserPushStateManager.hasPushStateChanged();
        if (UserPushStateManager.isFirstUpload() && hasPushStateChanged) {
            // first time enter app
            Logger2.info("UserPushState", "user first resume");
        } else {
            Logger2.info("UserPushState", "needUpload = " + hasPushStateChanged);
            if (hasPushStateChanged) {
                UserApi.registUser(true);
            }
        }
    }

    /**
     * Returns true for instances of the twelve ad SDK activity classes listed. FlashActivity is
     * not among them, so callers test for it separately.
     */
    private boolean isAdActivity(Activity activity) {
        return activity instanceof AdActivity
                || activity instanceof TTAppOpenAdActivity
                || activity instanceof TTFullScreenVideoActivity
                || activity instanceof TTRewardExpressVideoActivity
                || activity instanceof AudienceNetworkActivity
                || activity instanceof AppLovinFullscreenActivity
                || activity instanceof MBRewardVideoActivity
                || activity instanceof MBCommonActivity
                || activity instanceof VungleActivity
                || activity instanceof InneractiveBaseActivity
                || activity instanceof InneractiveRichMediaVideoPlayerActivityCore
                || activity instanceof InMobiAdActivity;
    }

    /**
     * Called from onActivityStopped for every activity. Only ad activities get past the first
     * check.
     */
    private void handleAdActivityStopped(Activity activity) {
        // 广告 Activity 停止时记录标志
        if (isAdActivity(activity)) {
            // isFinishing separates an ad that is closing from one that is only covered. Clearing
            // the interstitial flag here stops onActivityResumed from reopening the last intent a
            // second time.
            if (activity.isFinishing() && InterstitialAdState.isInterstitialShowing()) {
                ContentOpener.resumeLastIntent(application);
                // 清除全屏广告状态，防止重复触发
                InterstitialAdState.setInterstitialShowing(false);
            }
            // Setting the flag on stop as well as on resume keeps it true until
            // onActivityDestroyed, so an onStart arriving in between does not show an open ad.
            adActivityShown.set(true);
        }
    }

    /**
     * Returns false when the key is absent or holds a non-Boolean. Otherwise it returns the stored
     * value.
     */
    public static boolean isFlashActivityShown() {
        Object object = AppContext.get(POST_IS_FN_ACTIVITY);
        if (object instanceof Boolean) {
            return (boolean) object;
        } else {
            return false;
        }
    }

    /**
     * Empty hook that onActivityResumed calls for non-ad, non-Flash activities.
     */
    private void onActivityForeground(Activity activity) {
    }

    // ==========================================
    // Rx events
    // ==========================================

    private void initRxSubscriptions() {
        // Dropping any earlier composite first keeps a repeated onCreate from stacking a second
        // MsgEvent subscription.
        disposeRxSubscription();
        disposable = new io.reactivex.disposables.CompositeDisposable();

        // The subscriber adds its Disposable to the current composite in onSubscribe, so
        // disposeRxSubscription later cancels it.
        EventBus.getInstance().observe(MsgEvent.class).subscribe(new NoOpSubscriber() {

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                disposable.add(d);
            }

            @Override
            public void onNext(Object o) {
                // The cast throws ClassCastException if the stream ever emits something other than
                // a MsgEvent.
                handleMsgEvent((MsgEvent) o);
            }

            public void handleMsgEvent(MsgEvent msgEvent) {
                // 处理接收到的事件
                Logger2.info("AppLifecycle", "onNext: code=" + msgEvent.getCode() + "; msg=" + msgEvent.getMessage());
                // Several 900/901 events before the next start collapse into one skip, because
                // onStart reads and clears the flag in a single getAndSet.
                if (msgEvent.getCode() == 900
                        || msgEvent.getCode() == 901) {
                    openAdPending.set(true);
                }
            }

        });
    }

    /**
     * Does nothing when there is no composite. Otherwise it clears and disposes it unless it is
     * already disposed, then nulls the field so a repeat call returns early.
     */
    private void disposeRxSubscription() {
        if (disposable == null) {
            return;
        }
        if (!disposable.isDisposed()) {
            disposable.clear();
            disposable.dispose();
        }
        disposable = null;
    }

    //
    // ActivityLifecycleCallbacks
    //

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger2.info("AppLifecycle", "onActivityCreated: " + activity);

        // Only Google's AdActivity and FlashActivity count here. The other ad SDK activities in
        // isAdActivity record false.
        if (activity instanceof AdActivity || activity instanceof FlashActivity) {
            AppContext.put(POST_IS_FN_ACTIVITY, true);
        } else {
            AppContext.put(POST_IS_FN_ACTIVITY, false);
        }

        // FlashActivity skips both the fragment hook and AdManager.init.
        if (activity instanceof FlashActivity) return;

        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity =
                    (FragmentActivity) activity;
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            onFragmentManagerReady(fragmentManager);
        }

        // Every other created activity, ad activities included, calls AdManager.init with the app
        // context.
        AdManager.init(AppContext.getContext());
    }

    /**
     * Empty hook that receives the support FragmentManager of each created FragmentActivity.
     */
    private void onFragmentManagerReady(FragmentManager fragmentManager) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pairs with the enable in onActivityResumed, so DeepLinkRouter is enabled only between a
        // resume and the next pause. During a switch from activity A to activity B it is briefly
        // off.
        DeepLinkRouter.setEnabled(false);
        Logger2.info("AppLifecycle", "onActivityPaused: " + activity);
    }


    @Override
    public void onActivityResumed(Activity activity) {
        Logger2.info("AppLifecycle", "onActivityResumed: " + activity);
        DeepLinkRouter.setEnabled(true);

        // 广告 Activity 出现时，标记 adActivityShown=true
        if (isAdActivity(activity)) {
            // This is the flag's first setter. onActivityDestroyed is the only place that clears
            // it.
            adActivityShown.set(true);
        }

        if (activity instanceof FlashActivity) return;
        // 广告界面不做后续处理
        if (isAdActivity(activity)) return;

        // The first non-ad, non-Flash resume after an interstitial reopens the saved intent and
        // clears the flag. Without an interstitial it shows a tools ad instead, if one is ready.
        if (InterstitialAdState.isInterstitialShowing()) {
            ContentOpener.resumeLastIntent(activity);
            // 清除全屏广告状态
            InterstitialAdState.setInterstitialShowing(false);
        } else {
            ToolsAdMaker.showNextAdIfReady();
        }
        onActivityForeground(activity);
        uploadUserPushState();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger2.info("AppLifecycle", "onActivityStopped: " + activity);

        // Same update as in onActivityCreated, so the stored Boolean follows the most recently
        // created or stopped activity. For example, backgrounding from a normal activity stores
        // false.
        if (activity instanceof AdActivity || activity instanceof FlashActivity) {
            AppContext.put(POST_IS_FN_ACTIVITY, true);
        } else {
            AppContext.put(POST_IS_FN_ACTIVITY, false);
        }

        // Handles the ad-activity case after the shared flag has been written.
        handleAdActivityStopped(activity);
    }


    @Override
    public void onActivityStarted(Activity activity) {
        Logger2.info("AppLifecycle", "onActivityStarted: " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // 广告 Activity 销毁时，重置 flag
        if (isAdActivity(activity)) {
            // Cleared on destroy, which ends the window that began at resume or stop.
            adActivityShown.set(false);
        }
    }

    //
    // LifecycleObserver
    //

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        // On process creation the page-change ad state and the tools ad count start from zero, and
        // then the MsgEvent subscription is made.
        PageChangeAds.reset();
        ToolsAdMaker.resetToolsAdCount();
        initRxSubscriptions();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Logger2.info("AppLifecycle", "onDestroy...");
        // Cancels the MsgEvent subscription made in onCreate.
        disposeRxSubscription();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Session refresh and auth reporting run on every foreground start, before any of the
        // open-ad checks.
        SessionManager.refreshSessionIfExpired();

        WaFolderHelper.reportAuthUser();
        // 开屏广告打开过时，上报返回事件
        if (AppContext.get("open_ad_opened") != null) {
            // Removing the key right after tracking reports AD_OpenAd_Return once per recorded
            // open.
            Stats.trackEvent(application, "AD_OpenAd_Return");
            AppContext.remove("open_ad_opened");
        }

        // Worked example: stop at 1,000,000 ms and start at 1,045,000 ms gives 45,000. The value
        // is compared directly with getOpenAdInterval, so an interval of 30,000 lets the ad
        // through and 60,000 blocks it.
        long needShowAdTime = System.currentTimeMillis() - pauseTime;
        Logger2.info("AppLifecycle", "onStart: is add init finished => " + AdManager.isSdkReady() + "; pauseTime=" + needShowAdTime);
        // 广告 Activity 展示中、收到跳过事件、SDK 未就绪或后台时间不足时不展示开屏广告
        if (adActivityShown.get() || openAdPending.getAndSet(false) || !AdManager.isSdkReady() || needShowAdTime < AdConfig2.getOpenAdInterval()) {
            return;
        }
        Logger2.info("AppLifecycle", "onStart: check And Show AppOpenAd");
        // Looks up the open-ad placement config and checks the cache for a ready ad.
        AdInfo adInfo = AdConfig2.getAdInfo(AdPlacement.openAd());
        AdWrapper adWrapper = AdManager.getInstance().loadAdFromCache(adInfo, false);
        // hit_cache is reported on every trigger, so the stats show both cache hits and misses.
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("hit_cache", String.valueOf(adWrapper != null));
        Stats.trackEventWithParams(application, "AD_OpenAd_Trigger", params);
        if (adWrapper == null) {
            Logger2.info("AppLifecycle", "onStart: OpenAd not found");
            // 无可用广告，触发预加载以备下次使用
            AdManager.getInstance().preloadAds(adInfo);
            return;
        }
        try {
            // Set before the launch so isFlashActivityShown reports true even before
            // FlashActivity's own onActivityCreated runs.
            AppContext.put(POST_IS_FN_ACTIVITY, true);
            Logger2.info("AppLifecycle", "onStart: OpenAd found, showing...");
            final Intent intent = new Intent(this.application, FlashActivity.class);
            intent.putExtra("portal", "OpenAd");
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // Application context rather than from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            androidx.core.content.ContextCompat.startActivity(this.application, intent, null);
        } catch (Throwable e) {
            // Any failure to launch is logged and swallowed, so the lifecycle callback does not
            // throw.
            Logger2.error("AppLifecycle", "onStart: ", e);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // Runs when the app goes to the background. The time recorded here is what onStart
        // subtracts on the next foreground.
        Logger2.info("AppLifecycle", "onStop...");

        // 应用进入后台时记录时间
        pauseTime = System.currentTimeMillis();

        // 应用退到后台时清理图片缓存
        ImageLoadUtils.clearCacheAsync();

        Logger2.info("AppLifecycle", "showContentFallbackNoti: " + NotificationHelperKt.hasPendingContent());
        Logger2.info("AppLifecycle", "showContentFallbackNoti: " + AppContext.get("last_content_key"));
        // Exactly one of the two runs: a fallback notification when content is pending, otherwise
        // a scheduled push recall.
        if (NotificationHelperKt.hasPendingContent()) {
            NotificationHelperKt.showContentFallbackNotification(application.getApplicationContext());
        } else {
            PushRecallHelper.INSTANCE.scheduleRecall();
        }

        // 应用退到后台时延迟上报
        ItemReporter.postFlush(ItemConfig.load().getToBackgroundApiSendDelayTime());

        // Marked after the background work, so a later refreshSessionIfExpired in onStart can
        // measure from this point.
        SessionManager.markActive();

    }

}
