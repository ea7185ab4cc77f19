package ads.mintegral;

import com.mbridge.msdk.out.BannerSize;

import ads.model.AdInfo;

/**
 * A Mintegral unit. Mintegral names a unit by placement id and unit id; the unit part of the ad id
 * holds them as "placementId/unitId" (a single id serves as both).
 */
public class MintegralAdInfo extends AdInfo {
    // Mintegral's banner size types
    private static final int LARGE_TYPE = 1;
    private static final int MEDIUM_TYPE = 2;
    private static final int STANDARD_TYPE = 4;

    public MintegralAdInfo(AdInfo info) {
        super(info);
    }

    public String getPlacementId() {
        String unit = super.getUnitId();
        int slash = unit == null ? -1 : unit.indexOf('/');
        return slash < 0 ? unit : unit.substring(0, slash);
    }

    @Override
    public String getUnitId() {
        String unit = super.getUnitId();
        int slash = unit == null ? -1 : unit.indexOf('/');
        return slash < 0 ? unit : unit.substring(slash + 1);
    }

    public BannerSize getSize() {
        switch (getBannerSize()) {
            case LARGE_BANNER:
                return new BannerSize(LARGE_TYPE, 320, 90);
            case MEDIUM_BANNER:
                return new BannerSize(MEDIUM_TYPE, 300, 250);
            default:
                return new BannerSize(STANDARD_TYPE, 320, 50);
        }
    }
}
