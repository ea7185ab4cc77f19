/*
 * Maps a fling velocity to a snap direction: a fling that is too slow snaps to the closest item,
 * otherwise the sign picks next or previous.
 */
package app.fling;

import unit.Density;

public abstract class FlingDirectionHelper {
    public static final int flingDirection(Density density, float velocity) {
        if (Math.abs(velocity) < density.toPx(SnapAnimations.getMinFlingVelocity())) {
            return SnapDirection.Companion.getClosest();
        }
        return velocity > 0.0f ? SnapDirection.Companion.getNext() : SnapDirection.Companion.getPrevious();
    }
}
