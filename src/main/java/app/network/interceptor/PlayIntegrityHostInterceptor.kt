/*
 * Moves a fixed set of API calls to a dedicated integrity host over HTTPS, leaving all other
 * requests unchanged. The companion's path checks decide which paths qualify, and several of them
 * depend on the build flavor. A remote debug flag both switches the target to the dev host and
 * lifts the rule that only the two known API hosts may be rewritten. Each rewrite is logged with
 * the old and new URL.
 */
package app.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import app.flavor.FlavorFlags
import log.Logger2
import superman.SuperManConfig

class PlayIntegrityHostInterceptor : Interceptor {
    companion object {
        private const val TAG = "PlayIntegrityHostInterceptor"
        /**
         * Anchored at the end with exactly one segment for the id, so /r/u/users/42/token matches,
         * but /r/u/users/a/b/token and /r/u/users/42/token/x do not.
         */
        private val tokenUrlPattern = Regex("""/r/u/users/[^/]+/token$""")
        private val newsTabPaths: Set<String> =setOf(
            "/r/s/tabs/news",
            "/r/s/tabs/trendings",
            "/r/s/tabs/tops",
        )

        private fun isPlayIntegrityDecode(path: String): Boolean {
            return path.contains("/play-integrity/decode-token")
        }

        private fun isMayLike(path: String): Boolean {
            return path.endsWith("/r/t/tags/mayLike")
        }

        private fun isTabPath(path: String): Boolean {
            // 匹配如 /r/s/tabs/news
            return newsTabPaths.any { path.endsWith(it) }
        }

        private fun isSearchSuggest(path: String): Boolean {
            return path.endsWith("/r/t/tags/searchSuggest")
        }

        private fun matchesTokenUrl(path: String): Boolean {
            // 匹配如 /r/u/users/{id}/token
            return tokenUrlPattern.containsMatchIn(path)
        }

        /**
         * Checks run in order and the first match wins. The decode and mayLike paths qualify in
         * every flavor, searchSuggest only in Facetoon, the news tabs only in DetectiveDog, and
         * the token path in the five listed flavors.
         */
        private fun shouldRewrite(path: String): Boolean {

            if (isPlayIntegrityDecode(path)) {
                return true
            }
            if (isMayLike(path)) {
                return true
            }
            if (FlavorFlags.isFacetoon() && isSearchSuggest(path)) {
                return true
            }
            if (FlavorFlags.isDetectiveDog() && isTabPath(path)) {
                return true
            }
            if (FlavorFlags.isStylePersonal()
                || FlavorFlags.isFacetoon()
                || FlavorFlags.isStickerStudioText()
                || FlavorFlags.isStyleSticker()
                || FlavorFlags.isDetectiveDog()
            ) {
                if (matchesTokenUrl(path)) return true
            }
            return false
        }

        /**
         * Host comparison ignores case, so an upper-case host still counts as an API host.
         */
        private fun isApiHost(host: String): Boolean {
            return host.equals("apiv3.api-service.example", ignoreCase = true) || host.equals("apiv4.api-service.example", ignoreCase = true)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val originalUrl = request.url
        // Read on every request, so a config change takes effect on the next call without
        // rebuilding the client.
        val debugEnabled = SuperManConfig.providerBoolean("superman_play_integrity_debug_host") == true

        if (!shouldRewrite(originalUrl.encodedPath)) {
            return chain.proceed(request)
        }
        // debug 模式下允许任意 host 重写；线上模式仅限 api host
        if (!debugEnabled && !isApiHost(originalUrl.host)) {
            return chain.proceed(request)
        }

        // Only the host and scheme change; the path, query and body stay as they were.
        val targetHost = if (debugEnabled) {
            "integrity-dev.example"
        } else {
            "apiv5.api-service.example"
        }

        val newUrl = originalUrl.newBuilder()
            .scheme("https")
            .host(targetHost)
            .build()

        val newRequest = request.newBuilder().url(newUrl).build()
        Logger2.d(TAG, "rewrite url: from=$originalUrl, to=$newUrl")
        return chain.proceed(newRequest)
    }
}
