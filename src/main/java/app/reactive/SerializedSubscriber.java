package app.reactive;

import if_.g_2;

import lf.b_2;

import wf.e_2;

/**
 * Lets calls arrive from several threads while downstream sees only one at a time. A call that
 * arrives while another thread is emitting is queued, and the emitting thread replays it in
 * drainLoop.
 */
final class SerializedSubscriber extends SerialBase implements wf.a_2.a_3 {

    final SerialBase downstream;

    boolean emitting;

    wf.a_2 queue;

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
            wf.a_2 q;
            synchronized (this) {
                q = queue;
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }

            // Replayed outside the lock, so downstream never runs while this monitor is held.
            q.c(this);
        }
    }

    @Override
    public void a(b_2 d) {
        // Lock-free fast path on the volatile flag; it is checked again under the lock.
        boolean cancel = done;
        if (!cancel) {
            synchronized (this) {
                if (!done) {
                    if (emitting) {
                        wf.a_2 q = queue;
                        if (q == null) {
                            q = new wf.a_2(4);
                            queue = q;
                        }
                        q.b(e_2.e(d));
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

        downstream.a(d);
        drainLoop();
    }

    @Override
    public void b(Object t) {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                wf.a_2 q = queue;
                if (q == null) {
                    q = new wf.a_2(4);
                    queue = q;
                }
                q.b(e_2.g(t));
                return;
            }
            emitting = true;
        }

        downstream.b(t);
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
                wf.a_2 q = queue;
                if (q == null) {
                    q = new wf.a_2(4);
                    queue = q;
                }
                q.b(e_2.d());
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
            yf.a_2.n(t);
            return;
        }
        boolean cancel = false;
        synchronized (this) {
            if (done) {
                cancel = true;
            } else {
                done = true;
                if (emitting) {
                    wf.a_2 q = queue;
                    if (q == null) {
                        q = new wf.a_2(4);
                        queue = q;
                    }
                    q.d(e_2.f(t));
                    return;
                }
                emitting = true;
            }
        }

        if (cancel) {
            yf.a_2.n(t);
            return;
        }

        downstream.onError(t);
    }

    @Override
    public boolean test(Object o) {
        return e_2.a(o, downstream);
    }

    @Override
    protected void x(g_2 observer) {
        downstream.c(observer);
    }
}
