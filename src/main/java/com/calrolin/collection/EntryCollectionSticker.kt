package com.calrolin.collection

import androidx.room.Entity

/**
 * A row of `lib_entry_collection_sticker`: links a sticker to a collection (by the collection's name).
 */
@Entity(tableName = "lib_entry_collection_sticker", primaryKeys = ["collectionName", "stickerId"])
data class EntryCollectionSticker(
    val collectionName: String,
    val stickerId: String
)
