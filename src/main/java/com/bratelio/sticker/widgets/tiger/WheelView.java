/*
 * Draws one wheel of a slot machine as a column of equal rows inside a fixed-height frame. The
 * current item always sits in the middle of the visible rows, and one extra row is kept above and
 * below. setCurrentItem and each frame of scroll() update currentItem and a sub-row offset, then
 * call updateItems. updateItems rebuilds the row views and slides the column with translationY.
 * Indexes pass through normalise, which wraps them when cyclic and clamps them otherwise.
 */
package com.bratelio.sticker.widgets.tiger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import adapter.SlotMachineAdapter;

import app.wheel.ItemVisibility;
import app.wheel.WheelItemRecycler;
import app.wheel.WheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One slot-machine wheel: shows three items of its adapter in a column, the current one in the middle, and scrolls
 * forward by whole items in a given time (wrapping round when cyclic). Item views are reused through
 * WheelItemRecycler.
 */
public class WheelView extends FrameLayout {
    private static final int VISIBLE = 3;
    private final LinearLayout itemsLayout;
    private final WheelItemRecycler recycler = new WheelItemRecycler(this);
    private final List<WheelScrollListener> scrollingListeners = new ArrayList<>();
    /**
     * Row height is 64 dp rounded to pixels, so at density 2.0 each row is 128 px and the wheel is
     * 384 px tall.
     */
    private final int itemHeight;
    private SlotMachineAdapter viewAdapter;
    private ValueAnimator scroller;
    private int currentItem;
    /**
     * Adapter index of the top row held in itemsLayout, which sits two rows above currentItem once
     * updateItems has run.
     */
    private int firstItem;
    /**
     * Pixels the column has moved past currentItem toward the next item, from 0 up to just under
     * itemHeight.
     */
    private float offset;
    private boolean cyclic;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = Math.round(64 * getResources().getDisplayMetrics().density);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wheel is always exactly three rows tall, whatever height the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(VISIBLE * itemHeight, MeasureSpec.EXACTLY));
        // The column is measured with no height limit so it can hold all five rows, which is
        // taller than the wheel itself.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    public SlotMachineAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(SlotMachineAdapter adapter) {
        // Cached and shown views came from the old adapter, so they are dropped and rebuilt for
        // the new one.
        viewAdapter = adapter;
        recycler.clearCache();
        itemsLayout.removeAllViews();
        // This also re-normalises currentItem against the new item count.
        setCurrentItem(currentItem);
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        setCurrentItem(currentItem);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        currentItem = normalise(index);
        offset = 0;
        updateItems();
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Scrolls itemsToScroll items forward in time ms, slowing down towards the end. */
    public void scroll(int itemsToScroll, int time) {
        // Cancelling a running scroll runs its end listener, which snaps to that scroll's target,
        // so start is read only after the cancel.
        if (scroller != null) scroller.cancel();
        final int start = currentItem;
        scroller = ValueAnimator.ofFloat(0, itemsToScroll);
        scroller.setDuration(time);
        scroller.setInterpolator(new DecelerateInterpolator());
        scroller.addUpdateListener(animation -> {
            float done = (float) animation.getAnimatedValue();
            int whole = (int) Math.floor(done);
            // At animated value 2.5 from start 4, whole is 2, currentItem becomes 6 and offset is
            // half a row.
            currentItem = normalise(start + whole);
            offset = (done - whole) * itemHeight;
            updateItems();
        });
        scroller.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Listeners are called on a copy, so a listener that adds a listener does not
                // disturb the loop.
                for (WheelScrollListener l : new ArrayList<>(scrollingListeners)) l.onScrollingStarted(WheelView.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This snaps exactly onto the target. With 10 items and start 8, a scroll of 5
                // ends on 3 when cyclic and on 9 when not.
                setCurrentItem(start + itemsToScroll);
                for (WheelScrollListener l : new ArrayList<>(scrollingListeners)) l.onScrollingFinished(WheelView.this);
            }
        });
        scroller.start();
    }

    private int normalise(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) return 0;
        // Adding count before the second modulo maps negatives into range: -1 with 10 items
        // becomes 9.
        return cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
    }

    /** Keeps views for the visible items plus one on each side, the current one in the middle row. */
    private void updateItems() {
        // Returning here also keeps addItem from taking a modulo by zero.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            itemsLayout.removeAllViews();
            return;
        }
        // With VISIBLE at 3 the range starts at currentItem - 2 and covers five items.
        ItemVisibility range = new ItemVisibility(currentItem - VISIBLE / 2 - 1, VISIBLE + 2);
        firstItem = recycler.recycleItems(itemsLayout, firstItem, range);
        // When the layout is empty, firstItem is reset to range.getFirst().
        if (itemsLayout.getChildCount() == 0) firstItem = range.getFirst();
        while (firstItem > range.getFirst()) addItem(--firstItem, 0);
        for (int i = firstItem + itemsLayout.getChildCount(); range.contains(i); i++) {
            addItem(i, itemsLayout.getChildCount());
        }
        // Moving up by one row hides the extra top row and puts currentItem in the middle; the
        // offset then slides the next item in.
        itemsLayout.setTranslationY(-itemHeight - offset);
    }

    private void addItem(int index, int position) {
        int count = viewAdapter.getItemsCount();
        View view;
        // Outside the list on a non-cyclic wheel, a blank view fills the row so the real items
        // stay aligned.
        if (!cyclic && (index < 0 || index >= count)) {
            view = recycler.pollBelow();
            if (view == null) view = new View(getContext());
        } else {
            view = viewAdapter.getItem((index % count + count) % count, recycler.pollAbove(), itemsLayout);
        }
        itemsLayout.addView(view, position, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
    }
}
