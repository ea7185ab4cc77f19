/*
 * Recognises box-separate packs and ids by the "box_separate_" prefix; null or empty identifiers
 * never match.
 */
@file:JvmName("StickerPackKt")

package app.extensions

import com.bratelio.sticker.pojo.StickerPack

fun StickerPack.isBoxSeparatePack(): Boolean {
    return !identifier.isNullOrEmpty() && identifier.startsWith("box_separate_")
}

fun String.isBoxSeparateId(): Boolean {
    return isNotEmpty() && startsWith("box_separate_")
}
