/*
 * Extension functions convert between the external entry types and the app's StickerCollection and
 * StickerItem, copying each field one to one. toCollection fills stickers from CollectionManager
 * when the caller passes none.
 */
package app.collection.data

import com.calrolin.collection.EntryCollection
import com.calrolin.collection.EntrySticker

fun EntryCollection.toCollection(
    stickers: List<StickerItem> = CollectionManager.getStickersInCollection(name),
): StickerCollection = StickerCollection(
    id = id,
    name = name,
    anim = anim,
    allowSearch = allowSearch,
    updateId = updateId,
    sourceType = sourceType,
    sourceValue = sourceValue,
    stickers = stickers,
)

fun EntrySticker.toStickerItem(): StickerItem = StickerItem(
    id = id,
    anim = anim,
    thumbnail = thumbnail,
)

fun StickerItem.toEntrySticker(): EntrySticker = EntrySticker(
    id,
    anim,
    thumbnail,
)
