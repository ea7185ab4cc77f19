package com.bratelio.sticker.moudle.main.style.bookmark

import android.view.LayoutInflater
import android.view.View
import app.sticker.item.BaseStickerItem
import app.sticker.item.OnlineStickerItem
import feed.items.FeedItem
import sticker.list.StickerBaseAdapter

/**
 * The bookmark page's sticker grid with its load-more footer. A tap on an online sticker goes to
 * [onItemClick]; the secondary action does nothing here.
 */
class BookmarkAdapter(
    inflater: LayoutInflater,
    onItemClick: (View, OnlineStickerItem) -> Unit
) : StickerBaseAdapter(inflater, object : StickerBaseAdapter.ItemActionListener {
    override fun onPrimaryAction(view: View, item: BaseStickerItem) {
        if (item is OnlineStickerItem) {
            onItemClick(view, item)
        }
    }

    override fun onSecondaryAction(view: View, item: BaseStickerItem) {
    }
}) {

    /** Every entry of this list is a FeedItem (the base adapter reads each one as such). */
    override fun getItems(): MutableList<FeedItem> = super.getItems() as MutableList<FeedItem>
}
