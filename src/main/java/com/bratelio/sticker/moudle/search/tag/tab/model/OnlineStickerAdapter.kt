/*
 * Moshi adapter that turns one JSON object into an OnlineSticker. It reads the object key by key
 * and hands each known key's value to the matching setter. String arrays go through readStrings,
 * updateTime is wrapped in a Date, and score is read as a double and narrowed to a float. Unknown
 * keys are skipped. toJson writes nothing, so the adapter is only useful for reading.
 */
package com.bratelio.sticker.moudle.search.tag.tab.model

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import com.bratelio.sticker.pojo.OnlineSticker
import java.util.Date

class OnlineStickerAdapter : JsonAdapter<OnlineSticker>() {

    /**
     * Reads a JSON array into a new list, calling nextString on each element in order, so
     * ["cat","dog"] becomes a list of "cat" and "dog".
     */
    private fun readStrings(reader: JsonReader): List<String>? {
        if (reader.hasNext()) {
            reader.beginArray()
            val ret = mutableListOf<String>()
            while (reader.hasNext()) {
                ret.add(reader.nextString())
            }
            reader.endArray()
            return ret
        }
        return null
    }

    // Serialization is not supported; nothing is written.
    @ToJson
    override fun toJson(writer: JsonWriter, value: OnlineSticker?) {
    }

    /**
     * beginObject throws if the current token is not an object, so a JSON null here raises an
     * error instead of returning null.
     */
    @FromJson
    override fun fromJson(reader: JsonReader): OnlineSticker {
        // Fields whose keys are absent from the JSON keep whatever defaults OnlineSticker's no-arg
        // constructor gives them.
        val obj = OnlineSticker()
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys must match exactly. A repeated key calls its setter again, so the last value
            // wins. Each branch reads a fixed token type, so a value of another type, such as a
            // string under "dCount", makes the reader throw.
            when (reader.nextName()) {
                "id" -> obj.setId(reader.nextString())
                "textField" -> obj.setTextField(reader.nextString())
                "cover" -> obj.setCover(reader.nextString())
                "tags" -> obj.setTags(readStrings(reader))
                "authorId" -> obj.setAuthorId(reader.nextString())
                "authorName" -> obj.setAuthorName(reader.nextString())
                "authorAvatar" -> obj.setAuthorAvatar(reader.nextString())
                "info" -> obj.setInfo(reader.nextString())
                "fullText" -> obj.setFullText(reader.nextString())
                "aiTags" -> obj.setAiTags(readStrings(reader))
                "ralreLin" -> obj.setRalreLin(reader.nextString())
                "isTemplate" -> obj.setIsTemplate(reader.nextInt())
                "templateId" -> obj.setTemplateId(reader.nextString())
                "telegramName" -> obj.setTelegramName(reader.nextString())
                "classification" -> obj.setClassification(reader.nextString())
                "dCount" -> obj.setdCount(reader.nextLong())
                "rCount" -> obj.setrCount(reader.nextLong())
                "bCount" -> obj.setbCount(reader.nextLong())
                "cCount" -> obj.setcCount(reader.nextLong())
                "isDelete" -> obj.setIsDelete(reader.nextInt())
                "sCount" -> obj.setsCount(reader.nextLong())
                "thumbup" -> obj.setThumbup(reader.nextLong())
                "size" -> obj.setSize(reader.nextLong())
                "lCount" -> obj.setlCount(reader.nextLong())
                "updateTime" -> {
                    // Date(long) reads the number as milliseconds since the Unix epoch, so 1500
                    // means 1.5 seconds after it.
                    val l = reader.nextLong()
                    obj.setUpdateTime(Date(l))
                }
                "anim" -> obj.setAnim(reader.nextInt())
                "original" -> obj.setOriginal(reader.nextString())
                "favor" -> obj.setFavor(reader.nextLong())
                "isHD" -> obj.setIsHD(reader.nextInt())
                "styleContent" -> obj.setStyleContent(reader.nextString())
                "styleId" -> obj.setStyleId(reader.nextString())
                "shareLink" -> obj.setShareLink(reader.nextString())
                "isFeature" -> obj.setIsFeature(reader.nextInt())
                "artist" -> obj.setArtist(reader.nextInt())
                "emojis" -> obj.setEmojis(readStrings(reader))
                "portal" -> obj.setPortal(reader.nextString())
                "contentLang" -> obj.setContentLang(reader.nextLong())
                "isTg" -> obj.setIsTg(reader.nextInt())
                "score" -> obj.setScore(reader.nextDouble().toFloat())
                "state" -> obj.setState(reader.nextInt())
                "valid" -> obj.setValid(reader.nextBoolean())
                "allowSearch" -> obj.setAllowSearch(reader.nextInt())
                "signedUrl" -> obj.setSignedUrl(reader.nextString())
                "thumbnail" -> obj.setThumbnail(reader.nextString())
                "vipLevel" -> obj.setVipLevel(reader.nextInt())
                "diyFlag" -> obj.setDiyFlag(reader.nextInt())
                "shortId" -> obj.setShortId(reader.nextString())
                else -> reader.skipValue()
            }
        }
        // Consuming the closing brace leaves the reader just past this object, which the caller
        // needs when this sticker is one element of a larger array.
        reader.endObject()
        return obj
    }
}
