/*
 * Collects a Flow only while a lifecycle is at least minActiveState. Collection is cancelled when
 * the lifecycle drops below that state and restarts when it returns. The Fragment overload follows
 * the fragment's view lifecycle.
 */
package ui.flowlifecycle

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * 扩展方法，在 Fragment 中通过 [viewLifecycleOwner] 收集数据。
 */
fun <T> Flow<T>.collectWithLifecycle(
    fragment: Fragment,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    collector: FlowCollector<T>
) {
    // viewLifecycleOwner throws if the fragment has no view yet or its view is destroyed.
    collectWithLifecycle(fragment.viewLifecycleOwner, minActiveState, collector)
}

/**
 * 扩展方法，收集数据。
 */
fun <T> Flow<T>.collectWithLifecycle(
    lifecycleOwner: LifecycleOwner,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    collector: FlowCollector<T>
) {
    // The call returns at once; the coroutine ends when the owner is destroyed.
    lifecycleOwner.lifecycleScope.launch {
        lifecycleOwner.lifecycle.repeatOnLifecycle(minActiveState) {
            // Each restart calls collect again, so a cold flow starts over from its beginning.
            this@collectWithLifecycle.collect(collector)
        }
    }
}
