package app.collection.data

import com.calrolin.collection.EntryCollection
import com.calrolin.collection.EntryCollectionSticker
import com.calrolin.collection.EntrySticker

/**
 * Access to the collections database (CollectionsDatabase). Inserts return the row id, updates and
 * deletes the number of rows they touched (0 when none matched).
 */
interface EntryCollectionDao {
    fun findAllCollections(): List<EntryCollection>

    /** Collection names in the order they were created. */
    fun findCollectionNames(): List<String>

    fun findCollectionsByName(name: String): List<EntryCollection>

    /** Collections whose anim is one of the two given values. */
    fun findCollectionsByAnim(anim: Int, anim2: Int): List<EntryCollection>

    /** The named collection when all of its sourceType bits are set in [sourceType]. */
    fun findCollectionsByNameAndSourceType(name: String, sourceType: Int): List<EntryCollection>

    /** Inserting a name that exists throws (the name is the key). */
    fun insertCollection(collection: EntryCollection): Long

    fun deleteCollection(name: String): Int

    /** Counts the named collection when it takes stickers of [anim] (its anim is that or -1). */
    fun updateCollectionAnim(name: String, anim: Int): Int

    fun setCollectionSearchable(name: String): Int

    fun markCollectionUpdated(name: String): Int

    fun findStickersByIds(ids: List<String>): List<EntrySticker>

    fun insertSticker(sticker: EntrySticker): Long

    fun updateSticker(sticker: EntrySticker): Int

    /** The links of a collection, in the order they were added. */
    fun findStickersInCollection(name: String): List<EntryCollectionSticker>

    fun findCollectionStickersBySticker(stickerId: String): List<EntryCollectionSticker>

    fun findCollectionStickers(name: String, stickerId: String): List<EntryCollectionSticker>

    fun insertCollectionSticker(link: EntryCollectionSticker): Long

    fun updateCollectionSticker(link: EntryCollectionSticker): Int

    fun deleteCollectionSticker(name: String, stickerId: String): Int
}
