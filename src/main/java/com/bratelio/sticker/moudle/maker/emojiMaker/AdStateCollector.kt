package com.bratelio.sticker.moudle.maker.emojiMaker

import adloader.AdLoadState
import app.ads2.AdRenderer
import android.view.View
import com.bratelio.sticker.R
import kotlinx.coroutines.flow.FlowCollector
import log.Logger2

internal class AdStateCollector(private val activity: MixEmojiMakerActivity) : FlowCollector<AdLoadState> {

    override suspend fun emit(value: AdLoadState) {
        handleAdState(value)
    }

    private suspend fun handleAdState(state: AdLoadState) {
        if (state is AdLoadState.Success) {
            Logger2.d("EmojiMakerActivity", "ad load success")
            val binding = activity.binding
            val contentFrame = binding?.contentFrame
            if (contentFrame != null) {
                renderAdInFrame(state)
            }
        } else {
            Logger2.d("EmojiMakerActivity", "ad load error")
        }
    }

    private fun renderAdInFrame(state: AdLoadState.Success) {
        val contentFrame = activity.binding?.contentFrame ?: return
        val handle = state.ad

        // The frame's tag holds the id of the ad already shown in it
        if (contentFrame.tag == state.id) return

        contentFrame.tag = state.id
        contentFrame.removeAllViews()

        val adLayout = View.inflate(activity, R.layout.fragment_emojimaker_ad_layout, null)


        activity.binding?.leftFrame?.visibility = View.GONE
        contentFrame.visibility = View.VISIBLE

        AdRenderer.renderInto(activity, contentFrame, adLayout, handle, activity.adSlotId)


        activity.adController.viewRegistry().register("adview", contentFrame)

        val rootView = activity.layoutInflater.inflate(R.layout.fragment_emojimaker_ad_layout2,null)
        activity.binding?.contentFrame?.addView(rootView)
    }

}
