/*
 * Shows a full-width ad banner whose content follows the state flow of an AdViewModel chosen by
 * pid, with a grey box and a spinning indicator until the state is AdState.Loaded. Unless
 * skipLifecycleCallbacks is set, resuming the host starts a load and pausing calls removeListener.
 * Once loaded, an AndroidView-hosted FrameLayout is filled by AdRenderer, once per state
 * timestamp, and an ad badge sits in the top-right corner. OnLifecycleEvent ties a
 * LifecycleStateObserver to the current lifecycle owner and uses LifecycleEffectDisposer to remove
 * it when the effect leaves.
 */
package com.bratelio.sticker.moudle.main.mine

import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calrolin.uikit.widget.indicators.BallBeatIndicator
import com.dratetia.personal.R
import app.ad.viewmodel.AdState
import app.ad.viewmodel.AdViewModel
import app.ad.viewmodel.AdViewModelFactory
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import com.google.accompanist.drawablepainter.rememberDrawablePainter

/**
 * Because viewModel is keyed by pid, banners with different pids get separate view models in the
 * same store, and the factory is used only when the view model for that key is first created.
 */
@Composable
fun ComposeAdBanner(
    modifier: Modifier = Modifier,
    pid: String,
    bannerViewModel: AdViewModel = viewModel(
        key = pid,
        factory = AdViewModelFactory(
            adInfo = AdConfig2.getAdInfo(pid)
        )
    ),
    skipLifecycleCallbacks: Boolean = false,
) {
    val context = LocalContext.current

    // Any value that is not Loaded, null included, shows the loading indicator below.
    val uiState: AdState? by bannerViewModel.state.collectAsState()

    // With the flag set, this composable never calls loadAd or removeListener itself.
    if (!skipLifecycleCallbacks) {
        OnLifecycleEvent { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    // This runs on every resume, so each return to the foreground asks for a fresh
                    // ad.
                    bannerViewModel.loadAd()
                }

                Lifecycle.Event.ON_PAUSE -> {
                    bannerViewModel.removeListener()
                }

                else -> Unit
            }
        }
    }

    // Bottom window inset, converted to dp
    val insets = LocalDensity.current.run {
        // getBottom gives pixels, so the density scope turns it into dp, and the padding keeps the
        // banner above the navigation bar.
        WindowInsets.navigationBars.getBottom(this).toDp()
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 65.dp)
            .padding(bottom = insets)
            .background(Color(0xFFEEEEEE)),
    ) {
        Box(
            modifier = Modifier.fillMaxWidth().wrapContentHeight()
        ) {
            if (uiState is AdState.Loaded) {
                AndroidView(
                    factory = FrameLayoutFactory.factory,
                    modifier = Modifier
                        .wrapContentHeight()
                        .fillMaxWidth(),
                    update = { view ->
                        val uiState = uiState as AdState.Loaded
                        if (view.tag == uiState.timestamp) {
                            return@AndroidView
                        }
                        view.tag = uiState.timestamp
                        view.removeAllViews()
                        val adView = View.inflate(context, R.layout.ads_banner_content, null)
                        AdRenderer.renderInto(context, view, adView, uiState.adWrapper, pid)
                        bannerViewModel.client.put("adview", view)
                    })
            }
        }

        if (uiState is AdState.Loaded) {
            Image(
                painter = painterResource(R.drawable.ads_badge_grey),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp)
            )
        } else {
            // This branch is shown for every state that is not Loaded.
            Image(painter = rememberDrawablePainter(
                BallBeatIndicator().apply {
                    setColor(android.graphics.Color.GRAY)
                }
            ), contentDescription = null, modifier = Modifier
                .size(30.dp)
                .align(Alignment.Center))
        }
    }
}

@Composable
fun OnLifecycleEvent(onEvent: (owner: LifecycleOwner, event: Lifecycle.Event) -> Unit) {
    // Safely update the current `onEvent` lambda when a new one is provided
    val currentOnEvent = rememberUpdatedState(onEvent)

    // Remember the LifecycleOwner
    val lifecycleOwner = rememberUpdatedState(LocalLifecycleOwner.current)

    // This DisposableEffect ensures the lifecycle observer is properly registered and removed
    DisposableEffect(lifecycleOwner.value) {
        // Keying the effect on the owner means a new owner disposes the old observer and registers
        // on the new lifecycle.
        val lifecycle = lifecycleOwner.value.lifecycle
        // Create an observer that triggers our remembered callback on lifecycle events
        val observer = LifecycleStateObserver(currentOnEvent)
        // Lifecycle replays events up to the current state to a new observer, so a host that is
        // already resumed triggers ON_RESUME, and so loadAd, right away.
        lifecycle.addObserver(observer)

        // when the effect leaves the Composition, remove the observer
        LifecycleEffectDisposer(lifecycle, observer)
    }
}
