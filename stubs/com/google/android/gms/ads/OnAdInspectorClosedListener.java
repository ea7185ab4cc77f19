// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry serves: ads answer no fill.
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
