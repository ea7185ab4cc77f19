package com.bratelio.sticker.moudle.maker.emotion

import android.view.View
import android.widget.FrameLayout
import app.ad.viewmodel.AdState
import app.ads2.AdRenderer
import com.bratelio.sticker.R
import kotlinx.coroutines.flow.FlowCollector

/** Shows the emotion editor's banner ("eeb1") in its bottom container once an ad has loaded. */
class StickerFlowCollector(private val fragment: EmotionEditorFragment) : FlowCollector<AdState> {

    override suspend fun emit(value: AdState) {
        if (value !is AdState.Loaded) return
        val context = fragment.context ?: return
        val adContainer = fragment.view?.findViewById<FrameLayout>(R.id.bottom_container) ?: return
        // The same ad is already shown in the container.
        if (adContainer.tag == value.timestamp) return
        adContainer.tag = value.timestamp
        adContainer.removeAllViews()
        val adView = View.inflate(context, R.layout.admob_native, null)
        AdRenderer.renderInto(context, adContainer, adView, value.adWrapper, "eeb1")
    }
}
