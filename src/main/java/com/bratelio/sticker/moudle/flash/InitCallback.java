/*
 * After the consent form closes, initializes the ad SDK, optionally loads the splash ad, always
 * loads the backup ad, and posts the normal jump message to the activity's handler.
 */
package com.bratelio.sticker.moudle.flash;

import ads.manager.AdManager;
import app.config2.RemoteConfigLoader;
import ads.reward.CmpHelper;
import core.AppContext;

import com.bratelio.sticker.utils.ActivityUtils;

import log.ElapsedTimer;
import log.Logger2;

/**
 * 同意表单关闭后回调，决定是否加载闪屏广告并发送延迟跳转消息。
 */
class InitCallback implements CmpHelper.ShowCallback {
    final FlashActivity activity;
    final ElapsedTimer timer;

    InitCallback(FlashActivity activity, ElapsedTimer timer) {
        this.activity = activity;
        this.timer = timer;
    }

    @Override
    public void onFormClosed(boolean consentResult, boolean showForm) {
        AdManager.init(AppContext.getContext());
        // If the activity is gone, nothing is posted, so no jump happens.
        if (ActivityUtils.isActivityGone(activity)) {
            return;
        }
        long delay = 0;
        long time = timer.elapsedNanos() / 1000000;
        Logger2.info(FlashActivity.TAG, "process time used: " + time);
        // The splash ad and the remaining delay apply only when no consent form was shown and
        // v3Special is false. Otherwise the delay stays 0.
        if (!showForm && !FlashActivity.isV3Special(activity)) {
            FlashActivity.getFlashAdHelper(activity).loadSplashAd();
            // For example, a flash delay of 3000 ms with 1200 ms already used gives 1800 ms. A
            // negative result is treated by Handler as no delay.
            delay = RemoteConfigLoader.getInstance().getFlashDelay() - time;
        }
        FlashActivity.getFlashAdHelper(activity).loadBackupAd();
        FlashActivity.getFlashHandler(activity).sendEmptyMessageDelayed(FlashActivity.WHAT_START_NEXT_FINISH, delay);
    }
}
