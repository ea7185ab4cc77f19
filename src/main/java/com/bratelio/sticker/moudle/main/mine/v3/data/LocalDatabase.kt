package com.bratelio.sticker.moudle.main.mine.v3.data

import android.content.Context
import androidx.room.Room
import database.BaseDatabase
import app.mine.loader.MineLocalDao

abstract class LocalDatabase: BaseDatabase() {
    
    /**
     * Subclasses supply the DAO used for locally stored packs.
     */
    abstract fun packDao(): MineLocalDao

    companion object {
        @Volatile
        private var instance: LocalDatabase? = null

        /** The one database of the "mine" space, opened on first use (pack screens read it while binding rows). */
        @JvmStatic
        fun get(context: Context): LocalDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, LocalDatabase::class.java, "mine_local.db")
                .allowMainThreadQueries().build().also { instance = it }
        }
    }
}
