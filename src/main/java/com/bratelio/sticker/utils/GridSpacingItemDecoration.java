/*
 * Computes the gap around each item of a RecyclerView grid. getItemOffsets picks a rule from the
 * item's layout params. Staggered-grid items get half the spacing above and below, with side gaps
 * set by column. Plain grid items get a similar split, plus 2px more when spacing is odd. Items
 * under any other layout manager get the full spacing on all four sides. Full-span staggered items
 * and grid items wider than one span keep zero offsets.
 */
package com.bratelio.sticker.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap size in pixels; spanCount is the number of columns used to split it. Both are set only
     * by the constructor.
     */
    private int spacing;
    private boolean reversed;
    private int spanCount;

    public GridSpacingItemDecoration(int spacing,int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The superclass call sets all four offsets to zero, so the early returns below leave the
        // item with no gap.
        super.getItemOffsets(outRect, view, parent, state);
        int topSpacingOffset = 0;
        if(view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams){
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            if(layoutParams.isFullSpan()){
                return;
            }
            outRect.top = spacing / 2;
            outRect.bottom = spacing / 2;
            // Side gaps divide before they multiply. With spacing 16 and 3 columns: the first
            // column gets left 16 and right 5, the last column gets left 5 and right 16, and
            // middle columns get 16/3*2 = 10 on each side.
            if(layoutParams.getSpanIndex() == 0){
                // With reversed set, the outer edge of the first and last columns gets no gap.
                if(reversed) {
                    outRect.left = 0;
                }else {
                    outRect.left = spacing;
                }
                outRect.right = spacing/spanCount;
            }else if(layoutParams.getSpanIndex() == spanCount - 1){
                outRect.left = spacing / spanCount;
                if(reversed) {
                    outRect.right = 0;
                }else {
                    outRect.right = spacing;
                }
            }else {
                outRect.left = spacing/spanCount * (spanCount - 1);
                outRect.right = spacing / spanCount * (spanCount - 1);
            }
        }else if(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams){
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            if(layoutParams.getSpanSize() != 1){
                return;
            }
            // Odd spacing adds 2px to the vertical gaps and shifts the side gaps. With spacing 9
            // and 3 columns, top and bottom are 4+2 = 6; column 0 gets left 9 and right 4-2 = 2;
            // column 2 gets left 2 and right 9; column 1 gets left 4+2*2 = 8 and right 4.
            if (spacing % 2 > 0)
                topSpacingOffset = 2;
            outRect.top = spacing / 2 + topSpacingOffset;
            outRect.bottom = spacing / 2 + topSpacingOffset;
            if (layoutParams.getSpanIndex() == 0) {
                //第一列
                outRect.left = spacing;
                outRect.right = outRect.left / 2 - topSpacingOffset;
            } else if (layoutParams.getSpanIndex() %(spanCount-1) == 0) {
                outRect.left = spacing / 2 - topSpacingOffset;
                outRect.right = spacing;
            } else {
                outRect.left = spacing / 2 + topSpacingOffset*(spanCount-layoutParams.getSpanIndex());
                outRect.right = spacing / 2;
            }
        }else {
            // Items outside both grid types are padded by the full spacing on every side.
            outRect.top = spacing;
            outRect.bottom = spacing;
            outRect.left = spacing;
            outRect.right = spacing;
        }
    }

}
