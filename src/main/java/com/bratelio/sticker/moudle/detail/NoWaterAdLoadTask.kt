/*
 * Renders the given ad wrapper at the current ad placement, after calling the activity's delayed
 * progress step, then logs the load success.
 */
package com.bratelio.sticker.moudle.detail

import ads.manager.AdPlacement
import ads.model.AdWrapper
import app.ads2.AdRenderer
import log.Logger2

internal class NoWaterAdLoadTask(private val activity: PackDetail2Activity, private val lastUnwaterAd: AdWrapper) {
    fun execute() {
        PackDetail2Activity.showProgressDelayed(activity)
        AdRenderer.render(activity, lastUnwaterAd, AdPlacement.get())
        Logger2.log("PackDetail2Activity", "noWaterAd onAdLoadSucc: ")
    }
}
