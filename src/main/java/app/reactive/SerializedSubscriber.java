package app.reactive;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.internal.util.NotificationLite;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Lets calls arrive from several threads while downstream sees only one at a time. A call that
 * arrives while another thread is emitting is queued, and the emitting thread replays it in
 * drainLoop.
 */
final class SerializedSubscriber extends SerialBase implements AppendOnlyLinkedArrayList.NonThrowingPredicate {

    final SerialBase downstream;

    boolean emitting;

    AppendOnlyLinkedArrayList queue;

    volatile boolean done;

    SerializedSubscriber(SerialBase downstream) {
        this.downstream = downstream;
    }

    /**
     * emitting is cleared under the same lock that observes an empty queue, so an event queued
     * concurrently is never stranded.
     */
    void drainLoop() {
        for (; ; ) {
            AppendOnlyLinkedArrayList q;
            synchronized (this) {
                q = queue;
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }

            // Replayed outside the lock, so downstream never runs while this monitor is held.
            q.forEachWhile(this);
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Lock-free fast path on the volatile flag; it is checked again under the lock.
        boolean cancel = done;
        if (!cancel) {
            synchronized (this) {
                if (!done) {
                    if (emitting) {
                        AppendOnlyLinkedArrayList q = queue;
                        if (q == null) {
                            q = new AppendOnlyLinkedArrayList(4);
                            queue = q;
                        }
                        q.add(NotificationLite.disposable(d));
                        return;
                    }
                    emitting = true;
                } else {
                    cancel = true;
                }
            }
        }

        if (cancel) {
            // A subscription that arrives after termination is disposed instead of forwarded.
            d.dispose();
            return;
        }

        downstream.onSubscribe(d);
        drainLoop();
    }

    @Override
    public void onNext(Object t) {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                AppendOnlyLinkedArrayList q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList(4);
                    queue = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }
            emitting = true;
        }

        downstream.onNext(t);
        drainLoop();
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            // done is set before queueing, so every later event is dropped even while completion
            // still waits in the queue.
            done = true;
            if (emitting) {
                AppendOnlyLinkedArrayList q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList(4);
                    queue = q;
                }
                q.add(NotificationLite.complete());
                return;
            }
            emitting = true;
        }

        downstream.onComplete();
    }

    @Override
    public void onError(Throwable t) {
        if (done) {
            // Errors after termination go to yf.a_2.n rather than downstream, so downstream sees
            // at most one terminal event.
            RxJavaPlugins.onError(t);
            return;
        }
        boolean cancel = false;
        synchronized (this) {
            if (done) {
                cancel = true;
            } else {
                done = true;
                if (emitting) {
                    AppendOnlyLinkedArrayList q = queue;
                    if (q == null) {
                        q = new AppendOnlyLinkedArrayList(4);
                        queue = q;
                    }
                    q.setFirst(NotificationLite.error(t));
                    return;
                }
                emitting = true;
            }
        }

        if (cancel) {
            RxJavaPlugins.onError(t);
            return;
        }

        downstream.onError(t);
    }

    @Override
    public boolean test(Object o) {
        return NotificationLite.acceptFull(o, downstream);
    }

    @Override
    protected void subscribeActual(Observer observer) {
        downstream.subscribe(observer);
    }
}
