/*
 * Draws content first, then, only for the item whose index equals lastIndex, outlines its bounds
 * with four lines of one fixed green color.
 */
package com.bratelio.sticker.moudle.main.mine

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

private class BorderDrawer(
    val index: Int,
    val lastIndex: Int,
    val strokeWidth: Float
) : (ContentDrawScope) -> Unit {
    override fun invoke(scope: ContentDrawScope) {
        // Called before the lines so the border paints over the content; calling it after would
        // hide the border under it.
        scope.drawContent()
        // Any other index draws only the content, e.g. index 2 with lastIndex 5 gets no border.
        if (index == lastIndex) {
            // Each stroke is centered on its edge, so half of strokeWidth falls outside the size
            // bounds.
            scope.drawLine(
                color = Color(0xFF008940),
                start = Offset(0f, 0f),
                end = Offset(scope.size.width, 0f),
                strokeWidth = strokeWidth,
            )
            scope.drawLine(
                color = Color(0xFF008940),
                start = Offset(scope.size.width, 0f),
                end = Offset(scope.size.width, scope.size.height),
                strokeWidth = strokeWidth,
            )
            scope.drawLine(
                color = Color(0xFF008940),
                start = Offset(0f, 0f),
                end = Offset(0f, scope.size.height),
                strokeWidth = strokeWidth,
            )
            scope.drawLine(
                color = Color(0xFF008940),
                start = Offset(0f, scope.size.height),
                end = Offset(scope.size.width, scope.size.height),
                strokeWidth = strokeWidth,
            )
        }

    }
}
