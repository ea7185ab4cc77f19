package com.bratelio.sticker.moudle.main.mine.v3.data

import database.BaseDatabase
import app.mine.loader.MineLocalDao

abstract class LocalDatabase: BaseDatabase() {
    
    /**
     * Subclasses supply the DAO used for locally stored packs.
     */
    abstract fun packDao(): MineLocalDao
}
