/*
 * Connects a Google Mobile Ads mediation rewarded request to TalbeVoVideo. loadAd parses the
 * "parameter" server value into a CloudMobiConfig and reports a missing config or a non-Activity
 * context as a failure. Otherwise it initializes the SDK and preloads a video through the inner
 * loadListener. loadListener handles the load phase: a failure is forwarded with the SDK's code,
 * and a success stores the GTVideo in zcVideo and stores the rewarded callback returned by
 * onSuccess. showAd checks the context and availability, then plays zcVideo with this object as
 * listener, so playback events arrive at the video* overrides, which forward them only once the
 * callback is set.
 */
package com.talbevo.mediation.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.talbevo.kern.callback.VideoAdLoadListener;
import com.talbevo.kern.core.GTError;
import com.talbevo.kern.core.GTVideo;
import com.talbevo.kern.core.TalbeVoSDK;
import com.talbevo.video.core.TalbeVoVideo;
import com.talbevo.video.core.RewardedVideoAdListener;

/**
 * Custom event loader for rewarded video ads.
 */
@Keep
public class RewardedCustomEventLoader extends RewardedVideoAdListener implements MediationRewardedAd {
  private static final String TAG = "RewardedCustomEvent";

  // Mediation config for loading rewarded ad.
  private final MediationRewardedAdConfiguration mediationRewardedAdConfiguration;

  private GTVideo zcVideo;
  /**
   * Handles load events only; playback events come to the loader itself because showAd passes this
   * to showRewardedVideo.
   */
  private final VideoAdLoadListener loadListener = new VideoAdLoadListener() {

    // The GTError code string goes through Integer.parseInt, so it must be a decimal integer such
    // as "204" to become the mediation error code.
    @Override
    public void onVideoAdLoadFailed(GTError errorVo) {
      //视频加载失败
      mediationAdLoadCallback.onFailure(
              CustomEventError.createSampleSdkError(Integer.parseInt(errorVo.getCode()), errorVo.getMsg()));
    }

    @Override
    public void onVideoAdLoadSucceed(GTVideo video) {
      // A null video counts as a load failure with GT_VIDEO_NULL, so zcVideo is only ever assigned
      // a non-null video.
      if (video == null) {
        mediationAdLoadCallback.onFailure(
                CustomEventError.createSampleSdkError(ErrorCode.GT_VIDEO_NULL));
        return;
      }
      zcVideo = video;

      // zcVideo is stored before onSuccess, so the video is ready for showAd; the returned
      // callback receives the playback events.
      rewardedAdCallback = mediationAdLoadCallback.onSuccess(RewardedCustomEventLoader.this);
    }
  };

  private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
          mediationAdLoadCallback;
  /**
   * Null until onVideoAdLoadSucceed runs; each video* handler skips forwarding while it is null.
   */
  private MediationRewardedAdCallback rewardedAdCallback;

  public RewardedCustomEventLoader(MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
                                      MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
                                              mediationAdLoadCallback) {
    this.mediationRewardedAdConfiguration = mediationRewardedAdConfiguration;
    this.mediationAdLoadCallback = mediationAdLoadCallback;
  }

  /**
   * Loads an rewarded ad from an third-party ad SDK.
   */
  public void loadAd() {
    Context context = mediationRewardedAdConfiguration.getContext();
    Bundle serverParameters = mediationRewardedAdConfiguration.getServerParameters();
    String adParams = serverParameters.getString("parameter");
    CloudMobiConfig config = CloudMobiConfig.create(adParams);
    Log.i(TAG, "requestRewardedAd: config -> " + config );

    if (null == config) {
      mediationAdLoadCallback.onFailure(CustomEventError.createCustomEventNoAdIdError());
      return;
    }
    // As in the interstitial loader, the config check comes first, and a non-Activity context
    // fails with code 3.
    if (!(context instanceof Activity)) {
      String logMessage = "Context must be of type Activity. or config==null (" + config + ")";
      Log.w(TAG, logMessage);
      mediationAdLoadCallback.onFailure(CustomEventError.createSampleSdkError(3,"no config"));
      return;
    }

    TalbeVoSDK.initialize(context, config.getSlotID());
    TalbeVoSDK.setSchema(true);

    // The preload is skipped when the loader was constructed with a null load callback.
    if (null != mediationAdLoadCallback) {
      TalbeVoVideo.preloadRewardedVideo(context, config.getSlotID(), loadListener);
    }
  }

  @Override
  public void videoClicked() {
    if (rewardedAdCallback != null) {
      rewardedAdCallback.reportAdClicked();
    }
  }

  @Override
  public void videoFinish() {
    if (rewardedAdCallback != null) {
      rewardedAdCallback.onVideoComplete();
    }
  }

  @Override
  public void videoStart() {
    // One SDK start event becomes three mediation events, in this order: opened, video start,
    // impression.
    if (rewardedAdCallback != null) {
      rewardedAdCallback.onAdOpened();
      rewardedAdCallback.onVideoStart();
      rewardedAdCallback.reportAdImpression();
    }
  }

  @Override
  public void videoClosed() {
    if (rewardedAdCallback != null) {
      rewardedAdCallback.onAdClosed();
    }
  }

  @Override
  public void videoError(Exception exception) {
    if (rewardedAdCallback != null) {
      // Playback errors are reported with code 40 and the exception's message.
      rewardedAdCallback.onAdFailedToShow(CustomEventError.createSampleSdkError(40,exception.getMessage()));
    }
  }

  @Override
  public void videoRewarded(final String rewardType, final String rewardAmount) {
    if (null != rewardedAdCallback) {
      rewardedAdCallback.onUserEarnedReward(
              new RewardItem() {
                @Override
                public String getType() {
                  return rewardType;
                }
                @Override
                public int getAmount() {
                  // The amount string is parsed on each getAmount call: "10" gives 10, while a
                  // non-numeric value prints the stack trace and gives 0.
                  int amount = 0;
                  try {
                    amount = Integer.parseInt(rewardAmount);
                  } catch (NumberFormatException e) {
                    e.printStackTrace();
                  }
                  return amount;
                }
              });
    }
  }

  /**
   * Shows the rewarded ad, so the user can watch it.
   */
  @Override
  public void showAd(Context context) {
    // Showing requires an Activity context; after that, the stored video must still be available.
    if (!(context instanceof Activity)) {
      rewardedAdCallback.onAdFailedToShow(
              CustomEventError.createCustomEventNoActivityContextError());
      Log.d(TAG, "The rewarded ad failed to show.");
      return;
    }
    if (!TalbeVoVideo.isRewardedVideoAvailable(zcVideo)) {
      rewardedAdCallback.onAdFailedToShow(CustomEventError.createCustomEventAdNotAvailableError());
      return;
    }
    // Passing this as the listener routes playback events to the video* methods above.
    TalbeVoVideo.showRewardedVideo(zcVideo, this);
    Log.d(TAG, "The rewarded ad was shown.");
  }

}
