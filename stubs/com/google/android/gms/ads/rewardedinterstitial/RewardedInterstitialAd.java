// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry serves: ads answer no fill.
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.ResponseInfo;

public abstract class RewardedInterstitialAd {
    public abstract ResponseInfo getResponseInfo();
}
