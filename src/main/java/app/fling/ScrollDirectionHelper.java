/*
 * Returns the layout's viewport extent along the scroll axis: height for vertical orientation,
 * width for any other orientation.
 */
package app.fling;

import gestures.Orientation;

import lazylayout.LazyLayoutInfo;

import unit.IntSize;

public abstract class ScrollDirectionHelper {
    public static final int resolveScrollDelta(LazyLayoutInfo scrollableState, Orientation orientation) {
        return orientation == Orientation.Vertical ? IntSize.getHeight(scrollableState.getViewportSize()) : IntSize.getWidth(scrollableState.getViewportSize());
    }
}
