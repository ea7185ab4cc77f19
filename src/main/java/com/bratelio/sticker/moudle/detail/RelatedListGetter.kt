/*
 * Reads the activity's related-pack list at each call; the list may hold nulls.
 */
package com.bratelio.sticker.moudle.detail

internal class RelatedListGetter(
    private val activity: PackDetail2Activity
) : () -> List<StickerPackDb?> {
    override fun invoke(): List<StickerPackDb?> = getRelatedItemsStatic(activity)
}
