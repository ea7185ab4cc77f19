/*
 * Subscribes an activity to MsgEvent posts on the shared EventBus for the span between its
 * lifecycle's ON_CREATE and ON_DESTROY. The observer opens the subscription in onCreate, keeps its
 * Disposable in a CompositeDisposable and disposes it in onDestroy, so the subscription ends with
 * the activity.
 */
package com.bratelio.sticker.utils.extensions

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.event.MsgEvent
import app.event.EventBus
import app.event.NoOpSubscriber
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

fun AppCompatActivity.mixinRxBus(onNext: (MsgEvent) -> Unit) {
    this.lifecycle.addObserver(object : DefaultLifecycleObserver {

        // Null outside the create-destroy span; it is set in subscribe and reset by unsubscribe.
        private var disposables: CompositeDisposable? = null

        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
            subscribe()
        }

        private fun subscribe() {
            // Drops any earlier subscription first, so a repeated call leaves only one active.
            unsubscribe()
            disposables = CompositeDisposable()
            EventBus.getInstance().observe(MsgEvent::class.java)
                .subscribe(object : NoOpSubscriber<MsgEvent>() {

                    override fun onSubscribe(disposable: Disposable) {
                        // The CompositeDisposable is created before subscribing, so this add
                        // always has a target.
                        disposables?.add(disposable)
                    }

                    override fun onNext(msgEvent: MsgEvent) {
                        onNext(msgEvent)
                    }
                })
        }

        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
            unsubscribe()
        }

        private fun unsubscribe() {
            disposables?.let {
                if (!it.isDisposed) {
                    it.clear()
                    it.dispose()
                }
                disposables = null
            }
        }
    })
}
