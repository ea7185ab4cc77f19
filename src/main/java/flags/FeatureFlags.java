package flags;

import com.calrolin.uc.UserCenter;

/** App-wide switches read at start. */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /** Ads are set up for everyone but pro users. */
    public static boolean isAdsEnabled() {
        return !UserCenter.getInstance().isProUser();
    }
}
