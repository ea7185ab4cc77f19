/*
 * Holds five fixed tag colors and the tag configs parsed from a remote-config JSON string. The
 * configs are parsed on the first lookup and cached for the life of the process, so later
 * remote-config changes are not picked up. getTagConfig returns the enabled config that matches
 * both a type and a page key.
 */
package ai.tagsearch

import android.graphics.Color
import app.config2.RemoteConfigLoader
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.bratelio.sticker.moudle.tag.data.TagConfig
import log.Logger2

object TagUtils {
    private val tagsLazy by lazy {
        loadTags()
    }

    private val colors = arrayListOf(
        Color.parseColor("#A79BFF"),
        Color.parseColor("#9FDAFF"),
        Color.parseColor("#FFD9F0"),
        Color.parseColor("#FF9AB5"),
        Color.parseColor("#757EF4"),
    )

    /**
     * Returns the shared list itself, so a caller that changes it changes it for every later
     * caller.
     */
    fun getColors(): ArrayList<Int> {
        return colors
    }

    // Missing, empty or unparsable JSON yields an empty list.
    private fun parseTags(json: String?): List<TagConfig> {
        // runCatching is inline, so the returns inside the lambda leave parseTags directly. Any
        // exception from Moshi falls through to getOrElse.
        return kotlin.runCatching {
            if (json.isNullOrEmpty()) {
                return listOf()
            }

            val type = Types.newParameterizedType(List::class.java, TagConfig::class.java)
            val adapter: JsonAdapter<List<TagConfig>> =
                Moshi.Builder().build().adapter(type)
            // fromJson gives null for a JSON null literal, and that is turned into an empty list.
            return adapter.fromJson(json) ?: listOf()
        }.getOrElse {
            listOf()
        }
    }

    private fun getTags(): List<TagConfig> {
        return tagsLazy
    }

    private fun loadTags(): List<TagConfig> {
        val tags = parseTags(
            RemoteConfigLoader.getInstance().editorChoiceHeaderConfig
        )

        Logger2.log("TagUtils", "tags : $tags")

        return tags
    }

    fun getTagConfig(type: String, pageKey: String?): TagConfig? {
        Logger2.log("TagUtils", "pageKey = $pageKey")

        // A null or empty key returns early, before the tags are loaded.
        if (pageKey.isNullOrEmpty()) {
            return null
        }

        // find returns the first match in list order, so any later duplicate entries are ignored.
        // Only entries whose enable is exactly true count.
        val result = getTags().find {
            it.type == type && it.key == pageKey && it.enable == true
        }

        Logger2.log("TagUtils", "result = $result")
        return result
    }
}
