/*
 * Exposes one shared static CompositionLocal whose value is null wherever no provider supplies a
 * set.
 */
package util.lazy

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

object LazySetHolder {

    private val lazySet: ProvidableCompositionLocal<Set<*>?> = staticCompositionLocalOf { null }

    @JvmStatic
    fun getLazySet(): ProvidableCompositionLocal<Set<*>?> {
        return lazySet
    }
}
