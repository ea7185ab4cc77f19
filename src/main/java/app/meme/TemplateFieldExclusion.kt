/*
 * Gson exclusion strategy that drops any field named updateTime, author or area in every class,
 * while never skipping a whole class.
 */
package app.meme

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.bratelio.sticker.utils.StringUtils

class TemplateFieldExclusion : ExclusionStrategy {

    override fun shouldSkipField(f: FieldAttributes): Boolean {
        return StringUtils.equalsAny(f.name, "updateTime", "author", "area")
    }

    override fun shouldSkipClass(clazz: Class<*>): Boolean {
        return false
    }

}
