package app.sylatia

import android.graphics.RectF

/**
 * Text bubble shown by [SylaTiaView] next to its target; [gap] and [maxWidth] are in dp.
 * [countBadge], if set, adds a count badge on the target's right edge ([countBadgeRight]) or left.
 */
data class SylaTiaBubble(
    val targetRect: RectF,
    val text: CharSequence,
    val maxLines: Int? = null,
    val maxWidth: Int? = null,
    val gap: Int = 8,
    val anchor: TooltipAnchor = TooltipAnchor.TARGET_CENTER,
    val placement: TooltipPlacement = TooltipPlacement.AUTO,
    val countBadge: Int? = null,
    val countBadgeRight: Boolean = true,
    val avoidBadgeOverlap: Boolean = false,
    val countBadgeOffset: Int = 0,
)
