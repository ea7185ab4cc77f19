/*
 * Mutable outcome of a short-link request, filled in by DeepLinkApi.
 */
package app.deeplink

class DeepLinkResult {
    var errorCode: String = "Unknown"
    var success: Boolean = false
    var url: String? = null
}
