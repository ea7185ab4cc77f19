/*
 * Handles a successful reward: calls PackDetail2Activity.showProgressDelayed, then renders the
 * given ad on the activity with the string "pdr1".
 */
package com.bratelio.sticker.moudle.detail

import app.ads2.AdRenderer
import ads.model.AdWrapper

internal class RewardSuccessCoroutine(
    private val activity: PackDetail2Activity,
    private val adWrapper: AdWrapper
) {
    fun execute() {
        PackDetail2Activity.showProgressDelayed(activity)
        AdRenderer.render(activity, adWrapper, "pdr1")
    }
}
