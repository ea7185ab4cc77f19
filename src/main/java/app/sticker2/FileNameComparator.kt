/*
 * Orders path strings by natural String order; used to sort brand frame files.
 */
package app.sticker2

import java.util.Comparator

internal class FileNameComparator : Comparator<String> {
    override fun compare(o1: String, o2: String) = compareValues(o1, o2)
}
