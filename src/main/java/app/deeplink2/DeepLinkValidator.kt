/*
 * Turns a raw source and link value into a FirstDeepLinkRecord, or null when the source or URI is
 * not accepted.
 */
package app.deeplink2

import java.net.URI

object DeepLinkValidator {

    private val ALLOWED_SOURCES = setOf("link", "AdsFB", "AdsGG")

    fun buildRecord(
        record: FirstDeepLinkRecord?,
        source: String?,
        value: String?
    ): FirstDeepLinkRecord? {
        // A record passed in is returned unchanged, so this call cannot replace it with a later
        // link.
        if (record != null) return record
        if (source !in ALLOWED_SOURCES) return null
        if (value.isNullOrEmpty()) return null
        val uri = runCatching { URI(value) }.getOrNull() ?: return null
        uri.scheme?.takeIf { it.isNotEmpty() } ?: return null
        return FirstDeepLinkRecord(source = source!!, value = uri.toASCIIString())
    }
}
