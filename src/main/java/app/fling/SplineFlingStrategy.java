/*
 * Runs a fling as a targeted animation toward a known offset with the stored spec. fling unboxes
 * the arguments, and flingWith seeds a fresh animation state with the velocity before handing off
 * to SnapAnimations.animateWithTarget.
 */
package app.fling;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import animation.AnimationSpec;
import animation.AnimationState;
import animation.AnimationStates;

import androidx.compose.foundation.gestures.ScrollScope;

final class SplineFlingStrategy implements FlingStrategy {

    public SplineFlingStrategy(AnimationSpec animationSpec) {
        this.animationSpec = animationSpec;
    }

    private final AnimationSpec animationSpec;

    public Object flingWith(ScrollScope scope, float offset, float velocity, Function1 onAnimationStep, Continuation continuation) {
        AnimationState state = AnimationStates.create(0.0f, velocity, 0L, 0L, false, 28, null);
        // The target takes its size from offset and its sign from velocity, e.g. offset -120 with
        // velocity 800 gives target 120, while a zero velocity gives target 0.
        Object result = SnapAnimations.animateWithTarget(scope, Math.abs(offset) * Math.signum(velocity), offset, state, animationSpec, onAnimationStep, continuation);

        return result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : (AnimationResult) result;
    }

    @Override
    public Object fling(ScrollScope scope, Object initialValue, Object initialVelocity, Function1 onAnimationStep, Continuation continuation) {
        return flingWith(scope, ((Number) initialValue).floatValue(), ((Number) initialVelocity).floatValue(), onAnimationStep, continuation);
    }
}
