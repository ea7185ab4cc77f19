package packdetail

import app.sticker2.WaFolderHelper
import app.storage.PreferenceStore

/** How often pack-detail pages have been opened (kept across runs), and what they refresh on resume. */
object PackDetailSession {
    private const val KEY_OPEN_COUNT = "pack_detail_open_count"

    /** A pack-detail page was opened. */
    fun onOpen() {
        PreferenceStore.getInstance().increment(KEY_OPEN_COUNT)
    }

    /** The number of pack-detail pages opened so far. */
    fun openCount(): Int = PreferenceStore.getInstance().getInt(KEY_OPEN_COUNT, 0)

    /** The WhatsApp sticker folder access may have changed while the page was away. */
    fun refreshCache() {
        WaFolderHelper.refresh()
    }
}
