/*
 * Spaces items in a staggered grid. Every item gets the top and bottom margins, and each item that
 * is not full-span gets left and right insets taken from its column, so that every column loses
 * the same width. The dp values are turned into pixels once in init, which also builds the
 * per-column inset table that getItemOffsets reads.
 */
package com.bratelio.sticker.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.extensions.dpToPx
import log.Logger2
import kotlin.properties.Delegates

/**
 * recyclerview的item之间间隔
 */
class StaggeredSpacingDecoration(private val top: Int, private val bottom: Int, private val horizontal: Int, private val itemSpace: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {
    private var trueTop by Delegates.notNull<Int>()
    private var trueBottom by Delegates.notNull<Int>()
    private var trueHorizontal by Delegates.notNull<Int>()
    private var trueItemSpace by Delegates.notNull<Int>()
    private val columnOffsets = LinkedHashMap<Int, Pair<Float, Float>>()

    init {
        trueTop = dpToPx(top)
        trueBottom = dpToPx(bottom)
        trueHorizontal = dpToPx(horizontal)
        trueItemSpace = dpToPx(itemSpace)
        // Example: horizontal 16 px, itemSpace 8 px and 2 spans give total 40 and s = 20. Column 0
        // gets (16, 4) and column 1 gets (8 − 4, 20 − 4) = (4, 16). Each column's left and right
        // sum to s, and neighbouring right and left insets sum to itemSpace. The division is done
        // on integers before conversion to float.
        val totalSpace = trueHorizontal * 2 + (spanCount - 1) * trueItemSpace
        val s = (totalSpace / spanCount).toFloat()
        Logger2.debug("ItemDecoration", "s is : $s")
        columnOffsets[0] = Pair(trueHorizontal.toFloat(), s - trueHorizontal)
        for (i in 1 until spanCount) {
            columnOffsets[i] = Pair(
                trueItemSpace - columnOffsets[i - 1]!!.second,
                s - (trueItemSpace - columnOffsets[i - 1]!!.second)
            )
        }
        Logger2.debug("ItemDecoration", "columns : $columnOffsets")
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Views without staggered layout params get no offsets at all.
        if (view.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            outRect.top = trueTop
            outRect.bottom = trueBottom
            val spanIndex = (view.layoutParams as StaggeredGridLayoutManager.LayoutParams).spanIndex

            val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
            // Full-span items keep zero side insets and get only the top and bottom margins.
            if (!layoutParams.isFullSpan) {
                outRect.left = columnOffsets[spanIndex]!!.first.toInt()
                outRect.right = columnOffsets[spanIndex]!!.second.toInt()
                Logger2.debug(
                    "ItemDecoration",
                    "getItemOffsets: spanIndex $spanIndex outRec: left  ${outRect.left} right ${outRect.right}"
                )
            }
        }
    }
}
