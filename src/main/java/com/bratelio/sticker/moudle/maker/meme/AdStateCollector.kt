/*
 * Watches the ad state flow of the activity's view model and acts only on Loaded states; every
 * other state is ignored. On Loaded it shows the root and content views, hides the error view, and
 * renders the native ad layout into the content container. The container's tag holds the timestamp
 * of the last rendered ad. After rendering, the container is handed to the view model's client
 * under the key "adview".
 */
package com.bratelio.sticker.moudle.maker.meme

import app.ad.viewmodel.AdState
import app.extensions.fadeIn
import android.view.View
import app.ads2.AdRenderer
import com.bratelio.sticker.R
import kotlinx.coroutines.flow.FlowCollector

class AdStateCollector(val activity: MEMEActivity) : FlowCollector<AdState> {
    override suspend fun emit(value: AdState) {
        handleState(value)
    }

    suspend fun handleState(state: AdState) {
        when (state) {
            is AdState.Loaded -> {
                val adContainer = activity.binding.content
                activity.binding.root.fadeIn()
                activity.binding.errorView.visibility = View.GONE
                activity.binding.content.visibility = View.VISIBLE

                val adResponse = state.adWrapper

                val existingTag = adContainer.tag
                // The same ad is already shown in the container
                if (existingTag == state.timestamp) {
                    return
                }
                // The tag is stored before the views are replaced, so a later emission with the
                // same timestamp returns at the check above and does not inflate the layout again.
                adContainer.tag = state.timestamp
                adContainer.removeAllViews()
                val adView = View.inflate(activity, R.layout.admob_native, null)

                AdRenderer.renderInto(activity, adContainer, adView, adResponse, "meb1")
                activity.viewModel.client.put("adview", adContainer)
            }
            else -> {}
        }
    }

}
