/*
 * Fragment helpers that gate work on the fragment still being usable: invokeCallbacks is the
 * shared guard, and lifeSafeLaunch routes coroutine starts through it. Window insets are handed to
 * a callback, and mixinRxBus ties an EventBus MsgEvent subscription to the fragment's own
 * lifecycle, mirroring the activity version.
 */
package com.bratelio.sticker.utils.extensions

import com.bratelio.sticker.utils.ActivityUtils
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import app.event.MsgEvent
import app.event.EventBus
import app.event.NoOpSubscriber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlin.coroutines.CoroutineContext

// Always runs preCallback; runs safeCallback only while the fragment is added,
// has a view and its activity is still usable.
fun Fragment.invokeCallbacks(
    preCallback: (() -> Unit)? = {},
    safeCallback: (() -> Unit)? = {},
) {
    preCallback?.invoke()
    if (ActivityUtils.isActivityInvalid(activity) ||
        view == null || !isAdded
    ) {
        return
    }
    safeCallback?.invoke()
}

fun Fragment.observeWindowInsets(insetsCallback: (insets: WindowInsetsCompat) -> Unit) {
    // Only a view that already exists is hooked up, so a call made before the view is created does
    // nothing.
    this.view?.apply {
        ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
            dispatchInsets(insetsCallback, view, insets)
        }
    }
}

private fun dispatchInsets(
    insetsCallback: (insets: WindowInsetsCompat) -> Unit,
    view: View,
    insets: WindowInsetsCompat,
) = insets.also {
    // Returns the insets unconsumed, so they are still passed on to the view's children.
    insetsCallback(it)
}

/**
 * Launching in the view lifecycle scope cancels the coroutine when the fragment's view is
 * destroyed.
 */
fun Fragment.lifeSafeLaunch(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit) {
    // The guard runs first because viewLifecycleOwner is unavailable without a view; if the
    // fragment is detached or has no view, the block is never launched and no error is raised.
    invokeCallbacks(safeCallback = {
        this.viewLifecycleOwner.lifecycleScope.launch(
            context = context,
            block = block
        )
    })
}


fun Fragment.mixinRxBus(onNext: (MsgEvent) -> Unit) {
    // Observes the fragment lifecycle, not the view lifecycle, so onNext can fire while the
    // fragment has no view.
    this.lifecycle.addObserver(object : DefaultLifecycleObserver {

        private var disposables: CompositeDisposable? = null

        override fun onCreate(owner: LifecycleOwner) {
            connectListener()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            disconnectListener()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        fun connectListener() {
            subscribe()
        }

        private fun subscribe() {
            // Clearing first keeps a single active subscription if the subscription is opened more
            // than once.
            unsubscribe()
            disposables = CompositeDisposable()
            EventBus.getInstance().observe(MsgEvent::class.java)
                .subscribe(object : NoOpSubscriber<MsgEvent>() {

                    override fun onSubscribe(disposable: Disposable) {
                        disposables?.add(disposable)
                    }

                    override fun onNext(msgEvent: MsgEvent) {
                        onNext(msgEvent)
                    }
                })
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun disconnectListener() {
            unsubscribe()
        }

        private fun unsubscribe() {
            // When the composite is already disposed the clearing is skipped, but the field is
            // still reset to null.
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
