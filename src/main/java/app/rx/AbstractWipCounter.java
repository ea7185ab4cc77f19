/*
 * Fused queue base that is itself an AtomicInteger, giving subclasses an atomic counter; offer is
 * final and always throws.
 */
package app.rx;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.internal.fuseable.QueueDisposable;

public abstract class AbstractWipCounter extends AtomicInteger implements QueueDisposable {

    private static final long serialVersionUID = -1001730202384742097L;

    @Override
    public final boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
