/*
 * Common entry point for fling animations, taking a boxed start value and velocity plus a step
 * callback and continuation.
 */
package app.fling;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import androidx.compose.foundation.gestures.ScrollScope;

interface FlingStrategy {
    Object fling(ScrollScope scope, Object initialValue, Object initialVelocity, Function1 onAnimationStep, Continuation continuation);
}
