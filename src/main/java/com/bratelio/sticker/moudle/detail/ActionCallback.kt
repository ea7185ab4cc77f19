/*
 * Drives the banner ad from dialog tracker events: it loads the ad when all dialogs close and
 * reloads it when the first dialog appears.
 */
package com.bratelio.sticker.moudle.detail

class ActionCallback(
    private val activity: PackDetail2Activity
) : DialogTracker.DialogTrackerListener {
    override fun onAllClosed() {
        getViewModel(activity).loadBannerAd(getRewardListener(activity))
    }

    override fun onFirstShown() {
        getViewModel(activity).reloadBannerAd(getRewardListener(activity))
    }
}
