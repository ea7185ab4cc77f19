/*
 * A FrameLayout that sizes itself to its width times a ratio, so it keeps a fixed aspect
 * rectangle. The ratio and a grid tag come from XML attributes in the constructor, or from the
 * setters. During measure, children get an exact width and an exact height. The layout then
 * adjusts its own height in one of two ways, both using static maps shared by every instance in
 * the process. Views with the same grid tag snap to the first height recorded for that tag. Views
 * with the same width tag (and no grid tag) take their height from the first width recorded for
 * that tag.
 */
package com.bratelio.sticker.ads.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dratetia.textsticker.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import log.Logger2;

public class RectFrameLayout extends FrameLayout {

    /**
     * Static map from grid tag to the first height measured for that tag; an entry is only written
     * when none exists, so it never changes afterwards.
     */
    private static final Map gridHeights = new HashMap();
    /**
     * Static map from width tag to the first width measured for that tag.
     */
    private static Map widthSizes = Collections.synchronizedMap(new HashMap());
    private float ratio = 0.5235602f;
    private String widthTag = null;
    private String gridTag = null;

    public RectFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RectAttr);
        if (typedArray != null) {
            // Attribute index 1 is the ratio (0.4 if unset) and index 0 is the grid tag, so a
            // successful attribute read always replaces the field's initial ratio.
            ratio = typedArray.getFloat(1, 0.4f);
            gridTag = typedArray.getString(0);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A zero or negative ratio turns off the aspect sizing, and the view measures as a plain
        // FrameLayout.
        if (ratio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int initialWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Children are measured against exact specs: a 1080px width at ratio 0.4 gives each child
        // a 432px height budget.
        int initialHeight = (int) (MeasureSpec.getSize(widthMeasureSpec) * ratio);

        int widthSpec = MeasureSpec.makeMeasureSpec(initialWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(initialHeight, MeasureSpec.EXACTLY);

        int count = getChildCount();

        int maxWidth = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (getConsiderGoneChildrenWhenMeasuring() || child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthSpec, 0, heightSpec, 0);
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            }
        }

        Rect foreground = new Rect();
        if (getForeground() != null) {
            getForeground().getPadding(foreground);
        }
        maxWidth += getPaddingLeft() + getPaddingRight() + foreground.left + foreground.right;
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        Drawable drawable = getForeground();
        if (drawable != null) {
            maxWidth = Math.max(maxWidth, drawable.getMinimumWidth());
        }

        int width = resolveSize(maxWidth, widthSpec);
        // The height is truncated toward zero, e.g. 1000 * 0.4 = 400, and 999 * 0.4 = 399.6
        // becomes 399.
        int height = (int) (width * ratio);
        // Views sharing a grid tag snap to the first recorded height when they differ by at most 3px
        if (!TextUtils.isEmpty(gridTag)) {
            Integer mGridHeight = (Integer) gridHeights.get(gridTag);
            if (mGridHeight == null) {
                gridHeights.put(gridTag, Integer.valueOf(height));
            } else {
                // For example, if the first view recorded 432, a later view computing 434 gets
                // 432, while one computing 440 keeps 440.
                if (Math.abs(mGridHeight.intValue() - height) <= 3) {
                    height = mGridHeight.intValue();
                    Logger2.debug("RectFrameLayout", "RectGridTag : Fix -> " + gridTag + ", height: " + height);
                }
            }
        }

        // Views sharing a width tag derive their height from the first recorded width
        int tagWidth = width;
        if (!TextUtils.isEmpty(widthTag)) {
            // A tag whose value is null is treated like a missing tag, and the current width is
            // recorded for it.
            if (widthSizes.containsKey(widthTag)) {
                Object widthW = widthSizes.get(widthTag);
                if (widthW != null) {
                    tagWidth = ((Integer) widthW).intValue();
                } else {
                    widthSizes.put(widthTag, Integer.valueOf(width));
                }
            } else {
                widthSizes.put(widthTag, Integer.valueOf(width));
            }
        }
        // With a grid tag, the possibly snapped grid height is used; without one, height is the
        // recorded tag width times the ratio, e.g. recorded 1080 and own width 1000 at ratio 0.4
        // give 1000x432.
        setMeasuredDimension(width, TextUtils.isEmpty(gridTag) ? (int) (tagWidth * ratio) : height);
    }

    /**
     * Unlike setRatio, this does not request a layout, so the tag applies from the next measure
     * pass.
     */
    public void setGridTag(String gridTag) {
        this.gridTag = gridTag;
    }

    public void setRatio(float ratio) {
        // Layout is requested only when the value actually changes.
        if (this.ratio != ratio) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    public void setWidthTag(String widthTag) {
        this.widthTag = widthTag;
    }

    public RectFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

}
