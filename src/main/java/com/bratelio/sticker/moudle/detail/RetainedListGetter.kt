/*
 * Reads the activity's related-pack list afresh at each call, nulls included.
 */
package com.bratelio.sticker.moudle.detail

internal class RetainedListGetter(
    private val activity: PackDetail2Activity
) : () -> List<StickerPackDb?> {
    override fun invoke(): List<StickerPackDb?> = getRelatedItemsStatic(activity)
}
