/*
 * Decides when to preload and when to show ads as the user changes pages, using one shared counter
 * and two thresholds read from AdConfig2 on every check. Each preload() call counts a page change
 * and warms the ad cache two pages before a threshold is reached. show() then renders a cached ad
 * once a threshold has been met. The rate threshold repeats, because after a rate ad renders the
 * counter returns to zero. The begin threshold fires at most once, and not at all after a rate ad
 * has shown, until reset() clears the counter and both flags.
 */
package app.sticker2;

import android.app.Activity;

import com.bratelio.sticker.utils.ActivityUtils;

import ads.manager.AdManager;
import ads.model.AdWrapper;
import app.ads2.AdConfig2;
import app.ads2.AdRenderer;
import app.lifecycle.AppLifecycleObserver;
import log.Logger2;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PageChangeAds {

    /**
     * The shared instance; both thresholds are read through method references on every check, so
     * config changes take effect without rebuilding it.
     */
    public static final PageChangeAdController controller = new PageChangeAdController(
            "pcbi1",
            "pci1",
            AdConfig2::getPrimaryAdInterval,
            AdConfig2::getSecondaryAdInterval
    );

    public static class PageChangeAdController {
        private final String beginAdId;
        private final String rateAdId;
        private final LongSource beginSource;
        private final LongSource rateSource;

        /**
         * Page changes counted by preload() since the last rate ad or reset; forcePreload can also
         * set it directly.
         */
        private final AtomicInteger counter = new AtomicInteger(0);
        /**
         * Once true, the begin ad can neither preload nor show again until clearState.
         */
        private final AtomicBoolean beginShown = new AtomicBoolean(false);
        /**
         * Set when a rate ad renders; from then on the begin ad is skipped as well, until
         * clearState.
         */
        private final AtomicBoolean rateShown = new AtomicBoolean(false);

        // Supplies a configured page count threshold.
        interface LongSource { long get(); }

        private PageChangeAdController(String beginAdId, String rateAdId, LongSource beginSource, LongSource rateSource) {
            this.beginAdId = beginAdId;
            this.rateAdId = rateAdId;
            this.beginSource = beginSource;
            this.rateSource = rateSource;
        }

        public void preload() {
            Logger2.debug("AD.PageChange", "preloadPageChangeAd");

            // Incremented before the checks so the page being entered counts toward both
            // thresholds.
            counter.incrementAndGet();

            if (needPreloadByRate()) {
                Logger2.debug("AD.PageChange", "preloadPageChangeAd preload rate");

                AdManager.getInstance().preloadAds(AdConfig2.getAdInfo(rateAdId));
            }

            if (needPreloadByBegin()) {
                Logger2.debug("AD.PageChange", "preloadPageChangeAd preload begin");

                AdManager.getInstance().preloadAds(AdConfig2.getAdInfo(beginAdId));
            }
        }

        /**
         * When both thresholds are at least 1, jumps the counter to the rate threshold so the next
         * show() passes needShowByRate; it loads nothing itself, and preloading still goes through
         * preload().
         */
        public void forcePreload() {
            Logger2.debug("AD.PageChange", "forcePreload start");

            long b = beginSource.get();
            long r = rateSource.get();

            if (r < 1 || b < 1) {
                return;
            }

            Logger2.debug("AD.PageChange", "forcePreload set");

            counter.set((int) r);

        }

        public boolean show(Activity activity) {
            Logger2.debug("AD.PageChange", "showPageChangeAd");
            if (ActivityUtils.isActivityGone(activity)) {
                Logger2.debug("AD.PageChange", "showPageChangeAd false -> { activity id dead }");
                return false;
            }
            AdWrapper adWrapper = null;
            boolean showingBegin = false;

            // The rate ad is tried first; the begin ad is used only when no rate ad came back from
            // the cache, and showingBegin records which one is rendered.
            if (needShowByRate()) {
                adWrapper = AdManager.getInstance().loadAdFromCache(AdConfig2.getAdInfo(rateAdId), true);
            }

            if (adWrapper == null && needShowByBegin()) {
                adWrapper = AdManager.getInstance().loadAdFromCache(AdConfig2.getAdInfo(beginAdId), true);
                showingBegin = true;
            }

            if (adWrapper == null) {
                Logger2.debug("AD.PageChange", "showPageChangeAd false -> { adWrapper == null }");
                return false;
            }

            Logger2.debug("AD.PageChange", "showPageChangeAd true -> { adWrapper render }");
            AdRenderer.render(activity, adWrapper, adWrapper.getAdId());

            if (showingBegin) {
                Logger2.debug("AD.PageChange", "set { begin -> true }");

                beginShown.set(true);
            } else {
                Logger2.debug("AD.PageChange", "set { count -> 0; rate -> true }");
                rateShown.set(true);
                // Zeroing the counter makes the next rate ad wait another full interval of page
                // changes.
                counter.set(0);
            }

            return true;
        }

        private boolean needPreloadByRate() {
            Logger2.debug("AD.PageChange", "needPreloadByRate");

            long rate = rateSource.get();

            if (rate < 1) {
                Logger2.debug("AD.PageChange", "needPreloadByRate false -> { rate < 1 }");

                return false;
            }

            int count = counter.get();
            // Preload starts two pages early: with rate 10 it fires from count 8 onward, ahead of
            // the show at 10.
            boolean v = (count >= (rate - 2));

            Logger2.debug("AD.PageChange", "needPreloadByRate " + v + " -> { " + count + " >= " + rate + "-2 }");

            return v;
        }

        private boolean needPreloadByBegin() {
            Logger2.debug("AD.PageChange", "needPreloadByBegin");

            long begin = beginSource.get();

            long rate = rateSource.get();

            boolean beginResult = beginShown.get();
            if (beginResult) {
                Logger2.debug("AD.PageChange", "needPreloadByBegin false -> { begin is showed }");
                return false;
            }
            boolean rateResult = rateShown.get();
            if (rateResult) {
                Logger2.debug("AD.PageChange", "needPreloadByBegin false -> { rate is showed }");
                return false;
            }
            if (begin < 1) {
                Logger2.debug("AD.PageChange", "needPreloadByBegin false -> { begin < 1 }");

                return false;
            }
            // Begin may not exceed a positive rate; with rate 0 or less the begin ad is judged on
            // its own threshold.
            if (begin > rate && rate > 0) {
                Logger2.debug("AD.PageChange", "needPreloadByBegin false -> { begin > rate And rate > 0}");

                return false;
            }
            // Begin is lowered by one before comparing: with begin 4 it becomes 3, so preload
            // fires from count 1.
            begin--;
            int count = counter.get();

            boolean v = (count >= (begin - 2));

            Logger2.debug("AD.PageChange", "needPreloadByBegin " + v + " { " + count + " >= " + begin + "-2 }");

            return v;
        }

        private boolean needShowByRate() {
            Logger2.debug("AD.PageChange", "needShowByRate");

            // No ad is offered while AppLifecycleObserver reports the flash activity as shown.
            if (AppLifecycleObserver.isFlashActivityShown()) {
                Logger2.debug("AD.PageChange", "needShowByRate false -> { preIsFn }");
                return false;
            }

            long rate = rateSource.get();

            if (rate < 1) {
                Logger2.debug("AD.PageChange", "needPreloadByRate false -> { rate < 1 }");

                return false;
            }

            int count = counter.get();
            // Unlike preload, show waits for the full interval: with rate 10 the ad is due at
            // count 10.
            boolean v = (count >= rate);

            Logger2.debug("AD.PageChange", "needPreloadByRate " + v + " -> { " + count + " >= " + rate + " }");

            return v;
        }

        private boolean needShowByBegin() {
            Logger2.debug("AD.PageChange", "needShowByBegin");
            if (AppLifecycleObserver.isFlashActivityShown()) {
                Logger2.debug("AD.PageChange", "needShowByBegin false -> { preIsFn }");
                return false;
            }

            long begin = beginSource.get();

            long rate = rateSource.get();

            boolean beginResult = beginShown.get();

            if (beginResult) {
                Logger2.debug("AD.PageChange", "needShowByBegin false -> { begin is showed }");
                return false;
            }

            boolean rateResult = rateShown.get();

            if (rateResult) {
                Logger2.debug("AD.PageChange", "needShowByBegin false -> { rate is showed }");
                return false;
            }

            if (begin < 1) {
                Logger2.debug("AD.PageChange", "needShowByBegin false -> { begin < 1 }");

                return false;
            }

            if (begin > rate && rate > 0) {
                Logger2.debug("AD.PageChange", "needShowByBegin false -> { begin > rate And rate > 0 }");

                return false;
            }

            // With begin 4 the test becomes count >= 3, two above the preload point of 1 computed
            // in needPreloadByBegin.
            begin--;
            int count = counter.get();

            boolean v = (count >= begin);

            Logger2.debug("AD.PageChange", "needShowByBegin " + v + " { " + count + " >= " + begin + " }");

            return v;
        }

        /**
         * Static bridge that lets the outer reset() reach the private clearState.
         */
        static void resetState(PageChangeAdController controller) {
            controller.clearState();
        }

        private void clearState() {
            Logger2.debug("AD.PageChange", "reset { count -> 0; begin -> false; rate -> false }");

            counter.set(0);
            beginShown.set(false);
            rateShown.set(false);
        }
    }

    /**
     * Clears the shared controller's counter and both flags, so the begin ad can fire again.
     */
    public static void reset() {
        PageChangeAdController.resetState(controller);
    }
}
