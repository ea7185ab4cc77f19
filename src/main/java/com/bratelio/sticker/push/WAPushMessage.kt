/*
 * Holds one push message read from JSON. thumbUri and isAnim are mutable and the adapter neither
 * reads nor writes them, so they keep their defaults after parsing.
 */
package com.bratelio.sticker.push

import android.net.Uri
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WAPushMessage(
    val style: Int,
    val title: String,
    val body: String,
    val deeplink: String,
    val label: String,
    val thumb: String? = null,
    val buttonText: List<String>? = null,
    var thumbUri: Uri? = null,
    var isAnim: Int = 0

) {

    override fun toString(): String {
        return "WAPushMessage(style=$style, title=$title, body=$body, deeplink=$deeplink, label=$label, thumb=$thumb, buttonText=$buttonText, thumbUri=$thumbUri, isAnim=$isAnim)"
    }
}
