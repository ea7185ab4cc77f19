/*
 * Records the ad on the activity, resets and reveals the container, then renders a freshly
 * inflated reward layout into it and notifies the activity.
 */
package com.bratelio.sticker.moudle.detail

import android.view.View
import ads.model.AdWrapper
import app.ads2.AdRenderer
import com.bratelio.sticker.R

/** Shows the loaded ad in the activity's ad container and hides the placeholder. */
internal class ShowPlacementAd(
    private val activity: PackDetailReceivePushActivity,
    private val adWrapper: AdWrapper,
) {
    fun run() {
        activity.rewardAd = adWrapper
        // Cleared first so that a repeated run does not stack a second ad view.
        activity.getMainBinding().adContainer.removeAllViews()
        activity.getMainBinding().adContainer.visibility = View.VISIBLE
        activity.getMainBinding().adPlaceholder.visibility = View.GONE

        val inflate = View.inflate(activity, R.layout.layout_reward_ad_detail, null)
        AdRenderer.renderInto(
            activity,
            activity.getMainBinding().adContainer,
            inflate,
            adWrapper,
            "pupdb1"
        )
        // Runs only after rendering has been requested, once the container is visible.
        activity.onLayoutReady()
    }
}
