package com.calrolin.collection

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of `lib_entry_collection`: one local collection, keyed by its name. anim is 1 (animated
 * stickers), 0 (static) or -1 (both); updateId is true once the online copy carries this id;
 * sourceType is a bit set of where the collection came from, sourceValue its source (e.g. a clone id).
 */
@Entity(tableName = "lib_entry_collection")
data class EntryCollection(
    @ColumnInfo(name = "id") val id: String,
    @PrimaryKey @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "anim") val anim: Int,
    @ColumnInfo(name = "allowSearch") val allowSearch: Boolean,
    @ColumnInfo(name = "updateId") val updateId: Boolean,
    @ColumnInfo(name = "sourceType") val sourceType: Int,
    @ColumnInfo(name = "sourceValue") val sourceValue: String?
)
