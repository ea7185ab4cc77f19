// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry serves: ads answer no fill.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class AdManagerInterstitialAdLoadCallback extends AdLoadCallback<AdManagerInterstitialAd> {
}
