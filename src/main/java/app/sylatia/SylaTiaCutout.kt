/*
 * Describes one rounded rectangle, with corner radius, for the overlay to clear from its scrim.
 */
package app.sylatia

import android.graphics.RectF

data class SylaTiaCutout(
    val rect: RectF,
    val radius: Float,
)
