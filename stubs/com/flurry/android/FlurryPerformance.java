// Stand-in for the Flurry SDK (com.flurry.android:analytics), which no registry serves: it logs to android.util.Log.
package com.flurry.android;

public final class FlurryPerformance {
    public static final int ALL = 3;

    private FlurryPerformance() {
    }
}
