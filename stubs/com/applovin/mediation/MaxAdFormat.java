// Stand-in for the AppLovin MAX SDK (com.applovin), which no registry serves: ads answer no fill.
package com.applovin.mediation;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 320, 50);
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC", 300, 250);

    private final String label;
    private final AppLovinSdkUtils.Size size;

    private MaxAdFormat(String label, int width, int height) {
        this.label = label;
        this.size = new AppLovinSdkUtils.Size(width, height);
    }

    public AppLovinSdkUtils.Size getSize() {
        return size;
    }

    /** Adaptive banners span the screen width, keeping the banner ratio between 50 and 90 dp high. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        int widthDp = Math.round(activity.getResources().getDisplayMetrics().widthPixels / density);
        if (this != BANNER) {
            return size;
        }
        return new AppLovinSdkUtils.Size(widthDp, Math.max(50, Math.min(90, Math.round(widthDp * 50f / 320f))));
    }

    @Override
    public String toString() {
        return label;
    }
}
