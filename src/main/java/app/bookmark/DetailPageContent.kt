/*
 * Draws the favorites top bar inside a container. RenderContent gives that container a color, zero
 * elevation and padding built from insets without the bottom side, then places FavoritesTopBar in
 * its content. It forwards all ten constructor values to the bar unchanged and keeps no state of
 * its own. The selection model, sticker map and sheet controller are shared with whoever built
 * this class, so changes made through the bar show up there.
 */
package app.bookmark

import androidx.compose.material.ModalBottomSheetState
import E.e_2
import L.i1_2
import L.l0_2
import L0.h_2
import O6.k_2
import O6.p_2
import V.v_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.fragment.app.FragmentActivity
import com.bratelio.sticker.pojo.OnlineSticker
import d0.s0_2
import kotlinx.coroutines.CoroutineScope

class DetailPageContent(
    private val stateValue: i1_2,
    private val selection: SelectionViewModel,
    private val onBack: () -> Unit,
    private val scope: CoroutineScope,
    private val query: String,
    private val crashReporter: FragmentActivity,
    private val controller: ModalBottomSheetState,
    private val dispatcher: v_2,
    private val stickerMap: SnapshotStateMap<String, OnlineSticker>,
    private val timerUtils: l0_2
) {
    @Composable
    fun RenderContent() {
        // Flat bar whose content is padded by the window insets, except at the bottom
        e_2.b(
            containerColor = s0_2.b.d(),
            elevation = h_2.h(0),
            contentPadding = k_2.a(p_2.b().current.b(), applyBottom = false)
        ) {
            // Every argument is passed by name, so reordering FavoritesTopBar's parameters cannot
            // send a value to the wrong one.
            FavoritesTopBar(
                stateValue = stateValue,
                selection = selection,
                onBack = onBack,
                query = query,
                crashReporter = crashReporter,
                controller = controller,
                dispatcher = dispatcher,
                stickerMap = stickerMap,
                timerUtils = timerUtils,
                scope = scope
            )
        }
    }
}
