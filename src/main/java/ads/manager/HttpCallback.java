package ads.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

import ads.listener.AdListener2;
import ads.model.AdCache;
import ads.model.AdInfo;
import ads.model.AdWrapper;
import ads.util.AdHelper;
import ads2.AdCallback;
import ads2.AdLoadCallback;
import ads2.AdLoadException;
import ads2.AdRewardCallback;
import ads2.AdShowCallback;
import app.ads2.AdConfig2;
import log.Logger2;

/**
 * AdManager's ad store: the loaded ads per unit and the listeners per placement, and the
 * hand-over of load results and ad events to those listeners. Counts per placement feed the
 * stats log.
 */
class HttpCallback {
    private static final String TAG = "AD.AdStore";

    /**
     * Keyed by AdInfo.cacheKey(), so one unit id used by two placements or positions caches apart.
     */
    private final Map<String, AdCache> cache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<AdInfo, Set<AdCallback>> listeners = new ConcurrentHashMap<>();
    private final Map<AdInfo, Boolean> preloads = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, int[]> stats = new ConcurrentHashMap<>();
    private final AtomicInteger stored = new AtomicInteger();

    // stats slots per pid
    private static final int LOADED = 0;
    private static final int FAILED = 1;
    private static final int SHOWN = 2;

    private void count(String pid, int slot) {
        if (pid == null) {
            return;
        }
        stats.compute(pid, (key, c) -> {
            int[] counts = c == null ? new int[3] : c;
            counts[slot]++;
            return counts;
        });
    }

    void setListener(AdInfo info, AdCallback listener) {
        if (info == null || listener == null) {
            return;
        }
        listeners.computeIfAbsent(info, key -> new CopyOnWriteArraySet<>()).add(listener);
    }

    void removeListener(AdCallback listener) {
        if (listener == null) {
            return;
        }
        for (Set<AdCallback> set : listeners.values()) {
            set.remove(listener);
        }
    }

    void releaseListeners(List list) {
        for (Object listener : list) {
            if (listener instanceof AdCallback) {
                removeListener((AdCallback) listener);
            }
        }
    }

    void setPreload(AdInfo info, boolean preload) {
        if (info != null) {
            preloads.put(info, preload);
        }
    }

    void storeAd(AdInfo info, AdWrapper wrapper) {
        if (info == null || wrapper == null) {
            return;
        }
        wrapper.nextLoadCount();
        stored.incrementAndGet();
        AdCache old = cache.put(info.cacheKey(), new AdCache(wrapper, System.currentTimeMillis()));
        if (old != null && old.getAdWrapper() != wrapper) {
            AdHelper.destroyAd(old.getAdWrapper());
        }
    }

    /**
     * For a placement, the valid cached ad of its highest-weight unit; for a unit, its own.
     * Expired entries are dropped on the way.
     */
    AdWrapper getCachedAd(AdInfo info) {
        if (info == null) {
            return null;
        }
        if (info.isParent()) {
            AdWrapper best = null;
            for (AdInfo child : info.getAdInfos()) {
                AdWrapper ad = getCachedAd(child);
                if (ad != null && (best == null || ad.getWeight() > best.getWeight())) {
                    best = ad;
                }
            }
            return best;
        }
        AdCache entry = cache.get(info.cacheKey());
        if (entry == null) {
            return null;
        }
        if (!AdHelper.isAdValid(entry, AdConfig2.getCachePeriodTime())) {
            if (cache.remove(info.cacheKey(), entry)) {
                AdHelper.destroyAd(entry.getAdWrapper());
            }
            return null;
        }
        return entry.getAdWrapper();
    }

    /**
     * Removes the entry of the info; for a placement, the entries of all its units.
     */
    void clearCache(AdInfo info) {
        if (info == null) {
            return;
        }
        if (info.isParent()) {
            for (AdInfo child : info.getAdInfos()) {
                cache.remove(child.cacheKey());
            }
        }
        cache.remove(info.cacheKey());
    }

    private void removeCached(AdWrapper wrapper) {
        for (Map.Entry<String, AdCache> entry : cache.entrySet()) {
            if (entry.getValue().getAdWrapper() == wrapper) {
                cache.remove(entry.getKey());
            }
        }
    }

    private List<AdCallback> listenersOf(AdInfo info) {
        List<AdCallback> result = new ArrayList<>();
        Set<AdCallback> set = listeners.get(info);
        if (set != null) {
            result.addAll(set);
        }
        return result;
    }

    /**
     * Listeners of every placement and unit of the pid the wrapper was loaded for.
     */
    private List<AdListener2> listenersOf(AdWrapper wrapper) {
        List<AdListener2> result = new ArrayList<>();
        String pid = wrapper == null ? null : AdHelper.getKeyBase(wrapper.getPid());
        for (Map.Entry<AdInfo, Set<AdCallback>> entry : listeners.entrySet()) {
            if (pid != null && pid.equals(AdHelper.getKeyBase(entry.getKey().getPid()))) {
                for (AdCallback listener : entry.getValue()) {
                    if (listener instanceof AdListener2 && ((AdListener2) listener).isEnabled()
                            && !result.contains(listener)) {
                        result.add((AdListener2) listener);
                    }
                }
            }
        }
        return result;
    }

    /**
     * A loaded ad of the placement. taken: the caller has taken it from the store itself
     * (AdManager.loadAdFromCache) and shows it, so it only leaves the store. Otherwise the
     * placement's listeners get it, with the preload flag of the request; once a listener has it,
     * it leaves the store so it is shown once, and with no listener (a preload) it stays stored.
     * One-shot callbacks are dropped after their answer.
     */
    void handleLoaded(AdInfo info, AdWrapper wrapper, boolean taken, long timeUsed) {
        if (info == null || wrapper == null) {
            return;
        }
        count(info.getPid(), LOADED);
        Logger2.info(TAG, "loaded [" + info.getPid() + "] taken=" + taken + " time=" + timeUsed);
        if (taken) {
            removeCached(wrapper);
            return;
        }
        boolean delivered = false;
        for (AdCallback listener : listenersOf(info)) {
            if (deliverLoaded(info, wrapper, isPreload(info), listener)) {
                delivered = true;
            }
        }
        if (delivered) {
            removeCached(wrapper);
        }
    }

    /**
     * Replays a loaded ad to one listener that joined while the load ran.
     */
    void notifyLoaded(AdInfo info, AdWrapper wrapper, AdCallback listener) {
        if (deliverLoaded(info, wrapper, isPreload(info), listener)) {
            removeCached(wrapper);
        }
    }

    private boolean isPreload(AdInfo info) {
        Boolean preload = preloads.get(info);
        return preload != null && preload;
    }

    private boolean deliverLoaded(AdInfo info, AdWrapper wrapper, boolean preload, AdCallback listener) {
        if (listener instanceof AdListener2) {
            if (!((AdListener2) listener).isEnabled()) {
                return false;
            }
            ((AdListener2) listener).onAdLoaded(info, wrapper, preload);
            return true;
        }
        boolean delivered = false;
        if (listener instanceof AdRewardCallback) {
            ((AdRewardCallback) listener).onAdRewarded(info, wrapper, preload);
            delivered = true;
        }
        if (listener instanceof AdShowCallback) {
            ((AdShowCallback) listener).onAdFilled(info, wrapper, true);
            delivered = true;
        }
        if (delivered) {
            removeListener(listener);
        }
        return delivered;
    }

    void notifyLoadFailed(AdInfo info, boolean preload, long timeUsed, AdLoadException e) {
        if (info == null) {
            return;
        }
        count(info.getPid(), FAILED);
        Logger2.info(TAG, "load failed [" + info.getPid() + "] time=" + timeUsed + " " + e);
        for (AdCallback listener : listenersOf(info)) {
            if (listener instanceof AdListener2) {
                if (((AdListener2) listener).isEnabled()) {
                    ((AdListener2) listener).onAdLoadFailed(info, preload, e);
                }
                continue;
            }
            if (listener instanceof AdLoadCallback) {
                ((AdLoadCallback) listener).onLoadResult(info, preload, e);
            }
            if (listener instanceof AdShowCallback) {
                ((AdShowCallback) listener).onAdFilled(info, null, false);
            }
            removeListener(listener);
        }
    }

    /**
     * A user click on a loaded ad.
     */
    void notifyImpression(AdWrapper wrapper) {
        if (wrapper == null || !wrapper.markClicked()) {
            return;
        }
        for (AdListener2 listener : listenersOf(wrapper)) {
            listener.onAdClicked(wrapper);
        }
    }

    /**
     * The ad has been put on screen (AdManager.onAdClosed is called by the presenters once the ad
     * is attached or displayed).
     */
    void notifyClosed(AdWrapper wrapper) {
        if (wrapper == null) {
            return;
        }
        count(wrapper.getPid(), SHOWN);
        wrapper.markShown();
        for (AdListener2 listener : listenersOf(wrapper)) {
            listener.onAdShown(wrapper);
        }
    }

    /**
     * Any other event of a loaded ad with its code and extras (1 reward / impression, 2 show
     * failed, 6 closed, 9 interstitial closed); 6 also reaches onAdClosed.
     */
    void notifyFailed(AdWrapper wrapper, int event, Map extras) {
        if (wrapper == null) {
            return;
        }
        for (AdListener2 listener : listenersOf(wrapper)) {
            listener.onAdEvent(wrapper, event, extras);
            if (event == 6) {
                listener.onAdClosed(wrapper);
            }
        }
    }

    String statsSummary() {
        return "ad store: cached=" + cache.size() + " stored=" + stored.get()
                + " placements=" + listeners.size() + " preloads=" + preloads.size();
    }

    String statsDetail() {
        StringBuilder builder = new StringBuilder("ad stats (loaded/failed/shown):");
        for (Map.Entry<String, int[]> entry : stats.entrySet()) {
            int[] c = entry.getValue();
            builder.append(' ').append(entry.getKey()).append('=')
                    .append(c[LOADED]).append('/').append(c[FAILED]).append('/')
                    .append(c[SHOWN]);
        }
        return builder.toString();
    }
}
