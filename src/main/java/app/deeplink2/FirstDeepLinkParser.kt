/*
 * Saves a FirstDeepLinkRecord as source and value joined by a newline, and parses that text back
 * through DeepLinkValidator.
 */
package app.deeplink2

object FirstDeepLinkParser {

    fun parseRecord(raw: String?): FirstDeepLinkRecord? {
        if (raw.isNullOrEmpty()) return null
        val sep = raw.indexOf('\n')
        // Text must sit on both sides of the first newline, so a value starting with a newline or
        // ending right after "link" plus a newline gives null.
        if (sep <= 0 || sep == raw.lastIndex) return null
        val firstSource = raw.substring(0, sep)
        val firstValue = raw.substring(sep + 1)
        return DeepLinkValidator.buildRecord(null, firstSource, firstValue)
    }

    fun serializeRecord(record: FirstDeepLinkRecord): String {
        return record.source + '\n' + record.value
    }
}
