/*
 * Formats counts below 10,000 as plain digits and larger ones as thousands with one decimal, for
 * example 15000 becomes "15.0k".
 */
package app.template.ui

import java.util.Locale

fun formatCount(count: Int): String = formatThousands(count)

private fun formatThousands(count: Int): String {
    if (count < 10_000) return count.toString()
    val value = count / 1_000f
    // Locale.ENGLISH keeps the decimal separator a dot on every device.
    return "%.1fk".format(Locale.ENGLISH, value)
}
