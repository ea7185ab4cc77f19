package com.bratelio.sticker.moudle.main.mine

// Content type for each item: none is set.
private class ItemKeyLambda(val list: List<StickerPreviewItem>) : (i: Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index, though null is always returned.
        list[index]
        return null
    }
}
