/*
 * Starts a coroutine in the receiver's lifecycleScope when the Context is a LifecycleOwner, so it
 * is cancelled on destroy. Any other Context gets a GlobalScope job that is tied to no lifecycle
 * and runs until it finishes or the returned Job is cancelled.
 */
package app.extensions

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun Context.launchInScope(
    coroutineContext: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job {
    return if (this is LifecycleOwner) {
        this.lifecycleScope.launch(coroutineContext, start, block)
    } else {
        GlobalScope.launch(coroutineContext, start, block)
    }
}
