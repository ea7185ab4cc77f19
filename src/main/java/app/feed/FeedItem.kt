/*
 * Wraps any feed payload with an integer type tag and an optional position.
 */
package app.feed

open class FeedItem(
    val item: Any,
    val type: Int,
    val position: Int? = null
) {
    fun matchesType(type: Int): Boolean = this.type == type

    companion object
}
