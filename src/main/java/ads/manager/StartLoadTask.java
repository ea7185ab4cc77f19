/*
 * Runs one load request on a worker thread. It applies AdManager's gate, then either joins a load
 * already running for this info as a late listener or claims the info in the loading set. After an
 * optional cache hit it starts a delayed LoadJob for each child and waits on a shared latch up to
 * the max loading time. It then reports the winning ad or a failure and releases the listeners,
 * the loading entry and the cache record.
 */
package ads.manager;

import com.calrolin.common.utils.ThreadUtils;

import ads.model.AdInfo;
import ads.model.AdWrapper;
import ads.reward.RewardedAdGate;

import ads2.AdCallback;
import ads2.AdLoadException;

import core.AppContext;

import log.ElapsedTimer;
import log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class StartLoadTask extends AdManager.AdTask {
    final AdManager manager;
    final AdInfo info;
    final AdCallback callback;
    final boolean preload;
    final boolean stickerChain;
    final boolean packChain;

    StartLoadTask(AdManager manager, AdInfo info, AdCallback callback, boolean preload, boolean stickerChain, boolean packChain) {
        this.manager = manager;
        this.info = info;
        this.callback = callback;
        this.preload = preload;
        this.stickerChain = stickerChain;
        this.packChain = packChain;
    }

    @Override
    public void execute() {
        if (!AdManager.shouldSkipLoad(info)) {
            return;
        }

        // init returns at once if it already ran, so this does not wait for the AdMob callback.
        if (RewardedAdGate.isRewardKey(info.getPid())) {
            if (!AdManager.isSdkReady()) {
                AdManager.init(AppContext.getContext());
            }
        }
        AdManager.getAdStore(manager).setListener(info, callback);
        AdManager.getAdStore(manager).setPreload(info, preload);
        // A second request made while this info is loading is recorded in AdCache as a late join,
        // with its chain flags and callback, and returns without loading.
        if (!AdManager.getLoadingSet(manager).contains(info)) {
            AdManager.getLoadingSet(manager).add(info);
        } else {
            if (AdManager.getAdCache(manager).recordLateJoin(info, stickerChain, packChain, preload, callback)) {
                Logger2.info(AdManager.TAG, "startLoad: record late join listener => [" + info.getPid() + "-" + info.getUnitId() + "]");
            }
            return;
        }
        if (!info.isValid()) {
            AdManager.getLoadingSet(manager).remove(info);
            AdManager.getAdCache(manager).release(info);
            return;
        }
        Logger2.info(AdManager.TAG, "startLoad: ----[" + info.getPid() + "]----  preload=" + preload);
        AdWrapper loadedAd = null;
        int adSeq = -1;
        // Only non-preload requests use the cache. A hit is reported at once, and its weight
        // becomes the bar that a new ad has to beat; with no hit adSeq stays -1.
        if (!preload) {
            if ((loadedAd = manager.loadAdFromCache(info, true)) != null) {
                Logger2.info(AdManager.TAG, "startLoad: hit cache => [" + info.getPid() + "-" + loadedAd.getAdId() + "]");
                AdManager.getAdCache(manager).markLoading(info, stickerChain, packChain, preload);
                AdManager.getAdStore(manager).handleLoaded(info, loadedAd, false, 1L);
                adSeq = loadedAd.getWeight();
            }
        }

        // The latch starts at the child count, and every job shares one tracker, latch, holder and
        // listener list.
        List<AdInfo> list = info.getReversedAdInfos();
        com.bratelio.sticker.utils.ThreadUtils.Latch latch = com.bratelio.sticker.utils.ThreadUtils.newLatch(list.size());
        com.bratelio.sticker.utils.ThreadUtils.ValueHolder holder = new com.bratelio.sticker.utils.ThreadUtils.ValueHolder();
        ElapsedTimer timer = new ElapsedTimer();
        timer.start();
        AdManager.CompletionTracker completionTracker = new AdManager.CompletionTracker(info);
        List listeners = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            final AdInfo ai = list.get(i);
            AdManager.AdLoadListener listener = new LoadListener(this, completionTracker, latch, holder);
            ThreadUtils.runAsyncDelayed(new LoadJob(this, completionTracker, ai, listeners, listener), ai.getDelayTime());
        }

        // Waits only if no child has won yet and the max loading time is positive; with 0 or less
        // the holder is read at once.
        long awaitLong = info.getMaxLoadingTime();
        if (holder.getValue() == null && awaitLong > 0) {
            latch.awaitTimeout(awaitLong);
        }
        long timeUsed = timer.elapsed() / 1000_000;
        AdWrapper finalAd = (AdWrapper) holder.getValue();
        if (finalAd != null) {
            // Example: with a cached weight of 5 and a new ad of weight 3, handleLoaded is skipped
            // and the new ad is only replayed to late joiners. With no hit, adSeq is -1, so a
            // weight-3 ad goes through handleLoaded.
            if (adSeq < finalAd.getWeight()) {
                AdManager.getAdStore(manager).handleLoaded(info, finalAd, false, timeUsed);
            } else {
                Set notifySet = AdManager.getAdCache(manager).takeListeners(info, true);
                if (!notifySet.isEmpty()) {
                    Logger2.info(AdManager.TAG, "startLoad: replay final success => [" + info.getPid() + "-" + info.getUnitId() + "] size=" + notifySet.size());
                }
                for (AdCallback listener : (Set<AdCallback>) notifySet) {
                    AdManager.getAdStore(manager).notifyLoaded(info, finalAd, listener);
                }
            }
        } else {
            // No winner before the wait ended: failure code -3 is reported, and the late-join
            // listeners are taken without being called.
            AdManager.getAdStore(manager).notifyLoadFailed(info, preload, timeUsed, new AdLoadException(-3, "all ad load failed"));
            AdManager.getAdCache(manager).takeListeners(info, false);
        }
        // Runs on both paths; markAllCompleted comes last, so delayed jobs that have not started
        // yet skip their load.
        AdManager.getAdStore(manager).releaseListeners(listeners);
        AdManager.getLoadingSet(manager).remove(info);
        AdManager.getAdCache(manager).release(info);
        AdManager.CompletionTracker.markAllCompleted(completionTracker);
        Logger2.info(AdManager.TAG, "startLoad: ======[" + info.getPid() + "]====== finished=" + (finalAd != null ? "succ" : "failed") + "  timeUsed=" + timeUsed);
    }
}
