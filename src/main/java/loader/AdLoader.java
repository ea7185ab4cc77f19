/*
 * Static hub for ad loading. forInfo maps an AdInfo's provider to that network's singleton loader,
 * and the loaders' report calls come back here to be passed on to every registered
 * AdEventListener. Listeners are kept in one static list shared by all loaders, so a listener
 * registered once hears events from every network.
 */
package loader;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ad.vungle.AdmobLoader;
import ad.vungle.AdxAdLoader;
import ad.vungle.EmptyAdLoader;
import ad.vungle.MaxAdLoader;
import ad.vungle.MintegralAdLoader;
import ad.vungle.PangleAdLoader;
import ad.vungle.VungleAdLoader;
import ads.model.AdInfo;
import ads.model.AdWrapper;
import ads2.AdEventListener;

/**
 * Picks the loader for an ad's network and passes the loaders' ad events on to the registered
 * listeners.
 */
public class AdLoader {
    /**
     * Copy-on-write, so the dispatch loops iterate a snapshot: a listener added during a dispatch
     * does not see that event, and no ConcurrentModificationException arises.
     */
    private static final CopyOnWriteArrayList<AdEventListener> listeners = new CopyOnWriteArrayList<>();

    private AdLoader() {
    }

    public static void register(AdEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The loader of the info's provider; an unknown provider (or no info) gets the empty loader,
     * which always fails.
     */
    public static BaseAdLoader forInfo(AdInfo info) {
        if (info == null) {
            return EmptyAdLoader.getInstance();
        }
        // A null provider throws NullPointerException here, since a switch on an enum dereferences
        // it before any case or default is reached.
        switch (info.getProvider()) {
            case ADMOB:
                return AdmobLoader.getInstance();
            case ADX:
                return AdxAdLoader.getInstance();
            case MAX:
                return MaxAdLoader.getInstance();
            case PANGLE:
                return PangleAdLoader.getInstance();
            case MINTEGRAL:
                return MintegralAdLoader.getInstance();
            case VUNGLE:
                return VungleAdLoader.getInstance();
            default:
                return EmptyAdLoader.getInstance();
        }
    }

    static void dispatchImpression(AdWrapper wrapper) {
        for (AdEventListener listener : listeners) {
            // shouldSkip is asked on every event, so a listener can mute itself without
            // unregistering.
            if (!listener.shouldSkip()) {
                listener.onAdShown(wrapper);
            }
        }
    }

    static void dispatchClick(AdWrapper wrapper) {
        for (AdEventListener listener : listeners) {
            if (!listener.shouldSkip()) {
                listener.onAdClicked(wrapper);
            }
        }
    }

    /**
     * Every event code, rewards and closes included, reaches listeners through onAdFailed.
     */
    static void dispatchEvent(AdWrapper wrapper, int event, Map extras) {
        for (AdEventListener listener : listeners) {
            if (!listener.shouldSkip()) {
                listener.onAdFailed(wrapper, event, extras);
            }
        }
    }
}
