/*
 * Walks the set from its first element by looking up each element's node and following its next
 * link. The number of elements returned, checked against the map size, decides when the walk
 * stops.
 */
package R

import java.util.ConcurrentModificationException
import java.util.NoSuchElementException

/**
 * Iterates the elements of [PersistentOrderedSet] in insertion order by following the links
 * from the first element.
 */
open class PersistentSetIterator<out K>(
    private var next: Any?,
    private val map: Map<@UnsafeVariance K, LinkedNode>
) : Iterator<K> {
    private var index = 0

    private fun checkHasNext() {
        if (!hasNext()) {
            throw NoSuchElementException()
        }
    }

    /**
     * Stopping after map.size elements means the last node's next link is never read as an
     * element.
     */
    override fun hasNext(): Boolean = index < map.size

    @Suppress("UNCHECKED_CAST")
    override fun next(): K {
        checkHasNext()
        // A failed lookup means the element can no longer be found under its own key.
        val currentNext = next as K
        index++
        next = (map[currentNext]
            ?: throw ConcurrentModificationException(
                "Hash code of an element ($currentNext) has changed after it was added to the " +
                        "persistent set."
            )).next()
        return currentNext
    }
}
