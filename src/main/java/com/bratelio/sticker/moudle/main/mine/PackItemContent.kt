/*
 * Renders one pack row by index, from the given list, as a clickable full-width item that opens
 * the pack through OpenLocalPackAction.
 */
package com.bratelio.sticker.moudle.main.mine

import android.app.Activity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.StickerPack

class PackItemContent(
    private val packs: List<StickerPack>,
    private val type: PackType,
    private val selectedPack: MutableState<OnlineStickerPack?>,
    private val activity: Activity?
) {

    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val item = packs[index]
        val selected = selectedPack.value?.identifier == item.identifier
        // In the download list, the row matching the selected pack's identifier is skipped and
        // emits nothing; every other type renders all rows, selected or not.
        if (!selected || type != PackType.DOWNLOAD) {
            PackItem(Modifier.fillMaxWidth().wrapContentHeight().clickable(onClick = OpenLocalPackAction(activity, item)),item)
        }


    }
}
