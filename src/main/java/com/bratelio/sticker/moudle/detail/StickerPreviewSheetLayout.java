/*
 * Linear layout for a sticker preview sheet that switches between an expanded wrap_content state
 * and a collapsed fixed height. setExpanded stores the state that layoutWeightViews and onMeasure
 * read, so it has to be called before them.
 */
package com.bratelio.sticker.moudle.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bratelio.sticker.R;

public class StickerPreviewSheetLayout extends LinearLayout {

    private boolean expanded;

    public StickerPreviewSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing for a null view, but assumes a non-null view already has layout params.
     */
    private static void setViewHeight(View view, int height) {
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    public void setExpanded(boolean expanded, int collapsedHeight) {
        this.expanded = expanded;
        setViewHeight(this, expanded ? ViewGroup.LayoutParams.WRAP_CONTENT : collapsedHeight);
        View childAt = getChildAt(0);
        // The first child must exist and carry MarginLayoutParams, otherwise this call fails.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)childAt.getLayoutParams();
        int topMargin = 0;
        if (!expanded) {
            topMargin = this.getResources().getDimensionPixelSize(0x7F0700ED);
        }

        layoutParams.topMargin = topMargin;
        childAt.setLayoutParams(layoutParams);
        View card = this.findViewById(R.id.card);
        int cardHeight;
        if(expanded) {
            cardHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // -1 is MATCH_PARENT, so a collapsed card fills the sheet's fixed height.
            cardHeight = -1;
        }

        setViewHeight(card, cardHeight);
    }

    /**
     * Only in the collapsed state: preview and addSticker fill their parent, and each view in part
     * gets height 0 with weight 1, so views inside a LinearLayout share the leftover height
     * equally.
     */
    public void layoutWeightViews(View preview, View addSticker, View... part) {
        if(expanded) {
            return;
        } else {
            setViewHeight(preview, -1);
            setViewHeight(addSticker, -1);
            for(View v: part) {
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                lp.height = 0;
                if(lp instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams)lp).weight = 1.0f;
                }

                v.setLayoutParams(lp);
            }
        }
    }

    /**
     * Left empty so a press on this layout is not passed down to its children.
     */
    @Override protected void dispatchSetPressed(boolean pressed) {
    }

    // When expanded, the height is capped at 80% of the available height.
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a height spec of EXACTLY 2000 becomes AT_MOST 1600; an UNSPECIFIED spec is
        // passed on unchanged.
        if(expanded && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.round((((float)MeasureSpec.getSize(heightMeasureSpec))) * 0.8f), MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
