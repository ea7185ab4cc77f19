/*
 * Opens the SQLite database behind LocalDatabase through Room: creation runs the table statements
 * and records the identity hash, and opening hands the connection to the invalidation tracker and
 * then to registered callbacks. TABLES drives dropping, clearing and change tracking, so a new
 * table belongs in both TABLES and CREATE_TABLES. The DAO is built once, on first request.
 */
package com.bratelio.sticker.moudle.main.mine.v3.data

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomMasterTable
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.mine.loader.MineLocalDao
import app.mine.loader.MineLocalDaoImpl

/**
 * The implementation Room.databaseBuilder looks up for LocalDatabase (by the `_Impl` name): the
 * tables mine_local_sticker and mine_local_pack, version 1.
 */
class LocalDatabase_Impl : LocalDatabase() {

    /**
     * Volatile so that a DAO published by one thread inside the lock is seen by other threads that
     * read it outside the lock.
     */
    @Volatile
    private var dao: MineLocalDao? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Delegate(1) declares schema version 1; the two hash arguments are what Room stores and
        // compares for this schema.
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                CREATE_TABLES.forEach { db.execSQL(it) }
                db.execSQL(RoomMasterTable.CREATE_QUERY)
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH))
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                TABLES.forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                mCallbacks?.forEach { it.onCreate(db) }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // Stored before tracker setup and callbacks, so both work against the open
                // connection.
                mDatabase = db
                internalInitInvalidationTracker(db)
                mCallbacks?.forEach { it.onOpen(db) }
            }
        }, IDENTITY_HASH, IDENTITY_HASH)
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(callback)
                .build()
        )
    }

    override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this, *TABLES)

    override fun clearAllTables() {
        val db = openHelper.writableDatabase
        try {
            db.beginTransaction()
            TABLES.forEach { db.execSQL("DELETE FROM `$it`") }
            // Reached only after every DELETE succeeds; otherwise endTransaction in the finally
            // block rolls all the deletes back.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Double-checked: the second null test inside the lock stops two threads from each building a
     * DAO.
     */
    override fun packDao(): MineLocalDao =
        dao ?: synchronized(this) { dao ?: MineLocalDaoImpl(this).also { dao = it } }

    private companion object {
        /**
         * Must equal the hash Room stored when the file was created, so it changes together with
         * the schema.
         */
        const val IDENTITY_HASH = "5d3b8e1f0a7c4b2e9f6a1d8c3e0b7a42"
        val TABLES = arrayOf("mine_local_sticker", "mine_local_pack")
        val CREATE_TABLES = listOf(
            "CREATE TABLE IF NOT EXISTS `mine_local_sticker` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, " +
                "`anim` INTEGER NOT NULL, `classification` TEXT, `templateId` TEXT, `bgId` TEXT, `styleTid` TEXT, " +
                "`createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `mine_local_pack` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, " +
                "`anim` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`id`))"
        )
    }
}
