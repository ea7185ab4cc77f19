/*
 * Adapts a success callback and an error callback to an RxJava single observer that keeps the
 * upstream disposable in its own AtomicReference slot. Each terminal method marks the slot
 * disposed before running its callback. Non-fatal callback exceptions go to the global plugin
 * handler.
 */
package app.rx;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.SingleObserver;

import java.util.concurrent.atomic.AtomicReference;

public final class CallbackSingleObserver extends AtomicReference
    implements SingleObserver, Disposable {

    private static final long serialVersionUID = -7012088219455310787L;

    final Consumer onSuccessConsumer;

    final Consumer onErrorConsumer;

    public CallbackSingleObserver(Consumer onSuccessConsumer, Consumer onErrorConsumer) {

        this.onSuccessConsumer = onSuccessConsumer;
        this.onErrorConsumer = onErrorConsumer;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // No subscribe callback runs here; a second disposable is refused by setOnce.
        DisposableHelper.setOnce(this, d);
    }

    @Override
    public void onSuccess(Object value) {
        // Marks the slot disposed before the callback, so isDisposed reports true while the
        // callback runs and after it.
        lazySet(DisposableHelper.DISPOSED);
        try {
            onSuccessConsumer.accept(value);
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            RxJavaPlugins.onError(ex);
        }
    }

    @Override
    public void onError(Throwable e) {
        lazySet(DisposableHelper.DISPOSED);
        try {
            onErrorConsumer.accept(e);
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            // Reports the delivered error and the callback's failure together so that neither is
            // lost.
            RxJavaPlugins.onError(new CompositeException(e, ex));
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
