/*
 * Subclass of GridSpacingItemDecoration that keeps the outer spacing as its own bottom gap and
 * overrides getItemOffsets for a single layout position.
 */
package app.sticker.detail;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.sticker.utils.GridSpacingItemDecoration;

// #被排除的位置不使用网格间距，只保留底部间距；clearExclusion之后不再排除任何位置
public class SpacedItemDecoration extends GridSpacingItemDecoration {

    /**
     * Starts at 0, so the first item is excluded until clearExclusion sets -1.
     */
    private int excludedPosition = 0;
    private int bottomSpacing;

    public SpacedItemDecoration(int outerSpacing, int spanCount) {
        super(outerSpacing, spanCount);
        this.bottomSpacing = outerSpacing;
    }

    public void clearExclusion() {
        this.excludedPosition = -1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        if (position == this.excludedPosition) {
            // #被排除的位置只保留1/4的底部间距
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            // Integer division: an outer spacing of 16 gives a bottom of 4, and 10 gives 2.
            outRect.bottom = this.bottomSpacing / 4;
        } else {
            // #调用父类的getItemOffsets方法
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

}
