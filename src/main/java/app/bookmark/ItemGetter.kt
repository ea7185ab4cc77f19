package app.bookmark

import app.collection.data.BookmarkItem

class ItemGetter(
    private val items: List<BookmarkItem>
) {
    // Content type of a grid item; no content types are used
    fun getItem(index: Int): Any? {
        // An out-of-range index still throws, although the item is discarded.
        items[index]
        return null
    }
}
