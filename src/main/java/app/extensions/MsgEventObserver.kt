/*
 * Ties an EventBus subscription to a lifecycle. The ON_CREATE handler makes a fresh
 * CompositeDisposable and subscribes, and the subscriber puts its Disposable into that container
 * from onSubscribe. The ON_DESTROY handler clears, disposes and drops the container.
 */
package app.extensions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.event.EventBus
import app.event.MsgEvent
import app.event.NoOpSubscriber
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Lifecycle observer that forwards every [MsgEvent] published on [EventBus] to [callback],
 * subscribing on ON_CREATE and unsubscribing on ON_DESTROY.
 */
class MsgEventObserver(
    private val callback: (MsgEvent?) -> Unit
) : LifecycleObserver {

    private var subscription: CompositeDisposable? = null

    private fun subscribe() {
        // Clearing any earlier container first means a repeated ON_CREATE does not leave an older
        // subscription running next to the new one.
        unsubscribe()
        subscription = CompositeDisposable()
        EventBus.getInstance().observe(MsgEvent::class.java)
            .subscribe(object : NoOpSubscriber<MsgEvent>() {
                override fun onSubscribe(d: Disposable) {
                    subscription?.add(d)
                }

                override fun onNext(msgEvent: MsgEvent) {
                    callback(msgEvent)
                }
            })
    }

    private fun unsubscribe() {
        subscription?.let {
            if (!it.isDisposed) {
                it.clear()
                it.dispose()
            }
            // The field is set to null whether or not the container was already disposed, so the
            // next subscribe starts empty.
            subscription = null
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun connectListener() {
        subscribe()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun disconnectListener() {
        unsubscribe()
    }
}
