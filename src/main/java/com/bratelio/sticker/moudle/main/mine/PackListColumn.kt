/*
 * Hosts the mine pack list: a full-size LazyColumn whose content is built by PackListContent from
 * the same nine arguments, passed in the same order.
 */
package com.bratelio.sticker.moudle.main.mine

import android.app.Activity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.StickerPack
import pager.PageState

class PackListColumn(
    private val showPackList: State<Boolean>,
    private val showButton: Boolean,
    private val type: PackType,
    private val packs: State<List<StickerPack>>,
    private val onClick: () -> Unit,
    private val selectedPack: MutableState<OnlineStickerPack?>,
    private val activity: Activity?,
    private val index: Int,
    private val pagerState: PageState
){

    @Composable
    fun Content(){
        LazyColumn(Modifier.fillMaxSize()) {
            // A new PackListContent is built each time the list content runs and invoked on the
            // LazyColumn's scope, so the state values are read there rather than when this class
            // is constructed.
            PackListContent(
                showPackList,
                showButton,
                type,
                packs,
                onClick,
                selectedPack,
                activity,
                index,
                pagerState
            )(this)

        }
    }
}
