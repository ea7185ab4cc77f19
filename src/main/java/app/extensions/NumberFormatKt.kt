/*
 * Numbers of 1000 or more become one-decimal thousands (1500 gives 1.5K); smaller or unparsable
 * strings come back unchanged.
 */
package app.extensions

import log.Logger2

fun String.toCompactNumber(): String {
    try {
        val num = this.toDouble()
        if(num>=1000){
           return (String.format("%.1f", num / 1000) + "K")
        }
    } catch (e: Exception) {
        Logger2.e("NumToK", e)
    }
    return this
}
