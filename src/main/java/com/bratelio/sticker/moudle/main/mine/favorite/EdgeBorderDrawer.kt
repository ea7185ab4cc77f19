/*
 * Draws the content's own pixels and then, when enabled, four straight lines along its bounds, for
 * use as a draw-with-content callback.
 */
package com.bratelio.sticker.moudle.main.mine.favorite

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

private class EdgeBorderDrawer(
    private val showBorder: Boolean,
    private val strokeWidth: Float
) : (ContentDrawScope) -> Unit {
    override fun invoke(drawScope: ContentDrawScope) {
        // The content is drawn first so the border lines paint on top of it.
        drawScope.drawContent()
        if (showBorder) {
            // Each line is centred on an edge, so half of strokeWidth falls outside the bounds; a
            // width of 4 puts 2 pixels past each edge.
            val color = Color(0xFF008940)
            // top
            drawScope.drawLine(color, Offset(0f, 0f), Offset(drawScope.size.width, 0f), strokeWidth)
            // right
            drawScope.drawLine(color, Offset(drawScope.size.width, 0f), Offset(drawScope.size.width, drawScope.size.height), strokeWidth)
            // left
            drawScope.drawLine(color, Offset(0f, 0f), Offset(0f, drawScope.size.height), strokeWidth)
            // bottom
            drawScope.drawLine(color, Offset(0f, drawScope.size.height), Offset(drawScope.size.width, drawScope.size.height), strokeWidth)
        }
    }
}
