package com.bratelio.sticker.moudle.main.packs

/**
 * A pack list adapter that shows the "new" label on fresh packs and clears it once opened.
 */
interface PackListWrapperAdapter {
    /** 1 shows the "new" label on new rows. */
    fun newLabelMode(): Int

    /** 0 clears a pack's "new" flag when it is opened. */
    fun clearFlagMode(): Int

    fun refresh()
}
