package ads.manager;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import ads.model.AdInfo;
import ads2.AdCallback;

/**
 * The requests that arrive while a load of the same placement runs. They are not loaded again:
 * StartLoadTask hands them the final result of the running load.
 */
class AdCache {
    private final ConcurrentHashMap<AdInfo, Set<AdCallback>> lateJoins = new ConcurrentHashMap<>();

    private Set<AdCallback> entry(AdInfo info) {
        return lateJoins.computeIfAbsent(info, key -> new CopyOnWriteArraySet<>());
    }

    /**
     * Records a request that joined a running load; false when it brought no callback to answer.
     */
    boolean recordLateJoin(AdInfo info, boolean stickerChain, boolean packChain, boolean preload, AdCallback callback) {
        if (info == null || callback == null) {
            return false;
        }
        entry(info).add(callback);
        return true;
    }

    /**
     * The running load has already answered its requester from the store; it goes on for the
     * requests that join it.
     */
    void markLoading(AdInfo info, boolean stickerChain, boolean packChain, boolean preload) {
        if (info != null) {
            entry(info);
        }
    }

    /**
     * The joined requests, handed over once.
     */
    Set takeListeners(AdInfo info, boolean success) {
        Set<AdCallback> set = info == null ? null : lateJoins.remove(info);
        return set == null ? Collections.emptySet() : set;
    }

    void release(AdInfo info) {
        if (info != null) {
            lateJoins.remove(info);
        }
    }
}
