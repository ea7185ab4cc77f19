/*
 * Shows a banner ad for a placement id inside Compose by hosting a native FrameLayout through
 * AndroidView. The view model's state flow decides what is drawn. Unless skipLifecycle is set,
 * OnLifecycleEvent loads an ad on each resume and calls removeListener on each pause. In the
 * Loaded state a native template view is inflated, filled by AdRenderer, and the container is put
 * into the view model's client map under "adview". In any other state an empty container sits in a
 * grey box at least 65 dp tall.
 */
package app.mine.ad

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ads2.AdConfig2
import app.ads2.AdRenderer
import com.bratelio.sticker.R
import app.ad.viewmodel.AdViewModel
import app.ad.viewmodel.AdViewModelFactory
import app.ad.viewmodel.AdState

/**
 * Compose 版 Banner 广告组件：负责加载配置、监听生命周期并将 [AdRenderer] 渲染到原生 FrameLayout。
 */
@Composable
fun ComposeAdBanner(
    modifier: Modifier = Modifier,
    pid: String,
    adViewModel: AdViewModel = viewModel(
        key = pid,
        factory = AdViewModelFactory(AdConfig2.getAdInfo(pid))
    ),
    skipLifecycle: Boolean = false
) {
    // The default view model is keyed by pid, so each placement id gets its own AdViewModel built
    // from its own ad config within the owner's scope.
    val context = LocalContext.current
    val state by adViewModel.state.collectAsState()

    // With skipLifecycle true nothing here calls loadAd, so the caller must drive loading on
    // adViewModel.
    if (!skipLifecycle) {
        OnLifecycleEvent { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> adViewModel.loadAd()
                Lifecycle.Event.ON_PAUSE -> adViewModel.removeListener()
                else -> {}
            }
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 65.dp)
            .background(Color(0xFFEEEEEE))
    ) {
        Box(modifier = Modifier.fillMaxWidth().wrapContentHeight()) {
            when (state) {
                is AdState.Loaded -> {
                    // update runs again on each recomposition, so the container's tag holds the
                    // timestamp of the last rendered ad and a matching tag returns early. Only a
                    // Loaded state with a new timestamp clears the container and renders again.
                    AndroidView(
                        factory = { ctx ->
                            LayoutInflater.from(ctx)
                                .inflate(R.layout.item_ad_wrapper, null, false) as FrameLayout
                        },
                        modifier = Modifier.wrapContentHeight().fillMaxWidth(),
                        update = { container ->
                            val loadedState = state as AdState.Loaded
                            val adWrapper = loadedState.adWrapper
                            if (container.tag == loadedState.timestamp) return@AndroidView
                            container.tag = loadedState.timestamp
                            container.removeAllViews()
                            val adView = View.inflate(
                                context,
                                R.layout.item_ad_native_template,
                                null
                            )
                            AdRenderer.renderInto(
                                context,
                                container,
                                adView,
                                adWrapper,
                                pid
                            )
                            adViewModel.client.put("adview", container)
                        }
                    )
                }

                else -> {
                    // Non-Loaded states show an empty wrapper, and the outer Box's minimum height
                    // keeps the banner's space reserved.
                    AndroidView(
                        factory = { ctx ->
                            LayoutInflater.from(ctx)
                                .inflate(R.layout.item_ad_wrapper, null, false) as FrameLayout
                        },
                        modifier = Modifier.wrapContentHeight().fillMaxWidth()
                    )
                }
            }
        }
    }
}

/**
 * Adds a LifecycleEventObserver to the current lifecycle and removes it when the effect leaves
 * composition or the owner changes.
 */
@Composable
fun OnLifecycleEvent(onEvent: (LifecycleOwner, Lifecycle.Event) -> Unit) {
    // rememberUpdatedState lets the observer call the latest onEvent after recomposition without
    // re-registering.
    val eventHandler by rememberUpdatedState(onEvent)
    val lifecycleOwner by rememberUpdatedState(LocalLifecycleOwner.current)
    DisposableEffect(lifecycleOwner) {
        val lifecycle = lifecycleOwner.lifecycle
        val observer = LifecycleEventObserver { owner, event ->
            eventHandler(owner, event)
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}
