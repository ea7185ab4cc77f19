/*
 * Holds shared Compose content lambdas for a search-tag list: a swipe-refresh indicator, a loading
 * footer row and an empty-state item. The indicator and the footer's LoadingView both take their
 * tint from StickerColors.getRippleColorPrimary(). That value is converted to ULong and passed to
 * Color as packed bits. Because the lambdas are stored as fields of an object, every call site
 * reuses the same instances rather than allocating new ones.
 */
package app.searchtag

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.theme.StickerColors
import com.calrolin.uikit.widget.loading.LoadingView
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import wd.SearchEmptyContent

object SearchTagSingletons {
    /**
     * This serves as the AndroidView update block. Its body is empty, so the view stays as
     * createLoadingView configured it.
     */
    private fun bindLoadingView(loadingView: LoadingView) {
    }

    private fun createLoadingView(context: Context): LoadingView {
        val v = LoadingView(context)
        // toArgb converts the Compose Color into the Int color that LoadingView, a classic View,
        // accepts.
        v.setIndicatorColor(Color(StickerColors.getRippleColorPrimary().toULong()).toArgb())
        return v
    }

    /**
     * Indicator for the given state, tinted with the primary color.
     */
    val refreshIndicator: @Composable (state: SwipeRefreshState, currentTag: Dp) -> Unit = { state, currentTag ->
        SwipeRefreshIndicator(state, currentTag, contentColor = Color(StickerColors.getRippleColorPrimary().toULong()))
    }

    /**
     * Loading row with a centered loading view.
     */
    val loadingFooter: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().height(64.dp),
            contentAlignment = Alignment.Center
        ) {
            // AndroidView calls factory to build the view with the composition's Context. It runs
            // update after creation and again when recomposition requires it.
            AndroidView(
                factory = { createLoadingView(it) },
                modifier = Modifier.size(40.dp),
                update = { bindLoadingView(it) }
            )
        }
    }

    /**
     * Empty content filling the parent's width.
     */
    val emptyContent: @Composable LazyItemScope.() -> Unit = {
        SearchEmptyContent(modifier = Modifier.fillParentMaxWidth())
    }
}
