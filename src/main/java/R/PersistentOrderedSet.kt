/*
 * Keeps a persistent set in insertion order by storing, for each element, a LinkedNode in a
 * persistent hash map that links to its neighbours. first and last hold the two ends, and both are
 * Unset when the set is empty. add appends at the tail by rewriting the old tail's next link, and
 * remove unlinks a node by patching its neighbours and moving the ends if needed. Each change
 * builds a new set on the map returned by put or remove. Iteration starts at first and follows the
 * next links.
 */
package R

import hashmap.PersistentHashMap
import immutable.PersistentSet
import sentinel.Unset

/**
 * This is a persistent set which maintains the order of elements.
 */
class PersistentOrderedSet<out E>(
    private val first: Any?,
    private val last: Any?,
    private val map: PersistentHashMap<E, LinkedNode>
) : AbstractSet<E>(), PersistentSet<E> {

    @Suppress("UNCHECKED_CAST")
    override fun add(element: @UnsafeVariance E): PersistentSet<E> =
        when {
            // A duplicate returns the same instance, so an element keeps the position of its first
            // insertion.
            element in map -> this
            else -> when {
                // The first element becomes both head and tail, with a node that has no links.
                isEmpty() ->
                    PersistentOrderedSet(
                        element,
                        element,
                        map.put(element, LinkedNode())
                    )
                else -> {
                    // The set is not empty here, so last is a real element and its node gets the
                    // new element as its next link.
                    val newValue = map[last as E]!!.withNext(element)
                    val newMap = map
                        .put(last as E, newValue)
                        .put(element, LinkedNode(prev = last))
                    // Adding c to [a, b] links b to c, gives c the prev link b, and makes c the
                    // new last.
                    PersistentOrderedSet(first, element, newMap)
                }
            }
        }

    override fun contains(element: @UnsafeVariance E): Boolean = map.containsKey(element)

    override val size: Int
        get() = map.size

    override fun iterator(): Iterator<E> = PersistentSetIterator(first, map)

    @Suppress("UNCHECKED_CAST")
    override fun remove(element: @UnsafeVariance E): PersistentSet<E> =
        when (val node = map[element]) {
            null -> this // The value was not found
            else -> {
                var newMap = map.remove(element)
                // The predecessor skips over the removed element to point at its successor.
                if (node.hasPrev()) {
                    newMap = newMap.put(
                        node.prev() as E,
                        newMap[node.prev() as E]!!.withNext(node.next())
                    )
                }

                // The successor's prev link is moved back to the removed element's predecessor.
                if (node.hasNext()) {
                    newMap = newMap.put(
                        node.next() as E,
                        newMap[node.next() as E]!!.withPrev(node.prev())
                    )
                }
                // Removing the head makes its successor the new first, and removing the tail makes
                // its predecessor the new last.
                PersistentOrderedSet(
                    if (!node.hasPrev()) node.next() as E else first as E,
                    if (!node.hasNext()) node.prev() as E else last as E,
                    map = newMap
                )
            }
        }

    companion object {
        /**
         * One shared empty instance, with Unset marking both missing ends.
         */
        private val EMPTY = PersistentOrderedSet<Nothing>(Unset, Unset, PersistentHashMap.empty())

        fun <E> emptySet(): PersistentSet<E> = EMPTY
    }
}
