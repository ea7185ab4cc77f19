/*
 * Extension that returns a new array keeping, in input order, only names absent from AppConfig's
 * default sticker files.
 */
@file:JvmName("StickerFilter")

package app.sticker2

import app.sticker5.ServiceLocator
import remoteconfig.AppConfig

fun Array<String>.filterDefaultStickers(): Array<String> {
    val newList = mutableListOf<String>()
    forEach {
        val config = ServiceLocator.getService(AppConfig::class.java)
        if (!config.getDefaultStickerFiles().contains(it)) {
            newList.add(it)
        }
    }
    return newList.toTypedArray()
}
