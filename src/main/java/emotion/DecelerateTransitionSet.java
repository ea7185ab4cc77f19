package emotion;

import android.view.animation.DecelerateInterpolator;

/**
 * Transition set combining three child transitions with a decelerating interpolator.
 */
public final class DecelerateTransitionSet extends V2.A_2 {
    /**
     * The constructor takes no arguments; the whole set is configured here.
     */
    public DecelerateTransitionSet() {
        n0(0);
        f0(new V2.d_2()).f0(new V2.f_2()).f0(new V2.e_2());
        X(new DecelerateInterpolator());
    }
}
