/*
 * Renders one full-width lazy-list row for the pack held in the state. Tapping the row opens that
 * pack through the router, tagged with the "local_list" source.
 */
package com.bratelio.sticker.moudle.main.mine

import android.app.Activity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.bratelio.sticker.pojo.OnlineStickerPack

internal class LocalPackItem(
    val state: MutableState<OnlineStickerPack>,
    val rememberActivity: Activity?,
) {
    @Composable
    fun LazyItemScope.renderItem() {
        Box(modifier = Modifier.fillMaxWidth()) {
            // When packOf yields null, the row shows no content and has no click handler.
            val ralmeLor = packOf(state) ?: return@Box

            renderRalmeLorItem(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // Without an activity the tap does nothing.
                        rememberActivity?.let {
                            router.PackRouter.openRalmeLor(it,
                                ralmeLor, "local_list")
                        }
                    },
                pack = ralmeLor
            )
        }
    }
}
