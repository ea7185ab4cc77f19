package diyrecord

import app.storage.PreferenceStore

/**
 * Ids of the marked stickers the user has already tapped, kept across launches so the mark is not
 * put on them again.
 */
object DiyRecordStore {
    private const val KEY = "key_diy_record_sticker_ids"

    fun record(id: String) {
        PreferenceStore.getInstance().addToList(KEY, id)
    }

    fun contains(id: String): Boolean = PreferenceStore.getInstance().contains(KEY, id)
}
