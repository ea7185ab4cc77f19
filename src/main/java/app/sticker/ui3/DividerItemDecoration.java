/*
 * Draws a divider drawable under each visible RecyclerView child except the last, inset
 * horizontally by the parent's padding plus optional offsets. Drawing happens in onDraw, so
 * dividers are painted before the children themselves.
 */
package app.sticker.ui3;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    /**
     * Both offsets stay 0 with the one-argument constructor.
     */
    private int leftOffset = 0;
    private int rightOffset = 0;

    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    public DividerItemDecoration(Drawable divider, int leftOffset, int rightOffset) {
        this.divider = divider;
        this.leftOffset = leftOffset;
        this.rightOffset = rightOffset;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + leftOffset;
        // For a width of 1080, padding of 16 on each side, a leftOffset of 32 and a rightOffset of
        // 0, the divider spans 48 to 1064.
        int right = parent.getWidth() - parent.getPaddingRight() - rightOffset;

        // Only children currently attached to the RecyclerView are counted, not every adapter
        // item.
        final int childCount = parent.getChildCount();
        // no divider is drawn below the last child
        for (int i = 0; i <= childCount - 2; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin and takes the drawable's
            // intrinsic height, so a drawable without one gets a height of -1.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
