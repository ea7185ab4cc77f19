/*
 * Draws a clickable, full-width lazy-list row for the pack in the state. A tap opens that pack
 * through the router with "local_list" as its source.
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

internal class RalmeLorItem(
    val state: MutableState<OnlineStickerPack>,
    val rememberActivity: Activity?,
) {
    @Composable
    fun LazyItemScope.renderItem() {
        Box(modifier = Modifier.fillMaxWidth()) {
            // A null result from packOf ends the Box early, so the row shows nothing and cannot be
            // tapped.
            val ralmeLor = packOf(state) ?: return@Box

            renderRalmeLorItem(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // A null activity makes the click a no-op.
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
