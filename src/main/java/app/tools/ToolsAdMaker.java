/*
 * Spaces interstitial ads between tool-page navigations, using a per-placement count of ad-free
 * jumps. showAdOrRun either renders a cached ad and parks the navigation as a pending action, or
 * runs the navigation at once and bumps the count; either way it then tries to preload. The parked
 * navigation runs only when showNextAdIfReady is later called. The enabled flag, threshold and
 * reset value are read from remote config on every check.
 */
package app.tools;

import android.app.Activity;

import app.base.BaseActivity;
import app.base.DeepLinkRouter;
import app.config2.RemoteConfigLoader;
import app.lifecycle.AppLifecycleObserver;
import app.ads2.AdConfig2;
import app.ads2.AdRenderer;
import log.Logger;

import ads.manager.AdManager;
import ads.model.AdWrapper;

import com.bratelio.sticker.utils.ActivityUtils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Tools 插页广告播放方式
 */
public abstract class ToolsAdMaker {

    /**
     * The third argument supplies the reset value and the fourth the threshold. Each lambda
     * re-reads remote config, so changed values apply on the next check.
     */
    public static final ToolsAdPreloader TOOLS_PRELOADER =
            new ToolsAdPreloader(
                    "esci1",
                    () -> RemoteConfigLoader.getInstance()
                            .getToolsMakerAdConfig().isEnabled(),
                    () -> RemoteConfigLoader.getInstance()
                            .getToolsMakerAdConfig().getResetCount(),
                    () -> RemoteConfigLoader.getInstance()
                            .getToolsMakerAdConfig().getShowThreshold()
            );

    //----------------------------- provide for tool pages -----------------------------------
    public static boolean showNextAdIfReady() {
        // True only when a navigation was parked behind a shown ad; that navigation has just run,
        // and a preload is then attempted.
        boolean waitingAction = ToolsAdPreloader.tryShowPending(TOOLS_PRELOADER);
        if (waitingAction) {
            Logger.d("AD.ToolsMaker", "checkAdNext -> TYPE_TOOLS");
            TOOLS_PRELOADER.preload();
        }
        return waitingAction;
    }

    public static void resetToolsAdCount() {
        ToolsAdPreloader.resetCounter(TOOLS_PRELOADER);
    }

    //------------------------ for single placement ----------------------------------------
    public static class ToolsAdPreloader {

        /**
         * Counts navigations since the last ad and is zeroed when an ad renders.
         */
        private final AtomicLong showCount = new AtomicLong(0L);
        /**
         * Navigation parked behind a shown ad; a later show replaces any parked one not yet run.
         */
        private Runnable pendingAction = null;
        private final String placementId;
        private final EnabledCheck enabledCheck;
        private final CountProvider resetValueProvider, thresholdProvider;

        private ToolsAdPreloader(String placementId,
                                EnabledCheck enabledCheck,
                                CountProvider showCountResetValue, CountProvider dataProvider
        ) {
            this.placementId = placementId;
            this.enabledCheck = enabledCheck;
            this.resetValueProvider = showCountResetValue;
            this.thresholdProvider = dataProvider;
        }

        interface EnabledCheck {
            boolean isEnabled();
        }

        interface CountProvider {
            long getCount();
        }

        public void incrementCount() {
            showCount.addAndGet(1);
        }

        public void preload() {
            preloadAd(false);
        }

        static boolean tryShowPending(ToolsAdPreloader obj) {
            return obj.runPendingAction();
        }

        static void resetCounter(ToolsAdPreloader obj) {
            obj.resetCount();
        }

        private boolean runPendingAction() {
            // The count was zeroed when the ad rendered, so it reads 1 after the parked navigation
            // runs. Exceptions from the navigation are swallowed, and the action is cleared either
            // way.
            if (pendingAction != null) {
                // means ad is shown
                try {
                    showCount.addAndGet(1);
                    pendingAction.run();
                } catch (Exception ignored) {
                }
                pendingAction = null;
                return true;
            }
            return false;
        }

        public void showAdOrRun(Runnable jump) {
            final BaseActivity currentPage = DeepLinkRouter.getCurrentPage();
            // Order matters: tryShowAd renders the ad as a side effect, so it is reached only with
            // a live page and the placement enabled.
            if (currentPage != null && enabledCheck.isEnabled() && tryShowAd(currentPage)) {
                // 1. set pending to run with ad show jump
                // 2. reset count
                showCount.set(0L);
                pendingAction = jump;
            } else {
                // No ad was shown, so the navigation happens now and counts toward the threshold.
                jump.run();
                incrementCount();
            }
            // 3. try preload
            preload();
        }

        private boolean tryShowAd(Activity context) {
            Logger.d("AD.ToolsMaker", "tryShowAd");

            if (ActivityUtils.isActivityGone(context)) {
                Logger.d("AD.ToolsMaker", "showAd false -> { activity id dead }");
                return false;
            }

            if (!shouldShow()) {
                Logger.d("AD.ToolsMaker", "showAd false -> { not need show }");
                return false;
            }
            // Only a cached ad is used and nothing is fetched here, which is why preloading runs
            // ahead of the threshold.
            AdWrapper adWrapper = AdManager.getInstance().loadAdFromCache(
                    AdConfig2.getAdInfo(placementId),
                    true);

            if (adWrapper == null) {
                Logger.d("AD.ToolsMaker", "showAd false -> { adWrapper == null }");
                return false;
            }
            Logger.d("AD.ToolsMaker", "showAd true -> { adWrapper render }");
            AdRenderer.render(context, adWrapper, adWrapper.getAdId());
            showCount.set(0L);
            return true;
        }

        // ------------------------ for ad ----------------------------

        private boolean shouldPreload() {
            Logger.d("AD.ToolsMaker", "needPreloadByBegin");
            if (!enabledCheck.isEnabled()) {
                return false;
            }

            long needPreloadCount = thresholdProvider.getCount();
            long count = showCount.get();
            // Preloading starts one jump before an ad is due. With threshold 5, counts of 4 or
            // more preload, and the show check fires at 5.
            boolean needPreloadAd = count > needPreloadCount - 2;
            Logger.d("AD.ToolsMaker", "needPreloadAd " + needPreloadAd + " { " + count + " >= " +
                    needPreloadCount + "-2 }");
            return needPreloadAd;
        }

        private boolean shouldShow() {
            if (!enabledCheck.isEnabled()) {
                return false;
            }

            Logger.d("AD.ToolsMaker", "needShowByBegin");
            // The ad is skipped whenever the lifecycle observer reports the flash activity as
            // shown.
            if (AppLifecycleObserver.isFlashActivityShown()) {
                Logger.d("AD.ToolsMaker", "needShowByBegin false -> { preIsFn }");
                return false;
            }
            long needShowCount = thresholdProvider.getCount();
            long count = showCount.get();
            boolean needShowAd = count >= needShowCount;
            Logger.d("AD.ToolsMaker", "needShowByBegin " + needShowAd + " { " + count + " >= " + needShowCount + " }");
            return needShowAd;
        }

        private void resetCount() {
            // Starting at threshold minus reset value means only that many jumps run before the
            // next ad. With threshold 5 and reset 2 the count becomes 3, two jumps raise it to 5,
            // and the third showAdOrRun shows the ad.
            Logger.d("AD.ToolsMaker", "reset { count -> " + (thresholdProvider.getCount() - resetValueProvider.getCount()) + "; }");
            showCount.set(thresholdProvider.getCount() - resetValueProvider.getCount());
        }

        public void preloadAd(boolean needShow) {
            Logger.d("AD.ToolsMaker", "preloadAd start");
            // needShow forces a preload even when the placement is disabled or the count is low.
            if (needShow || shouldPreload()) {
                Logger.d("AD.ToolsMaker", "preloadingAd...");
                AdManager.getInstance().
                        preloadAds(
                                AdConfig2.getAdInfo(placementId)
                        );
            }
        }

    }

}
