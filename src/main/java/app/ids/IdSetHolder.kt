/*
 * Holds a fixed set of two integers, returned unchanged by getIds.
 */
package app.ids

abstract class IdSetHolder {
    companion object {
        private const val version: Int = 1
        private val ids: Set<Int> = setOf<Int>(7, 20)
        fun getIds(): Set<Int> = ids
    }
}
