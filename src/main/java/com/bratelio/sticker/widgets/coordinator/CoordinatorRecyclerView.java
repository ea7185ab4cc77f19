/*
 * Lets a grid list offer vertical drags to a SessionController before scrolling itself. Each move
 * is passed to the controller with the finger's screen position and its displacement since the
 * down event; if the controller takes it, the list does not scroll. On release an active
 * controller is told to reset. Without a controller attached, touches go straight to the list's
 * normal handling.
 */
package com.bratelio.sticker.widgets.coordinator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.session.control.SessionController;

public class CoordinatorRecyclerView extends RecyclerView {
    private SessionController coordinator;
    private float lastTouchY;
    private boolean dragging;
    /**
     * Displacement at the moment the list first reached its top in this gesture; its absolute
     * value is added to later displacements sent to the controller.
     */
    private int dragOffset;

    public CoordinatorRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCoordinatorListener(SessionController listener) {
        this.coordinator = listener;
    }

    /**
     * True only for a GridLayoutManager whose item 0 is the first visible one and sits exactly at
     * its top decoration; any other layout manager never counts as at top. The first true result
     * in a gesture records dragOffset.
     */
    private boolean isAtTop(MotionEvent e) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            int topPosition = grid.findFirstVisibleItemPosition();
            boolean atTop = (topPosition == 0) && (grid.findViewByPosition(0).getTop() == grid.getTopDecorationHeight(grid.findViewByPosition(0)));
            if (atTop) {
                // Remember how far the finger had already moved when the list reached its top
                if (!dragging) {
                    dragOffset = (int) (lastTouchY - e.getRawY());
                    dragging = true;
                }
            }
            return atTop;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(coordinator == null) {
            return super.onTouchEvent(e);
        } else {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = e.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int currY = (int) e.getRawY();
                    int currX = (int) e.getRawX();
                    // lastTouchY is set only on down, so this is the total displacement: down at
                    // 900 and now at 700 gives 200.
                    int dy  = (int) (lastTouchY - currY);
                    // At the top the controller gets the displacement plus the recorded offset
                    // with the fling flag set; otherwise it gets the plain displacement, with a
                    // second isAtTop check as the flag.
                    boolean consumed = isAtTop(e)
                            ? coordinator.update(currX, currY, 0, dy + Math.abs(dragOffset), true)
                            : coordinator.update(currX, currY, 0, dy, isAtTop(e));
                    if(consumed){
                        return true;
                    } else {
                        return super.onTouchEvent(e);
                    }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Clears the per-gesture record so the next gesture records a fresh
                    // dragOffset.
                    dragging = false;
                    // An active controller settles and the release is consumed; otherwise control
                    // falls through to the default case and the list handles it.
                    if(coordinator.isActive()) {
                        coordinator.reset();
                        return true;
                    }
                default:
                    return super.onTouchEvent(e);
            }
            return super.onTouchEvent(e);
        }
    }
}
