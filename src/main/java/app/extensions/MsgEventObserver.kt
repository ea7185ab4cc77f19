package app.extensions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.event.EventBus
import app.event.MsgEvent
import app.event.NoOpSubscriber
import lf.a_2
import lf.b_2

/**
 * Lifecycle observer that forwards every [MsgEvent] published on [EventBus] to [callback],
 * subscribing on ON_CREATE and unsubscribing on ON_DESTROY.
 */
class MsgEventObserver(
    private val callback: (MsgEvent?) -> Unit
) : LifecycleObserver {

    private var subscription: a_2? = null

    private fun subscribe() {
        // Clears any earlier subscription first, so a repeated ON_CREATE never leaves two live
        // subscriptions.
        unsubscribe()
        subscription = a_2()
        EventBus.getInstance().observe(MsgEvent::class.java)
            .subscribe(object : NoOpSubscriber<MsgEvent>() {
                override fun onSubscribe(d: b_2) {
                    // If subscription was already cleared, d is not kept here.
                    subscription?.b(d)
                }

                override fun onNext(msgEvent: MsgEvent) {
                    callback(msgEvent)
                }
            })
    }

    private fun unsubscribe() {
        subscription?.let {
            if (!it.d()) {
                it.e()
                it.dispose()
            }
            // Reset even when d() was true, so the next subscribe starts from a fresh instance.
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
