/*
 * Composable holder that lays out one sticker tab page as a full-size box. The box holds a lazy
 * column filled by LazyColumnContent from the loading state, sticker list, page index, selection
 * settings, click handler, limit and pager state. In CREATE mode, and only while MembershipManager
 * reports no membership, a creation panel is overlaid at the bottom of the box with a RetryAction
 * bound to the view model. invoke must run inside composition, since it is marked Composable.
 */
package com.bratelio.sticker.moudle.main.mine

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.google.accompanist.pager.PagerState
import membership.MembershipManager

class MineStickerContent(
    private val mode: StickerPageMode,
    private val tabName: String,
    private val isLoading: State<Boolean>,
    private val stickers: List<StickerItem>,
    private val index: Int,
    private val activity: FragmentActivity,
    private val selectable: Boolean,
    private val onStickerClick: (List<StickerItem>, StickerItem) -> Unit,
    private val limit: Int,
    private val pagerState: PagerState,
    private val viewModel: MineStickerViewModel
) {
    @Composable
    operator fun invoke() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Placed first in the Box so the panel, drawn after it, sits on top of the list.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(5.dp),
                content = LazyColumnContent(
                    isLoading,
                    stickers,
                    index,
                    mode,
                    activity,
                    selectable,
                    onStickerClick,
                    tabName,
                    limit,
                    pagerState
                )
            )

            if (mode == StickerPageMode.CREATE && !MembershipManager.isMember()) {
                val retryAction = RetryAction(viewModel)
                // navigationBarsPadding and imePadding keep the panel above the navigation bar and
                // the on-screen keyboard.
                showCreatePanel(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .navigationBarsPadding()
                        .imePadding(),
                    activity = activity,
                    retryAction= retryAction
                )
            }
        }
    }
}
