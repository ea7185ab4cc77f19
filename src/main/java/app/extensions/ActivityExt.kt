/*
 * Ties a MsgEvent subscription on the app event bus to an activity's lifecycle. The extension
 * registers an observer that subscribes when the activity starts and disposes everything when it
 * is destroyed. The Disposable from each subscription goes into a CompositeDisposable held by the
 * observer. Every start first tears down the previous composite, so a restart replaces the earlier
 * subscription instead of adding to it.
 */
package app.extensions

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.event.EventBus
import app.event.MsgEvent
import app.event.NoOpSubscriber
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

internal class LifecycleSubscriptionObserver(
    private val callback: (MsgEvent) -> Unit
) : DefaultLifecycleObserver {
    /**
     * Holds the Disposable of the current subscription; it is null before the first start and
     * after destroy.
     */
    private var disposable: CompositeDisposable? = null

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // Nothing unsubscribes on stop, so events keep reaching the callback while the activity is
        // stopped, until onDestroy.
        subscribe()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        unsubscribe()
    }

    private fun subscribe() {
        // Clears any earlier subscription so that repeated onStart calls do not stack callbacks.
        unsubscribe()
        disposable = CompositeDisposable()
        EventBus.getInstance().observe(MsgEvent::class.java)
            .subscribe(object : NoOpSubscriber<MsgEvent>() {
                override fun onSubscribe(d: Disposable) {
                    disposable?.add(d)
                }

                override fun onNext(msgEvent: MsgEvent) {
                    callback.invoke(msgEvent)
                }
            })
    }

    private fun unsubscribe() {
        disposable?.run {
            if (!isDisposed) {
                clear()
                dispose()
            }
            // Set to null even when the composite was already disposed, so the next subscribe
            // starts fresh.
            disposable = null
        }
    }
}

fun AppCompatActivity.subscribeOnLifecycle(
    onNext: (MsgEvent) -> Unit
) {
    lifecycle.addObserver(LifecycleSubscriptionObserver(onNext))
}
