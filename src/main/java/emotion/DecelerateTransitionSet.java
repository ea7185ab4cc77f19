/*
 * Runs bounds, view-transform and image-matrix changes at the same moment on one decelerating
 * curve, for use wherever a TransitionSet is accepted.
 */
package emotion;

import android.view.animation.DecelerateInterpolator;

import androidx.transition.ChangeBounds;
import androidx.transition.ChangeImageTransform;
import androidx.transition.ChangeTransform;
import androidx.transition.TransitionSet;

/**
 * Transition set combining three child transitions with a decelerating interpolator.
 */
public final class DecelerateTransitionSet extends TransitionSet {
    public DecelerateTransitionSet() {
        // ORDERING_TOGETHER starts all three child transitions at once instead of one after
        // another.
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds()).addTransition(new ChangeTransform()).addTransition(new ChangeImageTransform());
        // Setting the interpolator on the set applies it to each child transition as well.
        setInterpolator(new DecelerateInterpolator());
    }
}
