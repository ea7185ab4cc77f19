/*
 * Stores the ad wrapper on the activity, swaps the overlay frame for an emptied badge frame, and
 * renders a newly inflated ad layout into it. It then posts a pack guide check to the content
 * frame.
 */
package com.bratelio.sticker.moudle.detail

import ads.model.AdWrapper
import android.view.View
import app.ads2.AdRenderer
import app.sylatia.GuideManager

internal suspend fun setupAdBanner(activity: PackDetail2Activity, wrapper: AdWrapper) {
    setAdWrapper(activity, wrapper)
    // Clearing first keeps an earlier ad view from staying beside the new one.
    getMainBindingStatic(activity).badgeFrame.removeAllViews()
    getMainBindingStatic(activity).badgeFrame.visibility = View.VISIBLE
    getMainBindingStatic(activity).overlayFrame.visibility = View.GONE

    val adView = View.inflate(activity, R.layout.pdlayout_ad, null)
    AdRenderer.renderInto(
        activity,
        getMainBindingStatic(activity).badgeFrame,
        adView,
        wrapper,
        "pdb1"
    )
    // Posted, so the guide check runs later on the main thread, after the current setup work.
    getMainBindingStatic(activity).contentFrame.post {
        showAdIfAllowed(activity)
    }
}

private fun showAdIfAllowed(activity: PackDetail2Activity) {
    if (GuideManager.isPackGuideShowing(activity)) {
        maybeShowGuideStatic(activity)
    }
}
