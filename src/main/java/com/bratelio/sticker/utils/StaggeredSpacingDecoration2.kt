/*
 * Gives items in a staggered grid fixed top and bottom margins and splits the horizontal gap so
 * that every column gives up the same width. The dp values are converted to pixels once at
 * construction, and a left/right pair is precomputed for each column. getItemOffsets looks these
 * pairs up by span index, gives full-span items no side offsets, and leaves views not laid out by
 * StaggeredGridLayoutManager unchanged.
 */
package com.bratelio.sticker.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.extensions.dpToPx
import kotlin.properties.Delegates

class StaggeredSpacingDecoration2 constructor (private val top: Int, private val bottom: Int, itemSpace: Int, private val spanCount: Int):
    RecyclerView.ItemDecoration() {

    private var trueTop by Delegates.notNull<Int>()
    private var trueBottom by Delegates.notNull<Int>()
    private var trueItemSpace by Delegates.notNull<Int>()

    /**
     * Initializers and init blocks run in declaration order, so trueItemSpace is set here before
     * the offset table below reads it.
     */
    init {
        this.trueTop = top.dpToPx()
        this.trueBottom = bottom.dpToPx()
        this.trueItemSpace = itemSpace.dpToPx()
    }

    private val offsetsByIndex = mutableMapOf<Int, Pair<Float, Float>>()

    init {
        // 按列分配左右偏移，使每列占用的间距总和相同
        val interval = (spanCount - 1).toFloat() / spanCount * this.trueItemSpace
        offsetsByIndex[0] = 0f to interval
        for (index in 1 until spanCount) {
            offsetsByIndex[index] =
                (this.trueItemSpace - offsetsByIndex[index-1]!!.second) to (interval - (this.trueItemSpace - offsetsByIndex[index-1]!!.second))
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        if(view.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            outRect.top = this.trueTop
            outRect.bottom = this.trueBottom
            val lp = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
            if(!lp.isFullSpan) {
                // A spanIndex outside 0 until spanCount makes !! throw; toInt truncates fractional
                // offsets.
                val (left, right) = offsetsByIndex[lp.spanIndex]!!
                outRect.left = left.toInt()
                outRect.right = right.toInt()
            }
        }
    }
}
