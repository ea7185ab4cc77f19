/*
 * Connects a Google Mobile Ads mediation interstitial request to the TalbeVoSDK. loadAd reads the
 * "parameter" server value and parses it into a CloudMobiConfig. It reports a missing config or a
 * non-Activity context through the load callback; otherwise it initializes the SDK and preloads an
 * ad with this object as the listener. When the SDK reports a received ad, this object is handed
 * to onSuccess, and the returned interstitial callback and the GTNative result are kept. showAd
 * later checks and shows that result, and click, close and show events go to that callback, so
 * they depend on a load having succeeded first.
 */
package com.talbevo.mediation.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.talbevo.kern.callback.AdEventListener;
import com.talbevo.kern.core.GTNative;
import com.talbevo.kern.core.TalbeVoSDK;
import com.talbevo.kern.vo.AdsVO;

/**
 * A minimal custom
 * event implementation for interstitials. The implementation shows how to forward events to and
 * from the ad SDK.
 */
@Keep
public class InterstitialCustomEventLoader extends AdEventListener implements MediationInterstitialAd {
  private static final String TAG = "InterstitialCustomEvent";

  /**
   * Set by onReceiveAdSucceed and null before that; showAd passes it to isInterstitialAvailable
   * and showInterstitialAd.
   */
  private GTNative result;
  // Mediation config for loading interstitial ad.
  private final MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration;

  /**
   * Receives the outcome of loadAd; its onSuccess returns the callback that carries all later
   * show-time events.
   */
  private final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback;

  /**
   * Comes from onSuccess in onReceiveAdSucceed, so it stays null until a load succeeds.
   */
  private MediationInterstitialAdCallback interstitialAdCallback;

  public InterstitialCustomEventLoader(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
                                       MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
    this.mediationInterstitialAdConfiguration = mediationInterstitialAdConfiguration;
    this.mediationAdLoadCallback = mediationAdLoadCallback;
  }
  /**
   * Loads an interstitial ad from an third-party ad SDK.
   */
  public void loadAd() {
    Context context = mediationInterstitialAdConfiguration.getContext();
    Bundle serverParameters = mediationInterstitialAdConfiguration.getServerParameters();
    // CloudMobiConfig.create parses this string, and a null result is reported as the no-ad-id
    // error.
    String adParams = serverParameters.getString("parameter");
    CloudMobiConfig config = CloudMobiConfig.create(adParams);
    Log.i(TAG, "requestInterstitial: config -> " + config );
    if (null == config) {
      mediationAdLoadCallback.onFailure(CustomEventError.createCustomEventNoAdIdError());
      return;
    }
    // The config is checked first, so a missing config is reported as no ad id even when the
    // context is also wrong; this case uses error code 3.
    if (!(context instanceof Activity)) {
      String logMessage = "Context must be of type Activity. or config==null (" + config + ")";
      Log.w(TAG, logMessage);
      mediationAdLoadCallback.onFailure(CustomEventError.createSampleSdkError(3,"no config"));
      return;
    }

    // The SDK is initialized with the slot ID before preloading, and passing this as the listener
    // routes the SDK's results to the overrides below.
    TalbeVoSDK.initialize(context, config.getSlotID());
    TalbeVoSDK.setSchema(true);
    TalbeVoSDK.preloadInterstitialAd(context, config.getSlotID(), InterstitialCustomEventLoader.this);
  }

  @Override
  public void onAdClicked(GTNative GTNative) {
    Log.d(TAG, "The interstitial ad was clicked.");
    interstitialAdCallback.reportAdClicked();
  }

  @Override
  public void onAdClosed(GTNative GTNative) {
    Log.d(TAG, "The interstitial ad was closed.");
    interstitialAdCallback.onAdClosed();
  }

  @Override
  public void onReceiveAdFailed(GTNative result) {
    // Every load failure is reported as the NO_INVENTORY ordinal, along with the SDK's own
    // message.
    mediationAdLoadCallback.onFailure(
            CustomEventError.createSampleSdkError(
                    ErrorCode.NO_INVENTORY.ordinal(),
                    result.getErrorsMsg()));
  }

  @Override
  public void onReceiveAdSucceed(GTNative result) {
    // The callback returned by onSuccess is kept for click, close and show events, and the result
    // is kept for showAd.
    interstitialAdCallback = mediationAdLoadCallback.onSuccess(InterstitialCustomEventLoader.this);
    this.result = result;
  }

  @Override
  public void onShowSucceed(GTNative GTNative) {
    // The impression is reported before the opened event.
    interstitialAdCallback.reportAdImpression();
    interstitialAdCallback.onAdOpened();
  }

  /**
   * Left empty, so this SDK event reaches no mediation callback.
   */
  @Override
  public void onReceiveAdVoSucceed(AdsVO adsVO) {

  }

  /**
   * Left empty, so a landing-page event is not forwarded.
   */
  @Override
  public void onLandPageShown(GTNative GTNative) {

  }

  @Override
  public void showAd(Context context) {
    // The stored ad is shown only when the SDK says it is still available. Otherwise the failure
    // goes to the interstitial ad callback.
    if (!TalbeVoSDK.isInterstitialAvailable(result)) {
      // The null check covers showAd being called before any successful load.
      if (interstitialAdCallback != null) {
        interstitialAdCallback.onAdFailedToShow(CustomEventError.createSampleSdkError(ErrorCode.NO_INVENTORY));
      }
    } else {
      TalbeVoSDK.showInterstitialAd(result);
    }
  }
}
