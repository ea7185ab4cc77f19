package ads.listener;

import java.util.Map;

import ads.model.AdInfo;
import ads.model.AdWrapper;
import ads2.AdLoadException;

/**
 * Listener for a placement registered on AdManager: load outcome of the placement and the events
 * of its ads. Each user overrides the callbacks it needs.
 */
public interface AdListener2 extends AdCallbackHandle {

    /**
     * A disabled listener stays registered but gets no callback.
     */
    default boolean isEnabled() {
        return true;
    }

    /**
     * preload: the load that brought the ad was a preload.
     */
    default void onAdLoaded(AdInfo info, AdWrapper ad, boolean preload) {
    }

    default void onAdLoadFailed(AdInfo info, boolean preload, AdLoadException e) {
    }

    default void onAdShown(AdWrapper ad) {
    }

    default void onAdClosed(AdWrapper ad) {
    }

    default void onAdClicked(AdWrapper ad) {
    }

    /**
     * Codes: 1 reward earned / impression, 2 show failed, 6 closed, 9 interstitial closed.
     */
    default void onAdEvent(AdWrapper ad, int event, Map extras) {
    }
}
