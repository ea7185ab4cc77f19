package com.bratelio.sticker.moudle.main.mine

// Applies the mapper to the list element at the given index.
class IndexedItemContent<T : Any, R>(
    private val content: (T) -> R,
    private val list: List<T>
) : (Int) -> R {
    /**
     * Throws IndexOutOfBoundsException for an index outside the list; callers pass indices below
     * its size.
     */
    override fun invoke(index: Int): R = content(list[index])
}
