/*
 * Keeps distinct items in insertion order; clear empties the whole set.
 */
package ads.manager

class ItemSelectionSet {
    private val items = LinkedHashSet<Any>()

    companion object {
        const val MAX_SIZE = 8
    }

    fun clear() {
        items.forEach {

        }
        items.clear()
    }
}
