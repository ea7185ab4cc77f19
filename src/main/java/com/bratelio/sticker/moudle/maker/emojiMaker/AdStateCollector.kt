/*
 * Turns ad states from the activity's ad view model into views in its content frame: a loaded
 * state is rendered once per timestamp, and any other state is only logged. Rendering swaps the
 * frame's children for the ad, hides the left frame and registers the frame with the ad
 * controller's client.
 */
package com.bratelio.sticker.moudle.maker.emojiMaker

import app.ad.viewmodel.AdState
import app.ads2.AdRenderer
import android.view.View
import com.bratelio.sticker.R
import kotlinx.coroutines.flow.FlowCollector
import log.Logger2

internal class AdStateCollector(private val activity: MixEmojiMakerActivity) : FlowCollector<AdState> {

    override suspend fun emit(value: AdState) {
        handleAdState(value)
    }

    private suspend fun handleAdState(state: AdState) {
        if (state is AdState.Loaded) {
            Logger2.d("EmojiMakerActivity", "ad load success")
            val contentFrame = activity.binding?.contentFrame
            if (contentFrame != null) {
                renderAdInFrame(state)
            }
        } else {
            Logger2.d("EmojiMakerActivity", "ad load error")
        }
    }

    private fun renderAdInFrame(state: AdState.Loaded) {
        val contentFrame = activity.binding?.contentFrame ?: return
        val handle = state.adWrapper

        // The frame's tag holds the id of the ad already shown in it
        if (contentFrame.tag == state.timestamp) return

        contentFrame.tag = state.timestamp
        contentFrame.removeAllViews()

        val adLayout = View.inflate(activity, R.layout.fragment_emojimaker_ad_layout, null)


        activity.binding?.leftFrame?.visibility = View.GONE
        contentFrame.visibility = View.VISIBLE

        AdRenderer.renderInto(activity, contentFrame, adLayout, handle, activity.adSlotId)


        activity.adController.client.put("adview", contentFrame)

        // Inflated with a null parent and appended to the end of the frame's children after the
        // AdRenderer call.
        val rootView = activity.layoutInflater.inflate(R.layout.fragment_emojimaker_ad_layout2,null)
        activity.binding?.contentFrame?.addView(rootView)
    }

}
