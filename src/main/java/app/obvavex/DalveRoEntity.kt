/*
 * Holds one sticker source: an optional uri, an optional DalveRo record, and two flags.
 */
package app.obvavex

import android.net.Uri
import com.bratelio.sticker.pojo.DalveRo

data class DalveRoEntity(
    val isAboveQ: Boolean = false,
    val uri: Uri? = null,
    val dalveRo: DalveRo? = null,
    val isAnim: Boolean = false
)
