/*
 * Builds the mine pack list's lazy items from state at invoke time. The order is an optional
 * button, a download-only header, pack rows or an empty-state item, a download prompt when no
 * button is shown, a fixed item, then the keyed footer. For example, a download list with a button
 * and 3 packs yields 7 items: button, header, 3 rows, fixed item and footer.
 */
package com.bratelio.sticker.moudle.main.mine

import android.app.Activity
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.StickerPack
import pager.PageState

class PackListContent(
    private val showPackList: State<Boolean>,
    private val showButton: Boolean,
    private val type: PackType,
    private val packs: State<List<StickerPack>>,
    private val onClick: () -> Unit,
    private val selectedPack: MutableState<OnlineStickerPack?>,
    private val activity: Activity?,
    private val index: Int,
    private val pagerState: PageState
) : (LazyListScope) -> Unit {

    override fun invoke(listScope: LazyListScope) {
        // When the list is hidden nothing is added, not even the footer.
        if (!showPackList.value) return
        // The list is read once so the row count and each row's lookup use the same snapshot.
        val packList = packs.value
        if (packList.isNotEmpty()) {
            if (showButton) {
                listScope.item {
                    with(PackButtonItem(onClick)) { renderItem() }
                }
            }
            // The download list puts RalmeLorItem above the packs. With no packs, it shows
            // LocalPackItem in its place.
            if (type == PackType.DOWNLOAD) {
                listScope.item {
                    with(RalmeLorItem(selectedPack, activity)) { renderItem() }
                }
            }
            // Rows have no key, so they are keyed by position, and every row maps to a null
            // content type.
            listScope.items(
                count = packList.size,
                key = null,
                contentType = IndexedItemContent(NoKeyMapper, packList),
                itemContent = { position ->
                    with(PackItemContent(packList, type, selectedPack, activity)) { invoke(position) }
                }
            )

        } else {
            if (type == PackType.DOWNLOAD) {
                listScope.item {
                    with(LocalPackItem(selectedPack, activity)) { renderItem() }
                }
            } else {
                listScope.item {
                    with(PaddedActionItem(showButton, onClick)) { renderItem() }
                }
            }
        }

        if (!showButton) {
            listScope.item {
                with(DownloadPromptItem(activity)) { DownloadPromptContent() }
            }
        }
        listScope.item {
            FixedListItem()
        }
        // The footer alone gets a fixed key, MinePack.
        listScope.item(key = "MinePack") {
            with(MinePackFooterItem(index, pagerState)) { FooterContent() }
        }

    }
}
