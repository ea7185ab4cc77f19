/*
 * Adapts caller-supplied callbacks to an RxJava observer whose own AtomicReference slot holds the
 * upstream disposable. onSubscribe sets that slot once and runs the subscribe callback, and onNext
 * runs the success callback while not disposed. onError and onComplete first mark the slot
 * disposed, so only the first terminal event reaches a callback. Non-fatal callback exceptions are
 * caught and sent to onError or the global plugin handler.
 */
package app.rx;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Observer;

import java.util.concurrent.atomic.AtomicReference;

public final class CallbackMaybeObserver extends AtomicReference
    implements Observer, Disposable {

    private static final long serialVersionUID = -7251123623727029452L;

    final Consumer onSuccessConsumer;

    final Consumer onErrorConsumer;

    final Action onCompleteAction;

    final Consumer onSubscribeConsumer;

    public CallbackMaybeObserver(Consumer onSuccessConsumer,
                                 Consumer onErrorConsumer,
                                 Action onCompleteAction,
                                 Consumer onSubscribeConsumer) {

        this.onSuccessConsumer = onSuccessConsumer;
        this.onErrorConsumer = onErrorConsumer;
        this.onCompleteAction = onCompleteAction;
        this.onSubscribeConsumer = onSubscribeConsumer;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // If the slot already holds a disposable, setOnce refuses the new one and the subscribe
        // callback is skipped.
        if (DisposableHelper.setOnce(this, d)) {
            try {
                onSubscribeConsumer.accept(this);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                d.dispose();
                onError(ex);
            }
        }
    }

    @Override
    public void onNext(Object value) {
        // Values that arrive after dispose or after a terminal event are dropped silently.
        if (!isDisposed()) {
            try {
                onSuccessConsumer.accept(value);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                ((Disposable) get()).dispose();
                onError(ex);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        if (!isDisposed()) {
            lazySet(DisposableHelper.DISPOSED);
            try {
                onErrorConsumer.accept(e);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // Keeps both the original error and the callback's own failure by wrapping them
                // together.
                RxJavaPlugins.onError(new CompositeException(e, ex));
            }
        } else {
            RxJavaPlugins.onError(e);
        }
    }

    @Override
    public void onComplete() {
        if (!isDisposed()) {
            lazySet(DisposableHelper.DISPOSED);
            try {
                onCompleteAction.run();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                RxJavaPlugins.onError(ex);
            }
        }
    }

    @Override
    public boolean isDisposed() {
        return get() == DisposableHelper.DISPOSED;
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }
}
