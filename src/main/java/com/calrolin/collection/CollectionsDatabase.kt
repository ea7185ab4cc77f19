/*
 * Defines the Room database that stores entry collections, stickers and the entity linking them,
 * and hands out one lazily built instance per process. `getDatabase` builds it on first call with
 * double-checked locking, so every caller then shares the same object. Opening a version 1 file
 * runs `Migration1To2`, which rebuilds the collection table with `name` as primary key. During
 * that rebuild it also derives a `sourceType` for each row from its name and `cloneId`.
 */
package com.calrolin.collection

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import android.content.Context
import core.AppContext
import app.collection.data.EntryCollectionDao

@Database(
    entities = [EntryCollection::class, EntrySticker::class, EntryCollectionSticker::class],
    version = 2,
    exportSchema = false
)
abstract class CollectionsDatabase : RoomDatabase() {

    abstract fun entryCollectionDao(): EntryCollectionDao

    companion object {
        /**
         * Volatile so the unsynchronized first null check in another thread sees a fully published
         * instance.
         */
        @Volatile
        private var instance: CollectionsDatabase? = null

        fun getDatabase(context: Context): CollectionsDatabase {
            if (instance == null) {
                // The second null check inside the lock stops a thread that waited here from
                // building another database after the first thread finished.
                synchronized(CollectionsDatabase::class) {
                    if (instance == null) {
                        // The application context is used, so the singleton never keeps an
                        // Activity alive; main-thread queries are allowed, so DAO calls may block
                        // the UI thread.
                        instance = Room.databaseBuilder(
                            context.applicationContext,
                            CollectionsDatabase::class.java,
                            "app_collection_database.db"
                        ).allowMainThreadQueries().addMigrations(Migration1To2()).build()
                    }
                }
            }
            return instance as CollectionsDatabase
        }

        private class Migration1To2 : Migration(1, 2) {

            override fun migrate(db: SupportSQLiteDatabase) {
                // The rebuilt table is keyed by `name` rather than `id`, so of two old rows with the
                // same name only the first is copied (stickers are linked by name, so none are lost).
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `lib_entry_collection_new` ("
                        + "`id` TEXT NOT NULL, "
                        + "`name` TEXT NOT NULL, "
                        + "`anim` INTEGER NOT NULL, "
                        + "`allowSearch` INTEGER NOT NULL, "
                        + "`updateId` INTEGER NOT NULL, "
                        + "`sourceType` INTEGER NOT NULL, "
                        + "`sourceValue` TEXT, "
                        + "PRIMARY KEY(`name`)"
                        + ")"
                )
                // Both names are read from resources when the migration runs, so they follow the
                // device locale at that moment.
                val favorites = AppContext.getContext().getString(R.string.collection_liked_anim_sticker)
                val mine = AppContext.getContext().getString(R.string.collection_liked_static_stickers)
                // quotes in the localized names are doubled to stay inside the SQL literals
                db.execSQL(
                    "INSERT OR IGNORE INTO `lib_entry_collection_new` ("
                        + "`id`, `name`, `anim`, `allowSearch`, `updateId`, `sourceType`, `sourceValue`"
                        + ") SELECT "
                        + "`id`, `name`, `anim`, `allowSearch`, `updateId`, "
                        + "CASE "
                        + "WHEN `name` in ('" + favorites.replace("'", "''") + "','" + mine.replace("'", "''") + "') THEN 1 "
                        + "WHEN `cloneId` IS NOT NULL AND `cloneId` != '' THEN 4 "
                        + "ELSE 2 "
                        + "END, "
                        + "`cloneId` FROM `lib_entry_collection`"
                )
                // The old table must be dropped before the rename, since the rename needs the name
                // `lib_entry_collection` to be free.
                db.execSQL("DROP TABLE `lib_entry_collection`")
                db.execSQL("ALTER TABLE `lib_entry_collection_new` RENAME TO `lib_entry_collection`")
            }
        }
    }
}
