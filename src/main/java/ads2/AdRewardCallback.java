package ads2;

import ads.model.AdInfo;
import ads.model.AdWrapper;

public interface AdRewardCallback extends AdCallback {

    /**
     * preload tells whether the load that brought the ad was a preload.
     */
    void onAdRewarded(AdInfo placement, AdWrapper ad, boolean preload);
}
