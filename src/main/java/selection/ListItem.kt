package selection

/** An entry of the local sticker picker's list. */
interface ListItem

/** A list entry that is not a sticker (the leading empty-state or spacer row). */
interface HeaderMarker : ListItem

/** A local sticker that can be picked. */
interface StickerItem : ListItem

/** A sticker that is still downloading. */
interface DownloadingItem : ListItem
