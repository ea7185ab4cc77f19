/*
 * Runs a fling as a decay animation in the given scroll scope. fling unboxes the start value and
 * velocity and passes them to flingWith. flingWith builds a fresh animation state seeded with the
 * velocity and lets SnapAnimations.animateDecay drive the motion with the stored decay spec.
 */
package app.fling;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import animation.AnimationStates;
import animation.DecayAnimationSpec;

import androidx.compose.foundation.gestures.ScrollScope;

final class DecayFlingStrategy implements FlingStrategy {

    public DecayFlingStrategy(DecayAnimationSpec animationSpec) {
        this.animationSpec = animationSpec;
    }

    /**
     * Decay curve used for every fling this strategy runs; fixed at construction.
     */
    private final DecayAnimationSpec animationSpec;

    public Object flingWith(ScrollScope scope, float initialValue, float initialVelocity, Function1 onAnimationStep, Continuation continuation) {
        // The state's own value starts at 0 and only its velocity comes from the gesture; the
        // starting offset travels separately as initialValue.
        return SnapAnimations.animateDecay(scope, initialValue, AnimationStates.create(0.0f, initialVelocity, 0L, 0L, false, 28, null), animationSpec, onAnimationStep, continuation);
    }

    @Override
    public Object fling(ScrollScope scope, Object initialValue, Object initialVelocity, Function1 onAnimationStep, Continuation continuation) {
        return flingWith(scope, ((Number) initialValue).floatValue(), ((Number) initialVelocity).floatValue(), onAnimationStep, continuation);
    }
}
