// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry serves: ads answer no fill.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

public final class AdManagerAdRequest extends AdRequest {
    AdManagerAdRequest(Bundle customTargeting) {
        super(customTargeting);
    }

    public static final class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(new Bundle());
        }
    }
}
