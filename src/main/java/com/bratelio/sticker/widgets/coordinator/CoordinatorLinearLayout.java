/*
 * Scrolls its own content vertically between a collapsed position (scroll offset 0) and an
 * expanded one (offset equal to the scroll range), acting as the SessionController that a child
 * list feeds drags into. Drags set the offset directly, either through update or through this
 * view's own touch handling. On release, reset compares the offset with two thresholds and calls
 * expand or collapse, which animate the rest of the way with an OverScroller advanced in
 * computeScroll. setHeights has to be called first, because every range and threshold starts at
 * zero.
 */
package com.bratelio.sticker.widgets.coordinator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import app.session.control.SessionController;

public class CoordinatorLinearLayout extends LinearLayout implements SessionController {
    private static final int STATE_NORMAL = 0;
    private static final int STATE_EXPANDED = 1;

    /**
     * Animation length in milliseconds for expand and collapse; being static, a change applies to
     * every instance.
     */
    public static int scrollDuration = 500;
    /**
     * Switches as soon as expand or collapse starts, not when its animation ends.
     */
    private int state = STATE_NORMAL;
    private int totalHeight, visibleHeight;
    private int expandThreshold, collapseThreshold;
    private int scrollRange;
    public interface OnStateChangedListener {
        void onStateChanged(int state);
    }

    private boolean dragging;
    private float lastTouchY;

    private OnStateChangedListener stateListener;
    private Context context;
    private OverScroller scroller;

    public CoordinatorLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initScroller(){
        scroller = new OverScroller(context);
    }

    public CoordinatorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initScroller();
    }

    private int getScrollRange() {
        return scrollRange;
    }

    /**
     * True from the first drag that moved this layout until expand or collapse clears it; the list
     * uses this to decide whether to call reset on release.
     */
    @Override
    public boolean isActive() {
        return dragging;
    }

    /**
     * While collapsed, the offset tracks the finger's screen position counted up from totalHeight:
     * with totalHeight 1000 and y 800 the offset becomes 200. While expanded, only a fling with
     * negative dy (finger moving down) pulls the offset back from the full range. Returning true
     * tells the caller the move was taken here.
     */
    @Override
    public boolean update(int x, int y, int dx, int dy, boolean fling) {
        if(y< totalHeight && state == STATE_NORMAL && getScrollY() < getScrollRange()) {
            dragging = true;
            setScrollY(totalHeight -y);
            return true;
        } else {
            if(fling && state == STATE_EXPANDED &&  dy < 0) {
                dragging = true;
                setScrollY(getScrollRange() + dy);
                return true;
            }
        }
        return false;
    }

    /**
     * Worked example with setHeights(1000, 200): range 800, expand threshold 200, collapse
     * threshold 600. Collapsed, an offset of 200 or more expands; expanded, an offset of 600 or
     * less collapses, so either state needs a pull of at least 200 pixels to flip.
     */
    @Override
    public void reset() {
        if(state == STATE_NORMAL){
            if(getScrollY()>=expandThreshold){
                expand();
            } else {
                collapse();
            }
        } else if(state == STATE_EXPANDED){
            if(getScrollY() <=collapseThreshold){
                collapse();
            }else {
                expand();
            }
        }
    }

    /**
     * Called by the framework while drawing; each call moves the offset to the scroller's current
     * value and schedules another frame until the animation finishes.
     */
    @Override
    public void computeScroll() {
        if(scroller.computeScrollOffset()){
            setScrollY(scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Derives the range and both thresholds from the two heights; reset shows the resulting
     * numbers.
     */
    public void setHeights(int total, int visible){
        totalHeight = total;
        visibleHeight = visible;
        scrollRange = totalHeight - visibleHeight;
        expandThreshold = visibleHeight;
        collapseThreshold = scrollRange - visibleHeight;
    }

    public void expand(){
        // Stops a running animation first so the new one starts from the offset actually shown.
        if(!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // The distance is whatever remains to the full range, so the animation ends at the range
        // from any starting offset.
        scroller.startScroll(0, getScrollY(), 0, getScrollRange() - getScrollY(), scrollDuration);
        postInvalidate();
        state = STATE_EXPANDED;
        dragging = false;
        // The listener hears the new state at the start of the animation, before it has finished.
        if(stateListener != null) stateListener.onStateChanged(STATE_EXPANDED);
    }

    public void collapse(){
        if(!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scroller.startScroll(0, getScrollY(), 0, -getScrollY(), scrollDuration);
        postInvalidate();
        state = STATE_NORMAL;
        dragging = false;
        if(stateListener != null) stateListener.onStateChanged(STATE_NORMAL);
    }

    /**
     * Only ACTION_DOWN is examined, using the view-relative Y, while onTouchEvent uses the screen
     * Y. Claiming the down event sends the rest of that gesture to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(ev.getAction()==MotionEvent.ACTION_DOWN) {
            lastTouchY = (int) ev.getY();

            // When expanded, touches in the visible top strip are handled here
            if (state == STATE_EXPANDED && lastTouchY < visibleHeight) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down position, not the previous move, so the offset is set
                // absolutely: with range 800, a finger 150 pixels below its start gives 650, which
                // reset would expand back.
                int dy  = (int) (lastTouchY - (int) event.getRawY());
                if(state == STATE_EXPANDED && dy < 0) {
                    dragging = true;
                    setScrollY(getScrollRange() + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture that moved the layout is settled; a plain tap leaves the offset
                // alone.
                if(dragging) {
                    reset();
                }
                break;
        }
        // Always true so this view keeps receiving the gesture after the down event.
        return true;
    }

    public void setOnStateChanged(OnStateChangedListener listener) {
        this.stateListener = listener;
    }
}
