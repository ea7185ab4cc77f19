/*
 * Pads a two-column RecyclerView grid, putting a gap between the columns and below every row
 * except the last.
 */
package app.search5

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.extensions.dpToPx

/**
 * 两列列表间距装饰
 */
class GridSpacingDecoration : RecyclerView.ItemDecoration() {

    private val sideSpacing = dpToPx(7f)
    private val rowSpacing = dpToPx(6f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION)
            return
        // 辅助变量
        val columns = 2
        val pcPosition = position % columns
        val itemCount = (parent.adapter?.itemCount ?: 0)
        // rows is the index of the last row, not a count: with 5 items it is 2, so positions 0 to
        // 3 get bottom spacing and position 4 gets none.
        val rows = if (itemCount == 0) 0 else ((itemCount - 1) / columns)
        // 计算偏移量
        outRect.left = if (pcPosition == 0) 0 else sideSpacing
        // The left column pads its right side and the right column pads its left side, so adjacent
        // items end up twice sideSpacing apart.
        outRect.right = if (pcPosition == 0) sideSpacing else 0

        outRect.top = 0
        outRect.bottom = if (position / columns < rows) rowSpacing else 0
    }
}
