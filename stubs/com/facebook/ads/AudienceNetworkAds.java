// Stand-in for Facebook Audience Network (com.facebook.ads), which no registry serves: it serves no ads.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        Log.i("AudienceNetwork", "initialize (stand-in SDK)");
    }
}
