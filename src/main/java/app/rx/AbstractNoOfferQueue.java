/*
 * Base for fused queue views that forbid offer; subclasses supply the remaining queue and disposal
 * methods.
 */
package app.rx;

import io.reactivex.internal.fuseable.QueueDisposable;

public abstract class AbstractNoOfferQueue implements QueueDisposable {

    @Override
    public final boolean offer(Object m) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
