/*
 * Extends StickerBaseAdapter to tag online stickers after each append. tagDiyStickers marks
 * DIY-capable items with count = 1, then collectStickerItems copies the OnlineStickerItems into
 * wrappedItems and markPremiumItems sets hdFlag on some leading entries. The Tab given to setTab
 * supplies columnCount, layoutStyle and the flag count, and view holders read the first two
 * through bindingAdapter. Because those two are lazy, setTab must be called before either is first
 * read; otherwise they stay 0 for the adapter's lifetime.
 */
package sticker.list

import android.view.LayoutInflater
import com.bratelio.sticker.moudle.main.config.Tab
import com.bratelio.sticker.pojo.OnlineSticker
import diyrecord.DiyRecordStore
import log.Logger
import app.sticker.item.OnlineStickerItem
import app.spread.SpreadHelper

class StickerListWrapperAdapter(
    layoutInflater: LayoutInflater,
    onItemAction: StickerBaseAdapter.ItemActionListener
) : StickerBaseAdapter(layoutInflater, onItemAction) {

    private var wrappedItems: MutableList<OnlineStickerItem>? = null
    private var tab: Tab? = null
    val columnCount: Int by lazy { tabColumnCount() }
    val layoutStyle: Int by lazy { tabLayoutStyle() }
    private val randomStyle: Int by lazy { randomSpan() }

    private fun tabColumnCount(): Int = tab?.redDotTapBehavior ?: 0

    private fun tabLayoutStyle(): Int = tab?.redDotStyle ?: 0

    private fun randomSpan(): Int {
        return (1..2).random()
    }

    private fun tagDiyStickers() {
        Logger.log("StickerWrapAdapt", "tryAddDiyFlag listItem  = " + items?.size)
        // showDiy marks an item directly. Otherwise, when a spread token exists and spread DIY is
        // enabled, the decision is cached per item key. shouldSpreadFor computes it on the first
        // miss and the result is saved whether true or false, so each key is evaluated only once.
        items.forEach { item ->
            if (item is OnlineStickerItem) {
                if (item.data != null) {
                    val sticker = item.data as OnlineSticker
                    if (sticker.showDiy()) {
                        item.count = 1
                        Logger.log("StickerWrapAdapt", "原生diy支持 id = ${sticker.id} url = ${sticker.original}")
                    } else {
                        Logger.log("StickerWrapAdapt", "原生diy不支持 id = ${sticker.id} url = ${sticker.original}")
                        val token = SpreadHelper.getSpreadDiy()
                        if (token != null) {
                            if (SpreadHelper.isSpreadDiyEnabled()) {
                                val flagResult = SpreadHelper.getCachedDiyFlag(item.key)
                                if (flagResult == null) {
                                    val result = SpreadHelper.shouldSpreadFor(token, item.key)
                                    if (result) {
                                        item.count = 1
                                    }
                                    SpreadHelper.saveDiyFlag(item.key, result)
                                } else if (flagResult) {
                                    item.count = 1
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun markPremiumItems() {
        // count is null while wrappedItems has never been set, and otherwise holds the tab's
        // redDotCount or 0; only counts of 1 or more flag anything.
        val count = wrappedItems?.let {
            tab?.redDotCount ?: 0
        }
        if (count != null && count >= 1) {
            // Only the first count items are considered, and among them ids recorded in
            // DiyRecordStore or already HD are skipped. Example: with redDotCount 3 and the second
            // item HD, the first and third items are flagged.
            wrappedItems?.take(count)?.filter {
                with(it.data as OnlineSticker) {
                    !DiyRecordStore.contains(id) && !it.isHD()
                }
            }?.forEach {
                it.hdFlag = 1
            }
        }
    }

    private fun collectStickerItems() {
        // wrappedItems is rebuilt from items on each append rather than extended. When items is
        // empty, the previous list is kept and markPremiumItems still runs on it.
        if (!items.isNullOrEmpty()) {
            wrappedItems = mutableListOf<OnlineStickerItem>().apply {
                addAll(items.filterIsInstance<OnlineStickerItem>())
            }.also { items ->
                Logger.log("StickerWrapAdapt", "listItem size = ${items.size}")
                Logger.log("StickerWrapAdapt", "listItem = $items")
            }
        }
        markPremiumItems()
    }

    override fun appendAll(list: MutableList<out Any>) {
        // super.appendAll runs first, so the tagging and flagging steps see the appended entries
        // in items.
        super.appendAll(list)
        tagDiyStickers()
        collectStickerItems()
    }

    fun setTab(tab: Tab?) {
        this.tab = tab
    }
}
