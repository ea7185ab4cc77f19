package app.extensions

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.event.MsgEvent
import app.fragment.FragmentLauncher
import com.bratelio.sticker.utils.ActivityUtils
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

inline fun getFragmentStore(manager: FragmentManager?): FragmentLauncher =
    FragmentLauncher.create(manager)

/**
 * Executes the [action] only if the activity is alive, the view has been created and the fragment is added.
 *
 * @param prepare An optional callback executed before checking validity.
 * @param action The main logic to execute if valid.
 */
fun Fragment.runIfAdded(
    prepare: (() -> Unit)? = {},
    action: (() -> Unit)? = {}
) {
    // Runs before the check, so it executes even when the action is skipped; it must not depend on
    // the view existing.
    prepare?.invoke()

    // All three conditions must hold. Otherwise the action is silently dropped and nothing reports
    // it.
    if (ActivityUtils.isActivityGone(activity) || view == null || !isAdded) {
        return
    }
    action?.invoke()
}

/**
 * Launches a coroutine tied to the Fragment's VIEW lifecycle.
 *
 * It automatically handles [runIfAdded] checks. The coroutine will be cancelled when the
 * View is destroyed (onDestroyView).
 */
fun Fragment.launchInViewLifecycle(
    context: CoroutineContext,
    block: suspend CoroutineScope.() -> Unit
) {
    // The check must come first: viewLifecycleOwner throws when the fragment has no view, so
    // calling it unguarded could crash.
    runIfAdded(action = {
        viewLifecycleOwner.lifecycleScope.launch(context) {
            block()
        }
    })
}

/**
 * Subscribes to [MsgEvent] events from [EventBus] and manages the subscription lifecycle automatically.
 *
 * The observer starts listening when the lifecycle is [ON_CREATE] and stops listening
 * when the lifecycle is [ON_DESTROY].
 *
 * @param onNext The action to execute when a [MsgEvent] is received.
 */
fun Fragment.observeMsgEvents(
    onNext: (MsgEvent?) -> Unit
) {
    // Each call registers a new observer, so calling this twice delivers every event twice.
    lifecycle.addObserver(MsgEventObserver(onNext))
}

/**
 * Sets a [OnApplyWindowInsetsListener] on the fragment's view, if it exists, to react to window insets changes.
 *
 * @param insetsCallback A callback executed with the current [WindowInsetsCompat].
 */
fun Fragment.setInsetsListener(insetsCallback: (insets: WindowInsetsCompat) -> Unit) {
    // Does nothing while the fragment has no view, so call it after the view is created.
    view?.apply {
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            insetsCallback(insets)
            // Insets are returned unconsumed so child views still receive them.
            insets
        }
    }
}

/**
 * Gets a [ViewBindingProperty] delegate to access the view's binding.
 *
 * Usage:
 * ```
 * private val binding by viewBinding(FragmentTestBinding::bind)
 * ```
 *
 * @param bind A reference to the static bind method, e.g., [FragmentTestBinding.bind].
 */
fun <D> Fragment.viewBinding(
    bind: (View) -> D,
): ViewBindingProperty<D> = ViewBindingProperty(this, bind)
