/*
 * Gives every RecyclerView item the same spacing on all four sides, so neighbouring items end up
 * twice the spacing apart.
 */
package com.bratelio.sticker.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int padding;

    public SpaceItemDecoration(int space, int pad) {
        this.spacing = space;
        this.padding = pad;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offsets ignore item position, so edge items also get the full spacing toward the
        // parent's borders.
        outRect.left = this.spacing;
        outRect.right = this.spacing;
        outRect.bottom = this.spacing;
        outRect.top = this.spacing;
    }
}
