/*
 * Maps a push portal and animation flag to a source-type string, giving null for an empty or
 * unrecognized portal.
 */
package app.push

import android.text.TextUtils

object PushSourceMapper {
    @JvmStatic
    fun resolveSourceType(portal: String?, animFlag: Int?): String? {
        if (TextUtils.isEmpty(portal)) {
            return null
        }

        return when (portal) {
            "push" -> if (animFlag == 1) "anim" else "static"
            "WASession", "push_wa" -> if (animFlag == 1) "wa_anim" else "wa_static"
            else -> null
        }
    }
}
