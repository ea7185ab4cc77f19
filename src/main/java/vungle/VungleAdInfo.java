package vungle;

import com.vungle.ads.BannerAdSize;

import ads.model.AdInfo;

/**
 * A Vungle unit. The unit id of the ad id is the Vungle placement id.
 */
public class VungleAdInfo extends AdInfo {

    public VungleAdInfo(AdInfo info) {
        super(info);
    }

    public String getPlacementId() {
        return getUnitId();
    }

    /**
     * The app's banner size as Vungle names it; sizes Vungle has no counterpart for get the
     * standard banner.
     */
    public BannerAdSize getAdSize() {
        switch (getBannerSize()) {
            case MEDIUM_BANNER:
                return BannerAdSize.VUNGLE_MREC;
            default:
                return BannerAdSize.BANNER;
        }
    }
}
