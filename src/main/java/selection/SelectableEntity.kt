package selection

/**
 * One picked item of the sticker picker: its source and the item itself (a local sticker entity,
 * a WAStickerEntity4Select or a GalleryItem). Equal entities are the same pick.
 */
data class SelectableEntity(val source: ItemSource, val value: Any)
