/*
 * Implements the collection DAO with hand-written SQL on the Room database. Reads go through
 * query, which runs a parameterized statement and maps each cursor row with one of the readers.
 * Updates and deletes go through update, which binds its varargs in order and returns the
 * changed-row count, and inserts go through insert with ContentValues. Three tables are used:
 * collections keyed by name, stickers by id, and link rows pairing a collection name with a
 * sticker id.
 */
package app.collection.data

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import com.calrolin.collection.EntryCollection
import com.calrolin.collection.EntryCollectionSticker
import com.calrolin.collection.EntrySticker

/**
 * EntryCollectionDao over the Room database's SQLite connection. Every value is bound as a query
 * parameter.
 */
class EntryCollectionDao_Impl(private val db: RoomDatabase) : EntryCollectionDao {

    /**
     * A getter, so the writable database is fetched from the open helper on each use rather than
     * held.
     */
    private val writable get() = db.openHelper.writableDatabase

    /**
     * use closes the cursor even if read throws; the list is presized to the cursor count and
     * keeps cursor order.
     */
    private fun <T> query(sql: String, args: Array<Any?>, read: (Cursor) -> T): List<T> {
        db.query(SimpleSQLiteQuery(sql, args)).use { c ->
            val list = ArrayList<T>(c.count)
            while (c.moveToNext()) list.add(read(c))
            return list
        }
    }

    /**
     * Columns are found by name, so this reader fails with IllegalArgumentException if a query
     * does not select them all; the two flags map 0 to false and any other value to true.
     */
    private fun readCollection(c: Cursor) = EntryCollection(
        id = c.getString(c.getColumnIndexOrThrow("id")),
        name = c.getString(c.getColumnIndexOrThrow("name")),
        anim = c.getInt(c.getColumnIndexOrThrow("anim")),
        allowSearch = c.getInt(c.getColumnIndexOrThrow("allowSearch")) != 0,
        updateId = c.getInt(c.getColumnIndexOrThrow("updateId")) != 0,
        sourceType = c.getInt(c.getColumnIndexOrThrow("sourceType")),
        sourceValue = c.getColumnIndexOrThrow("sourceValue").let { if (c.isNull(it)) null else c.getString(it) }
    )

    private fun readSticker(c: Cursor) = EntrySticker(
        id = c.getString(c.getColumnIndexOrThrow("id")),
        anim = c.getInt(c.getColumnIndexOrThrow("anim")),
        thumbnail = c.getString(c.getColumnIndexOrThrow("thumbnail"))
    )

    private fun readLink(c: Cursor) = EntryCollectionSticker(
        collectionName = c.getString(c.getColumnIndexOrThrow("collectionName")),
        stickerId = c.getString(c.getColumnIndexOrThrow("stickerId"))
    )

    private fun update(sql: String, vararg args: Any?): Int {
        val statement = writable.compileStatement(sql)
        args.forEachIndexed { i, v ->
            when (v) {
                // Parameters are 1-based, hence i + 1. Booleans become 1 or 0, and every Number
                // goes through toLong, so 2.7 would bind as 2.
                null -> statement.bindNull(i + 1)
                is String -> statement.bindString(i + 1, v)
                is Boolean -> statement.bindLong(i + 1, if (v) 1 else 0)
                is Number -> statement.bindLong(i + 1, v.toLong())
                else -> statement.bindString(i + 1, v.toString())
            }
        }
        // use closes the compiled statement after it runs; the result is the number of rows
        // changed, 0 when none matched.
        return statement.use { it.executeUpdateDelete() }
    }

    /**
     * CONFLICT_ABORT makes a duplicate key fail the insert with an exception instead of replacing
     * the row.
     */
    private fun insert(table: String, values: ContentValues): Long =
        writable.insert(table, SQLiteDatabase.CONFLICT_ABORT, values)

    override fun findAllCollections() =
        query("SELECT * FROM `lib_entry_collection` ORDER BY rowid", emptyArray(), ::readCollection)

    /**
     * Only name is selected, so column 0 is read directly instead of through readCollection.
     */
    override fun findCollectionNames() =
        query("SELECT `name` FROM `lib_entry_collection` ORDER BY rowid", emptyArray()) { it.getString(0) }

    override fun findCollectionsByName(name: String) =
        query("SELECT * FROM `lib_entry_collection` WHERE `name` = ?", arrayOf(name), ::readCollection)

    override fun findCollectionsByAnim(anim: Int, anim2: Int) =
        query("SELECT * FROM `lib_entry_collection` WHERE `anim` IN (?, ?) ORDER BY rowid", arrayOf(anim, anim2), ::readCollection)

    /**
     * A row matches when its sourceType bits are a subset of the argument: a stored 5 with
     * argument 7 gives 5 & 7 = 5 and matches, while argument 4 gives 4 and does not.
     */
    override fun findCollectionsByNameAndSourceType(name: String, sourceType: Int) = query(
        "SELECT * FROM `lib_entry_collection` WHERE `name` = ? AND (`sourceType` & ?) = `sourceType`",
        arrayOf(name, sourceType), ::readCollection
    )

    override fun insertCollection(collection: EntryCollection): Long = insert("lib_entry_collection", ContentValues().apply {
        put("id", collection.id)
        put("name", collection.name)
        put("anim", collection.anim)
        put("allowSearch", collection.allowSearch)
        put("updateId", collection.updateId)
        put("sourceType", collection.sourceType)
        put("sourceValue", collection.sourceValue)
    })

    override fun deleteCollection(name: String) =
        update("DELETE FROM `lib_entry_collection` WHERE `name` = ?", name)

    /**
     * The count covers rows with this name whose anim is -1 or the given value.
     */
    override fun updateCollectionAnim(name: String, anim: Int) = update(
        "UPDATE `lib_entry_collection` SET `anim` = `anim` WHERE `name` = ? AND (`anim` = -1 OR `anim` = ?)", name, anim
    )

    override fun setCollectionSearchable(name: String) =
        update("UPDATE `lib_entry_collection` SET `allowSearch` = 1 WHERE `name` = ?", name)

    override fun markCollectionUpdated(name: String) =
        update("UPDATE `lib_entry_collection` SET `updateId` = 1 WHERE `name` = ?", name)

    override fun findStickersByIds(ids: List<String>): List<EntrySticker> {
        // An empty list returns at once without touching the database.
        if (ids.isEmpty()) return emptyList()
        // Chunked to stay under SQLite's limit of bound parameters.
        return ids.chunked(RoomDatabase.MAX_BIND_PARAMETER_CNT).flatMap { chunk ->
            val marks = chunk.joinToString(",") { "?" }
            // With a limit of N parameters, 2N + 1 ids run three queries of N, N and 1 marks, and
            // their results are joined in chunk order.
            query("SELECT * FROM `lib_entry_sticker` WHERE `id` IN ($marks)", chunk.toTypedArray(), ::readSticker)
        }
    }

    override fun insertSticker(sticker: EntrySticker): Long = insert("lib_entry_sticker", ContentValues().apply {
        put("id", sticker.id)
        put("anim", sticker.anim)
        put("thumbnail", sticker.thumbnail)
    })

    override fun updateSticker(sticker: EntrySticker) = update(
        "UPDATE `lib_entry_sticker` SET `anim` = ?, `thumbnail` = ? WHERE `id` = ?", sticker.anim, sticker.thumbnail, sticker.id
    )

    override fun findStickersInCollection(name: String) = query(
        "SELECT * FROM `lib_entry_collection_sticker` WHERE `collectionName` = ? ORDER BY rowid", arrayOf(name), ::readLink
    )

    override fun findCollectionStickersBySticker(stickerId: String) = query(
        "SELECT * FROM `lib_entry_collection_sticker` WHERE `stickerId` = ? ORDER BY rowid", arrayOf(stickerId), ::readLink
    )

    override fun findCollectionStickers(name: String, stickerId: String) = query(
        "SELECT * FROM `lib_entry_collection_sticker` WHERE `collectionName` = ? AND `stickerId` = ?",
        arrayOf(name, stickerId), ::readLink
    )

    override fun insertCollectionSticker(link: EntryCollectionSticker): Long =
        insert("lib_entry_collection_sticker", ContentValues().apply {
            put("collectionName", link.collectionName)
            put("stickerId", link.stickerId)
        })

    /**
     * The same pair is used in SET and WHERE, so the count is the number of link rows that already
     * hold that collection name and sticker id.
     */
    override fun updateCollectionSticker(link: EntryCollectionSticker) = update(
        "UPDATE `lib_entry_collection_sticker` SET `collectionName` = ?, `stickerId` = ? WHERE `collectionName` = ? AND `stickerId` = ?",
        link.collectionName, link.stickerId, link.collectionName, link.stickerId
    )

    /**
     * Removes rows with that exact pairing; neither the collection row nor the sticker row is
     * touched.
     */
    override fun deleteCollectionSticker(name: String, stickerId: String) = update(
        "DELETE FROM `lib_entry_collection_sticker` WHERE `collectionName` = ? AND `stickerId` = ?", name, stickerId
    )
}
