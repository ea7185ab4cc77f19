/*
 * Listener for ad shown, clicked and failed events; shouldSkip returns false unless an implementer
 * overrides it.
 */
package ads2;

import ads.model.AdWrapper;

import java.util.Map;

public interface AdEventListener extends AdBaseCallback {
    /**
     * 是否可跳过这一步
     */
    default boolean shouldSkip() {
        return false;
    }

    void onAdShown(AdWrapper unit);

    void onAdClicked(AdWrapper unit);

    void onAdFailed(AdWrapper unit, int code, Map extras);
}
