/*
 * Builds a row of text tabs, each with a small dot marker, and reports taps as single or double
 * clicks to a single listener. Tapping a tab, or selecting it with setCurrentItem, hides its dot.
 * When the row's parent is a HorizontalScrollView, tabs keep their own width and selecting one
 * scrolls it toward the screen's center; otherwise the tabs share the width evenly.
 */
package com.bratelio.sticker.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrolin.common.utils.DisplayUtils;
import com.dratetia.textsticker.R;

import log.Logger2;

public class ViewPagerIndicator extends LinearLayout {
    private static final String TAG = "UI.PagerIndicator";

    private long lastClickTime = 0L;
    private View lastClickedView = null;

    private boolean isDoubleClick(View view) {
        final long currentTime = System.currentTimeMillis();
        long lastTime = lastClickTime;
        // A tap counts as a double click only on the same view within 300 ms of the previous
        // recorded tap. A double click clears the record, so the next tap is single again.
        if (view == lastClickedView && lastTime > 0 && currentTime - lastTime < 300L) {
            lastClickTime = 0L;
            lastClickedView = null;
            return true;
        }
        lastClickTime = currentTime;
        lastClickedView = view;
        return false;
    }

    public interface IndicatorClickListener {
        void onIndicatorDoubleClick(View view, int position);

        void onIndicatorClick(View view, int position);
    }

    private IndicatorClickListener indicatorClickListener;

    public void setIndicatorClickListener(IndicatorClickListener listener) {
        indicatorClickListener = listener;
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void dispatchClick(View indicator, int index, View view) {
        // The dot is hidden on every tap, before and regardless of any listener.
        indicator.setVisibility(View.INVISIBLE);
        if (indicatorClickListener != null) {
            if (isDoubleClick(view)) {
                indicatorClickListener.onIndicatorDoubleClick(view, index);
            } else {
                indicatorClickListener.onIndicatorClick(view, index);
            }
        }
    }

    public void addIndicator(String text) {
        addIndicatorWithState(text, false);
    }

    public void addIndicatorWithState(String item, boolean showDot) {
        Logger2.log(TAG, "addIndicator(): " + item);
        View indicator = View.inflate(getContext(), R.layout.item_pager_indicator, null);
        TextView title = indicator.findViewById(R.id.tv_title);
        title.setText(item);
        View dot = indicator.findViewById(R.id.dot);
        dot.setVisibility(showDot ? View.VISIBLE : View.INVISIBLE);
        int index = getChildCount();

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The parent is checked when the tab is added, so a tab added before this row is attached
        // gets weight 1.
        if (!(getParent() instanceof HorizontalScrollView)) {
            params.weight = 1;
        }
        addView(indicator, params);
        indicator.setOnClickListener(view -> ViewPagerIndicator.this.dispatchClick(dot, index, view));
    }

    private int currentPos = 0;

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setCurrentItem(currentPos);
    }

    /**
     * Unlike a tap, this does not notify the listener. A position outside the child range selects
     * nothing but is still stored.
     */
    public void setCurrentItem(int pos) {
        Logger2.log(TAG, "setCurrentItem(): " + pos);
        currentPos = pos;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null) {
                if (i == pos) {
                    if (getParent() instanceof HorizontalScrollView) {
                        // Centers the tab against the screen width: a tab with left 600 and width
                        // 200 on a 1080 px screen gives 600 - 540 + 100 = 160.
                        int offset = child.getLeft() - DisplayUtils.getScreenWidth(getContext()) / 2 + child.getWidth() / 2;
                        ((HorizontalScrollView) getParent()).smoothScrollTo(offset, 0);
                    }
                    child.setSelected(true);
                    if (child.findViewById(R.id.dot) != null) {
                        child.findViewById(R.id.dot).setVisibility(View.INVISIBLE);
                    }
                } else {
                    child.setSelected(false);
                }
            }
        }
    }
}
