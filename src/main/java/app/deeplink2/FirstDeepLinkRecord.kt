/*
 * Holds an accepted deep link's source tag and its ASCII URI string.
 */
package app.deeplink2

data class FirstDeepLinkRecord(val source: String, val value: String)
