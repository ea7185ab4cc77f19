/*
 * Creates the collections database through Room's open helper. The delegate builds three tables
 * plus Room's master table. When the database opens, the delegate points mDatabase at it, starts
 * invalidation tracking over those same tables and runs the registered callbacks. clearAllTables
 * empties all three tables in one transaction. The DAO is built once, on first use, behind a
 * double-checked lock.
 */
package com.calrolin.collection

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomMasterTable
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.collection.data.EntryCollectionDao
import app.collection.data.EntryCollectionDao_Impl

/**
 * The implementation Room.databaseBuilder looks up for CollectionsDatabase (by the `_Impl` name):
 * it creates the schema of version 2 and hands out the DAO.
 */
class CollectionsDatabase_Impl : CollectionsDatabase() {

    /**
     * Volatile, so that a thread reading dao outside the lock sees the instance published inside
     * it.
     */
    @Volatile
    private var dao: EntryCollectionDao? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(VERSION) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                CREATE_TABLES.forEach { db.execSQL(it) }
                // Room's master table and its identity-hash row are written after the app tables.
                // RoomOpenHelper reads that row on later opens to check the stored schema
                // identity.
                db.execSQL(RoomMasterTable.CREATE_QUERY)
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH))
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                // IF EXISTS stops a drop from failing when a table was never created.
                TABLES.forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                mCallbacks?.forEach { it.onCreate(db) }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // mDatabase must be set before the tracker is initialised on the same connection.
                mDatabase = db
                internalInitInvalidationTracker(db)
                mCallbacks?.forEach { it.onOpen(db) }
            }

            // Schema validation always passes, so existing tables are accepted without any column
            // checks.
            override fun onValidateSchema(db: SupportSQLiteDatabase) = RoomOpenHelper.ValidationResult(true, null)
        }, IDENTITY_HASH, IDENTITY_HASH)
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(callback)
                .build()
        )
    }

    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, *TABLES)

    override fun clearAllTables() {
        val db = openHelper.writableDatabase
        try {
            db.beginTransaction()
            // The CREATE statements declare no foreign keys, so the tables can be emptied in any
            // order.
            TABLES.forEach { db.execSQL("DELETE FROM `$it`") }
            db.setTransactionSuccessful()
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise the
            // deletes roll back.
            db.endTransaction()
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite rejects VACUUM inside a transaction, so it runs only when none is open.
            if (!db.inTransaction()) db.execSQL("VACUUM")
        }
    }

    override fun entryCollectionDao(): EntryCollectionDao =
        dao ?: synchronized(this) { dao ?: EntryCollectionDao_Impl(this).also { dao = it } }

    private companion object {
        const val VERSION = 2
        const val IDENTITY_HASH = "c0a1e7d2b5f84c3e9a6d1f0b7e2c4a58"
        val TABLES = arrayOf("lib_entry_collection", "lib_entry_sticker", "lib_entry_collection_sticker")
        /**
         * Collections are keyed by name rather than id. The link table points to a collection by
         * that name and to a sticker by its id.
         */
        val CREATE_TABLES = listOf(
            "CREATE TABLE IF NOT EXISTS `lib_entry_collection` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, " +
                "`anim` INTEGER NOT NULL, `allowSearch` INTEGER NOT NULL, `updateId` INTEGER NOT NULL, " +
                "`sourceType` INTEGER NOT NULL, `sourceValue` TEXT, PRIMARY KEY(`name`))",
            "CREATE TABLE IF NOT EXISTS `lib_entry_sticker` (`id` TEXT NOT NULL, `anim` INTEGER NOT NULL, " +
                "`thumbnail` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `lib_entry_collection_sticker` (`collectionName` TEXT NOT NULL, " +
                "`stickerId` TEXT NOT NULL, PRIMARY KEY(`collectionName`, `stickerId`))"
        )
    }
}
