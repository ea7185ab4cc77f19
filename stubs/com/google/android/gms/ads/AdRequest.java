// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry serves: ads answer no fill.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    final Bundle customTargeting;

    protected AdRequest(Bundle customTargeting) {
        this.customTargeting = customTargeting;
    }

    public static class Builder {
        private final Bundle customTargeting = new Bundle();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.putString(key, value);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(customTargeting);
        }
    }
}
