/*
 * Watches every activity and the app-wide lifecycle to decide when to show an app-open ad and a
 * pending popup. Activity callbacks write whether the last created or stopped activity was a
 * Google AdActivity or FlashActivity under the "PRE_IS_FN_ACTIVITY" context key, and they track
 * whether a full-screen ad activity is on screen. On the app-wide ON_START, onStart checks three
 * things: adActivityShowing, the one-shot skipOpenAd flag (set by event-bus codes 900 or 901), and
 * the time since the last ON_STOP. When all allow it and an ad is cached, onStart launches
 * FlashActivity with portal "OpenAd"; when no ad is cached, it preloads one. The bus subscription
 * is made in the ON_CREATE handler, so events sent before it can't set skipOpenAd.
 */
package com.bratelio.sticker;

import hooks.StopHook;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import admodel.AdInfo;
import admodel.AdPlacement;

import bus.AppEvent;
import bus.EventObserver;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.bytedance.sdk.openadsdk.activity.TTAppOpenAdActivity;
import com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity;
import com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity;
import com.facebook.ads.AudienceNetworkActivity;
import com.google.android.gms.ads.AdActivity;
import com.mbridge.msdk.activity.MBCommonActivity;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;
import com.vungle.warren.ui.VungleActivity;
import com.bratelio.sticker.moudle.flash.FlashActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import log.Logger;

import ads.PendingPopupFlag;

import disposal.DisposableGroup;

import session.AppSession;

import base.ForegroundState;

/**
 * Combines two hooks: the annotated methods respond to app-wide lifecycle events, while the
 * per-activity callbacks are registered by the constructor.
 */
public class AppLifecycleObserver implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private final Application application;
    private DisposableGroup eventDisposable;
    /**
     * Starts at 0, so on the first start pauseTime equals the current epoch time, which exceeds
     * any sane interval, and the interval check passes.
     */
    private long lastStopTime = 0;
    /**
     * Read with getAndSet(false), so one bus event suppresses at most one open-ad check.
     */
    private AtomicBoolean skipOpenAd = new AtomicBoolean(false);
    /**
     * Set when an ad activity resumes or stops, and cleared only when it is destroyed.
     */
    private AtomicBoolean adActivityShowing = new AtomicBoolean(false);

    public AppLifecycleObserver(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        Logger.d("AppLifecycle", "onActivityCreated: " + activity);
        // Read back through isFnActivityShowing; the value written by whichever create or stop
        // callback ran last wins.
        if (activity instanceof AdActivity || activity instanceof FlashActivity) {
            core.AppContext.put("PRE_IS_FN_ACTIVITY", true);
        } else {
            core.AppContext.put("PRE_IS_FN_ACTIVITY", false);
        }
        // FlashActivity skips the call below, but the ad manager init runs again for each creation
        // of any other activity.
        if (activity instanceof FlashActivity) {
            return;
        }
        admanager.AdManager.init(core.AppContext.getAppContext());
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Goes false again on every pause, so it is false between one activity's pause and the
        // next one's resume.
        ForegroundState.setForeground(true);
        if (isAdActivity(activity)) {
            adActivityShowing.set(true);
        }
        // Only ordinary activities consume the pending popup; it is shown over this activity and
        // the flag is cleared, so it appears once, otherwise the session resume runs instead.
        if (!(activity instanceof FlashActivity) && !isAdActivity(activity)) {
            if (PendingPopupFlag.isSet()) {
                base.PopupLauncher.show(activity);
                PendingPopupFlag.set(false);
            } else {
                AppSession.onResume();
            }
            onOtherActivityResumed(activity);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        Logger.d("AppLifecycle", "onActivityStarted: " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        Logger.d("AppLifecycle", "onActivityStopped: " + activity);
        if (activity instanceof AdActivity || activity instanceof FlashActivity) {
            core.AppContext.put("PRE_IS_FN_ACTIVITY", true);
        } else {
            core.AppContext.put("PRE_IS_FN_ACTIVITY", false);
        }
        // Lets a finishing ad activity show the pending popup before any ordinary activity
        // resumes.
        handleAdActivityStopped(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        ForegroundState.setForeground(false);
        Logger.d("AppLifecycle", "onActivityPaused: " + activity);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (isAdActivity(activity)) {
            adActivityShowing.set(false);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        Logger.d("AppLifecycle", "onStop...");

        // Stored for onStart, which measures how long the app was in the background.
        lastStopTime = System.currentTimeMillis();
        StopHook.onAppStopped();

        Logger.d("AppLifecycle", "showContentFallbackNoti: " + noti.ContentFallbackNoti.shouldShow());
        Logger.d("AppLifecycle", "showContentFallbackNoti: " + core.AppContext.get("last_content_key"));
        // Exactly one of the two runs: the fallback notification when it should show, otherwise
        // the push scheduler's background handling.
        if (!noti.ContentFallbackNoti.shouldShow()) {
            push.PushScheduler.INSTANCE.onAppBackground();
        } else {
            noti.ContentFallbackNoti.show(application.getApplicationContext());
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // The marker is removed after logging, so each return from an open ad is logged once.
        Object flag = core.AppContext.get("open_ad_opened");
        if (flag != null) {
            analytics.EventLogger.logEvent(application, "AD_OpenAd_Return");
            core.AppContext.remove("open_ad_opened");
        }

        // Example: stop at 1,000,000 ms and start at 1,020,000 ms gives 20,000; with a 30,000 ms
        // interval onStart returns without showing.
        long pauseTime = System.currentTimeMillis() - lastStopTime;
        Logger.d("AppLifecycle", "onStart: is add init finished => " + admanager.AdManager.isInitFinished() + "; pauseTime=" + pauseTime);

        // Because of short-circuiting, skipOpenAd is consumed only when no ad activity is showing;
        // otherwise it stays set for the next start.
        if (!adActivityShowing.get() && !skipOpenAd.getAndSet(false)) {
            // Until ad init finishes nothing happens, not even a preload.
            if (admanager.AdManager.isInitFinished()) {
                long lastInterval = ads.AdConfig.getOpenAdInterval();
                if (pauseTime < lastInterval) {
                    return;
                }
                Logger.d("AppLifecycle", "onStart: check And Show AppOpenAd");
                AdPlacement adKey = ads.AdConfig.getPlacement(admanager.OpenAdSlot.getPlacementId());
                AdInfo adInfo = admanager.AdManager.getInstance().getCachedAd(adKey, false);
                HashMap<String, String> args = new LinkedHashMap<>();
                // Records "true" or "false" depending on whether a cached ad was found.
                args.put("hit_cache", String.valueOf((adInfo != null)));
                analytics.EventLogger.logEventWithParams(application, "AD_OpenAd_Trigger", args);
                if (adInfo != null) {
                    try {
                        // Set before launching so isFnActivityShowing reports true even before
                        // FlashActivity is created.
                        core.AppContext.put("PRE_IS_FN_ACTIVITY", true);
                        Logger.d("AppLifecycle", "onStart: OpenAd found, showing...");
                        Intent intent = new Intent(application, FlashActivity.class);
                        intent.putExtra("portal", "OpenAd");
                        // Required because the activity is started from the application context,
                        // which has no task of its own.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ContextCompat.startActivity(application, intent, null);
                    } catch (Throwable e) {
                        Logger.e("AppLifecycle", "onStart: ", e);
                    }
                } else {
                    Logger.d("AppLifecycle", "onStart: OpenAd not found");
                    // A cache miss triggers a preload so that a later start can find the ad.
                    admanager.AdManager.getInstance().preload(adKey);
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        AppSession.init();
        subscribeEvents();
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Logger.d("AppLifecycle", "onDestroy...");
        disposeSubscription();
    }

    private void subscribeEvents() {
        // Drops any earlier group so a repeated ON_CREATE doesn't stack subscriptions.
        disposeSubscription();
        eventDisposable = new DisposableGroup();

        bus.AppEventBus.getInstance().observe(AppEvent.class).subscribe(new EventObserver<AppEvent>() {
            @Override
            public void onNext(AppEvent event) {
                Logger.d("AppLifecycle", "onNext: code=" + event.getCode() + "; msg=" + event.getMsg());
                if (event.getCode() == 900 || event.getCode() == 901) {
                    skipOpenAd.set(true);
                }
            }

            @Override
            public void onSubscribe(disposal.DisposableHandle d) {
                // Keeps the handle so disposeSubscription can cancel this subscription.
                eventDisposable.add(d);
            }
        });
    }

    /**
     * Safe to call repeatedly; the field is nulled so the next subscribe starts a fresh group.
     */
    private void disposeSubscription() {
        if (eventDisposable == null) {
            return;
        }
        if (!eventDisposable.isDisposed()) {
            eventDisposable.clear();
            eventDisposable.dispose();
        }
        eventDisposable = null;
    }

    /**
     * FlashActivity is not in this list, so it never touches adActivityShowing.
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
                || activity instanceof VungleActivity;
    }

    /**
     * Runs for each ordinary resume after the popup or session step.
     */
    private void onOtherActivityResumed(Activity activity) {

    }

    private void handleAdActivityStopped(Activity activity) {
        if (isAdActivity(activity)) {
            // Only a finishing ad activity with a pending popup shows it, using the application
            // context.
            if (activity.isFinishing() && PendingPopupFlag.isSet()) {
                base.PopupLauncher.show(application);
                PendingPopupFlag.set(false);
            }
            // Any stopped ad activity keeps the flag set until onActivityDestroyed clears it.
            adActivityShowing.set(true);
        }
    }

    /**
     * Returns false when the key is missing or holds a value that isn't a Boolean.
     */
    public static boolean isFnActivityShowing() {
        Object res = core.AppContext.get("PRE_IS_FN_ACTIVITY");
        if (res instanceof Boolean) {
            return (boolean) res;
        }
        return false;
    }
}
