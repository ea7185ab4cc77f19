/*
 * Frame layout that, when its height is wrap_content and the parent does not fix it, makes itself
 * square by using its width as its height.
 */
package com.bratelio.sticker.moudle.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class StickerPreviewPagerLayout extends FrameLayout {
    public StickerPreviewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // With wrap_content height, the height follows the width (capped by an at-most limit).
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT
                && heightMode != MeasureSpec.EXACTLY) {
            // Example: a width of 1080 with AT_MOST 900 gives EXACTLY 900, and with UNSPECIFIED
            // gives EXACTLY 1080; an EXACTLY height is kept as given.
            int height = MeasureSpec.getSize(widthMeasureSpec);
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    height, MeasureSpec.EXACTLY);


        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
