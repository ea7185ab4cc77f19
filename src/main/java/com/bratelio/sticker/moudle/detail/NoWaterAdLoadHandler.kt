/*
 * Once an ad has loaded, dismisses the activity's progress, renders that ad at the default
 * placement, then writes a debug log line.
 */
package com.bratelio.sticker.moudle.detail

import ads.manager.AdPlacement
import ads.model.AdWrapper
import app.ads2.AdRenderer
import log.Logger2

class NoWaterAdLoadHandler(
    private val activity: PackDetailReceivePushActivity,
    private val ad: AdWrapper
) {
    operator fun invoke() {
        activity.onDismissProgress()
        AdRenderer.render(
            activity,
            ad,
            AdPlacement.defaultPlacement()
        )
        Logger2.debug("PDPushActivity", "noWaterAd onAdLoadSucc: ")
    }
}
