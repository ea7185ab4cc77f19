package com.calrolin.collection

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of `lib_entry_sticker`: a sticker kept in one or more collections.
 */
@Entity(tableName = "lib_entry_sticker")
data class EntrySticker(
    @PrimaryKey val id: String,
    val anim: Int,
    val thumbnail: String
)
