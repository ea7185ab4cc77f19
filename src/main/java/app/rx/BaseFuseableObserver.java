/*
 * Base for RxJava observers that relay events from an upstream to a downstream and may fuse with
 * an upstream queue. onSubscribe validates and stores the upstream and keeps it as the queue when
 * it is fusable. It then passes itself downstream unless shouldForward says no, and calls
 * afterDownstream right after. done lets only the first terminal event reach the downstream, and
 * disposal and queue queries go to the upstream.
 */
package app.rx;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.fuseable.QueueDisposable;
import io.reactivex.internal.fuseable.QueueFuseable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Observer;

public abstract class BaseFuseableObserver implements Observer, QueueDisposable {

    protected final Observer downstream;

    /**
     * Set only when the upstream is itself a fusable queue; isEmpty and clear delegate to it.
     */
    protected QueueDisposable queue;

    protected Disposable upstream;

    /**
     * Fusion mode the upstream agreed to; stays unchanged when the upstream refuses with 0.
     */
    protected int sourceMode;

    protected boolean done;

    public BaseFuseableObserver(Observer downstream) {
        this.downstream = downstream;
    }

    @Override
    public final void onSubscribe(Disposable d) {
        if (DisposableHelper.validate(upstream, d)) {
            this.upstream = d;
            if (d instanceof QueueDisposable) {
                this.queue = (QueueDisposable) d;
            }

            if (shouldForward()) {
                downstream.onSubscribe(this);

                afterDownstream();
            }
        }
    }

    protected boolean shouldForward() {
        return true;
    }

    protected void afterDownstream() {
        // default is no-op
    }

    @Override
    public void onError(Throwable t) {
        // A second error cannot reach the downstream, so it goes to the global plugin handler
        // instead of being dropped.
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }
        done = true;

        downstream.onError(t);
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        done = true;

        downstream.onComplete();
    }

    /**
     * Fatal errors are rethrown at once; otherwise the upstream is disposed before the error is
     * reported downstream.
     */
    protected final void failWith(Throwable e) {
        Exceptions.throwIfFatal(e);
        upstream.dispose();
        onError(e);
    }

    protected final int requestUpstreamFusion(int mode) {
        QueueFuseable qd = queue;
        // no fusion is requested upstream when mode carries flag 4
        if (qd != null && (mode & 4) == 0) {
            int m = qd.requestFusion(mode);
            if (m != 0) {
                sourceMode = m;
            }
            return m;
        }
        return 0;
    }

    @Override
    public boolean isDisposed() {
        return upstream.isDisposed();
    }

    @Override
    public void dispose() {
        upstream.dispose();
    }

    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    @Override
    public void clear() {
        queue.clear();
    }

    @Override
    public final boolean offer(Object v) {
        throw new UnsupportedOperationException("Should not be called!");
    }
}
