package database

import androidx.room.RoomDatabase

/**
 * Base of the app's Room databases.
 */
abstract class BaseDatabase : RoomDatabase()
