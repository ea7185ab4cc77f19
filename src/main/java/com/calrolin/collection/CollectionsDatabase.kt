package com.calrolin.collection

import M2.p_2
import M2.q_2
import N2.a_2
import Q2.g_2
import android.content.Context
import core.AppContext
import app.collection.data.EntryCollectionDao

/**
 * Database class with a single shared instance, built through getDatabase; it exposes the entry
 * collection DAO.
 */
abstract class CollectionsDatabase : q_2() {

    abstract fun entryCollectionDao(): EntryCollectionDao

    companion object {
        private var instance: CollectionsDatabase? = null

        /**
         * Returns one shared instance. The static field holds only the application context, never
         * the caller's context.
         */
        fun getDatabase(context: Context): CollectionsDatabase {
            if (instance == null) {
                synchronized(CollectionsDatabase::class) {
                    instance = p_2.a(
                        context.applicationContext,
                        CollectionsDatabase::class.java,
                        "app_collection_database.db"
                    ).c().b(Migration1To2()).d()
                }
            }
            return instance as CollectionsDatabase
        }

        private class Migration1To2 : a_2(1, 2) {

            override fun a(db: g_2) {
                // The rebuilt table is keyed by `name` rather than `id`, so two old rows with the
                // same name make the copy fail on the primary key.
                db.D(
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
                // Names come from the locale active while migrating. Only rows whose name matches
                // one of these strings get sourceType 1.
                val favorites = AppContext.getContext().getString(R.string.collection_liked_anim_sticker)
                val mine = AppContext.getContext().getString(R.string.collection_liked_static_stickers)
                // quotes in the localized names are doubled to stay inside the SQL literals
                db.D(
                    "INSERT INTO `lib_entry_collection_new` ("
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
                // The old table is dropped only after its rows are copied. Its `cloneId` becomes
                // `sourceValue`: a non-empty value gives sourceType 4, anything else 2.
                db.D("DROP TABLE `lib_entry_collection`")
                db.D("ALTER TABLE `lib_entry_collection_new` RENAME TO `lib_entry_collection`")
            }
        }
    }
}
