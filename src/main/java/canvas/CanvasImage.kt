/*
 * Pairs three integer coordinates with an optional, reassignable bitmap, initially null.
 */
package canvas

import android.graphics.Bitmap

data class CanvasImage(
    val x: Int,
    val y: Int,
    val z: Int,
    var bitmap: Bitmap? = null,
)
