/*
 * Provides two shared composables for the search template screen: a pull-to-refresh indicator and
 * a full-width loading footer for the lazy grid. Both tint themselves with the same primary ripple
 * color from StickerColors, so the refresh spinner and the paging spinner match.
 */
package search.template.ui

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.calrolin.uikit.widget.loading.LoadingView
import app.theme.StickerColors

/**
 * Reusable Compose components for the search template content.
 */
internal object SearchTemplateComposables {

    /**
     * Typed to fit the indicator slot of SwipeRefresh, which passes its state and trigger distance
     * straight through to the stock indicator.
     */
    val refreshIndicator: @Composable (state: SwipeRefreshState, refreshTrigger: Dp) -> Unit =
        { state, refreshTrigger ->
            SwipeRefreshIndicator(
                state = state,
                refreshTriggerDistance = refreshTrigger,
                contentColor = Color(StickerColors.getRippleColorPrimary().toULong())
            )
        }

    /**
     * Declared as a LazyGridItemScope extension so it can be handed directly as a grid item's
     * content; the 64dp box centers a 40dp spinner.
     */
    val loadingItemComposable: @Composable LazyGridItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp),
            contentAlignment = Alignment.Center
        ) {
            // The update block is empty, so the color is applied only once, when the factory first
            // creates the view.
            AndroidView(
                factory = { context: Context ->
                    LoadingView(context).apply {
                        setIndicatorColor(
                            Color(StickerColors.getRippleColorPrimary().toULong()).toArgb()
                        )
                    }
                },
                update = { },
                modifier = Modifier.size(40.dp)
            )
        }
    }
}
