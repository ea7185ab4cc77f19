/*
 * An image view that sizes itself by width: the height is the measured width times a ratio, taken
 * from the first styleable attribute or from the built-in default. A ratio of zero or less falls
 * back to normal measuring.
 */
package com.bratelio.sticker.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dratetia.textsticker.R;

public class RectSimpleDraweeView extends SimpleDraweeView {
    private float aspectRatio = 0.5235602f;

    public RectSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RectSimpleDraweeView);
        if (ta != null) {
            if (ta.hasValue(0)) {
                aspectRatio = ta.getFloat(0, 0.4f);
                ta.recycle();
            }
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Set measured dimensions. We match the width and scale the height
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width spec is forced to EXACTLY, so resolveSize below returns this width whatever
        // the padding and foreground minimums come to. The height spec is never consulted.
        int exactWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

        // Account for padding and decor drawables before scaling the height
        Rect padding = new Rect();
        if (getForeground() != null) {
            getForeground().getPadding(padding);
        }

        int preferredWidth = padding.left + padding.right
                + getPaddingLeft() + getPaddingRight();
        int desiredWidth = Math.max(preferredWidth, getSuggestedMinimumWidth());

        Drawable foreground = getForeground();
        if (foreground != null) {
            desiredWidth = Math.max(desiredWidth, foreground.getMinimumWidth());
        }

        // Resolve the width against the exact spec
        desiredWidth = resolveSize(desiredWidth, exactWidthMeasureSpec);

        // Scale the height
        int desiredHeight = (int) (desiredWidth * aspectRatio);
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    public void setRatio(float ratio) {
        // Only redraws; the new ratio takes effect in measurement on the next layout pass.
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            invalidate();
        }
    }
}
