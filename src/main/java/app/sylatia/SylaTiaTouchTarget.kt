/*
 * Pairs a rectangle with the action to run when a tap ends inside it.
 */
package app.sylatia

import android.graphics.RectF

data class SylaTiaTouchTarget(
    val rect: RectF,
    val onClick: () -> Unit,
)
