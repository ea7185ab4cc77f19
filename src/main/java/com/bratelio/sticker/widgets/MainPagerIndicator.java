/*
 * Builds a horizontal row of equal-width tabs, each an icon with an optional title, and reports
 * taps to a single listener as single or double clicks. Each tab's click handler captures the
 * child index it had when added, and dispatchClick uses the shared last-tap record to choose the
 * callback. setCurrentItem marks only the tab at the stored position as selected, and a
 * configuration change reapplies that state.
 */
package com.bratelio.sticker.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.dratetia.textsticker.R;

import log.Logger2;

public class MainPagerIndicator extends LinearLayout {
    private static final String TAG = "UI.PagerIndicator";

    private long lastClickTime = 0L;
    private View lastClickedView = null;

    /**
     * A tap counts as a double click only on the same view within 300 ms of the last recorded tap.
     * A double click clears the record, so the next tap counts as a single click again. The record
     * is shared across tabs, so tapping a different tab starts over.
     */
    private boolean isDoubleClick(View view) {
        final long currentTime = System.currentTimeMillis();
        long lastTime = lastClickTime;
        // For example, taps on the same tab at 1000 ms and 1250 ms give a double click. A zero
        // time means no tap is recorded yet.
        if (view == lastClickedView && lastTime > 0 && currentTime - lastTime < 300L) {
            lastClickTime = 0L;
            lastClickedView = null;
            return true;
        }
        lastClickTime = currentTime;
        lastClickedView = view;
        return false;
    }

    /**
     * Read only when a tab is added, so changing it leaves existing titles as they are.
     */
    private boolean enableText = true;
    public void setEnableText(boolean enable) {
        enableText = enable;
    }

    public interface IndicatorClickListener {
        void onIndicatorDoubleClick(View view, int position);

        void onIndicatorClick(View view, int position);
    }

    private IndicatorClickListener indicatorClickListener;

    public void setIndicatorClickListener(IndicatorClickListener listener) {
        indicatorClickListener = listener;
    }

    public MainPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void dispatchClick(int index, View view) {
        // Without a listener, taps are ignored and the tap record is not updated either.
        if (indicatorClickListener != null) {
            if (isDoubleClick(view)) {
                indicatorClickListener.onIndicatorDoubleClick(view, index);
            } else {
                indicatorClickListener.onIndicatorClick(view, index);
            }
        }
    }

    public void addIndicator(@DrawableRes int iconRes, @StringRes int titleRes) {
        addIndicatorWithState(iconRes, titleRes, true);
    }

    public void addIndicatorWithState(@DrawableRes int iconRes, @StringRes int titleRes, boolean visible) {
        // A zero title resource means the tab has no title; the log names such a tab only by a
        // fixed label.
        Logger2.log(TAG, "addIndicator(): " + (titleRes == 0 ? "Maker" : getContext().getString(titleRes)));
        View indicator = View.inflate(getContext(), R.layout.item_main_indicator2, null);
        ImageView icon = indicator.findViewById(R.id.iv_indicator_icon);
        icon.setImageResource(iconRes);
        TextView title = indicator.findViewById(R.id.tv_title);
        if (titleRes != 0) {
            title.setText(titleRes);
            title.setVisibility(enableText ? View.VISIBLE : View.GONE);
        } else {
            title.setVisibility(View.GONE);
        }
        // The index is taken before addView, so it equals this tab's child position, and the click
        // handler keeps that value.
        int index = getChildCount();
        // Zero width with weight 1 splits the row width evenly among all tabs.
        addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        if (!visible) {
            // INVISIBLE rather than GONE keeps the hidden tab's slot, so the other tabs do not
            // shift.
            indicator.setVisibility(View.INVISIBLE);
        }
        indicator.setOnClickListener(view -> MainPagerIndicator.this.dispatchClick(index, view));
    }

    private int currentPos = 0;

    public int getCurrentPos() {
        return currentPos;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setCurrentItem(currentPos);
    }

    /**
     * A position outside the child range leaves every tab unselected but is still stored.
     */
    public void setCurrentItem(int pos) {
        Logger2.log(TAG, "setCurrentItem(): " + pos);
        currentPos = pos;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null) {
                if (i == pos) {
                    child.setSelected(true);
                } else {
                    child.setSelected(false);
                }
            }
        }
    }
}
