/*
 * Supplies the fallback "no style" text style from a built-in JSON string. parseStyles reads the
 * JSON with Gson, routes each MakerStyleEntity through MakerStyleTypeAdapter, and passes the list
 * to CollectionUtils.sanitize before returning it. defaultStyles is its only caller.
 */
package com.yalantis.ucrop.widgets.photoeditor

import com.bratelio.sticker.moudle.maker.data.MakerStyleEntity
import com.bratelio.sticker.moudle.maker.data.MakerStyleTypeAdapter
import com.bratelio.sticker.utils.CollectionUtils
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

/**
 * 功能描述 : 没有样式
 */
object NoStyle {
    private fun parseStyles(json: String?): List<MakerStyleEntity?> {
        val gson = GsonBuilder()
            .registerTypeAdapter(MakerStyleEntity::class.java, MakerStyleTypeAdapter())
            .create()
        // The TypeToken keeps the generic element type, which a plain List class token would lose.
        val listType = object : TypeToken<List<MakerStyleEntity?>>() {}.type
        val list = gson.fromJson<List<MakerStyleEntity?>>(json, listType)
        CollectionUtils.sanitize(list)
        return list
    }

    @JvmStatic
    fun defaultStyles(): List<MakerStyleEntity?> {
        // One style with id "no_style", whose content is itself an escaped JSON string: empty
        // centred text in Anton at size 52, white fill with a black stroke of width 1, placed at
        // (256, 256) with scale 1 and no rotation.
        return parseStyles("[{\"id\":\"no_style\",\"content\":\"{\\\"material\\\":\\\"text\\\",\\\"text\\\":\\\"\\\",\\\"region\\\":{\\\"scale\\\":1,\\\"cx\\\":256,\\\"cy\\\":256,\\\"rotation\\\":0},\\\"textStyle\\\":{\\\"fontSize\\\":52,\\\"fontFamily\\\":\\\"Anton\\\",\\\"align\\\":\\\"center\\\",\\\"textColor\\\":{\\\"mode\\\":\\\"solid\\\",\\\"colors\\\":[\\\"#ffffff\\\"]},\\\"stroke\\\":\\\"#000000\\\",\\\"strokeWidth\\\":1,\\\"textShadow\\\":{\\\"dx\\\":0,\\\"dy\\\":0,\\\"color\\\":\\\"#00000000\\\",\\\"radius\\\":0}}}\",\"thumb\":\"https://img.cdn.example/stickerStyles/ff7a19c484f2081cb8af61480d77cee5.webp\"}]")
    }
}
