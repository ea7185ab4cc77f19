package util.lazy

import L.v_2
import L.x0_2

object LazySetHolder {

    private val lazySet: x0_2<Set<*>?> = v_2.e { null }

    @JvmStatic
    fun getLazySet(): x0_2<Set<*>?> {
        // Always returns the one instance built when this object initializes.
        return lazySet
    }
}
