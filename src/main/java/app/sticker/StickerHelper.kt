/*
 * Produces a copy of a sticker template with all material text cleared, and counts how many
 * materials are of the text type.
 */
package app.sticker

import com.bratelio.sticker.moudle.maker.StickerTemplate
import com.bratelio.sticker.utils.StringUtils
import log.Logger

object StickerHelper {
    @JvmStatic
    fun withoutText(template: StickerTemplate?): Pair<Int, StickerTemplate?> {
        var styleCount = 0
        try {
            val result = template?.copy()
            //清空文字
            result?.materials?.forEach { material ->
                if (StringUtils.isEqual(material.material, "text")) {
                    styleCount++
                }
                // Text is cleared on every material, not only on text-type ones; only the count is
                // limited to the text type.
                material.text = null
            }
            Logger.log("StickerHelper", "generateStickerTemplateWithoutText styleCount = $styleCount")
            // A null template gives Pair(0, null).
            return Pair(styleCount, result ?: template)
        } catch (e: Throwable) {
            // On any failure, the count reached so far is returned with the input template rather
            // than the partly cleared copy.
            Logger.log("StickerHelper", "generateStickerTemplateWithoutText styleCount = $styleCount")
            return Pair(styleCount, template)
        }
    }
}
