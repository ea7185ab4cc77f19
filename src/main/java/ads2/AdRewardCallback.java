package ads2;

import ads.model.AdInfo;
import ads.model.AdWrapper;

public interface AdRewardCallback extends AdCallback {

    /**
     * completed tells whether the rewarded ad ran to its end.
     */
    void onAdRewarded(AdInfo placement, AdWrapper ad, boolean completed);
}
