/*
 * Holds one AtomicInteger starting at zero, created on the first getCounter call and shared by
 * later calls on that instance.
 */
package app.spread

import java.util.concurrent.atomic.AtomicInteger

class CounterHolder {

    companion object {
        private fun createCounter(): AtomicInteger {
            return AtomicInteger(0)
        }
    }

    private val lazyCounter by lazy { createCounter() }

    fun getCounter(): AtomicInteger {
        return lazyCounter
    }

}
