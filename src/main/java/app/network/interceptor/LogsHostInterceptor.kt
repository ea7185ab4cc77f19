/*
 * Redirects requests whose path contains one of the view, open or download log endpoints to a
 * separate logs host over HTTPS, while every other request passes through unchanged. When the
 * debug host preference is on, log requests also pass through untouched; otherwise a remote
 * boolean picks the dev or the production logs host.
 */
package app.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import com.bratelio.sticker.utils.DebugUtils
import superman.SuperManConfig

class LogsHostInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val oriUrl = original.url
        if (!oriUrl.encodedPath.contains("/r/u/users/viewLogs")
            && !oriUrl.encodedPath.contains("/r/u/users/openLogs")
            && !oriUrl.encodedPath.contains("/r/u/users/downloadLogs")) {
            return chain.proceed(original)
        }
        // With the debug host setting on, the logs go to the debug API host like every other call.
        if (DebugUtils.isDebugPref()) return chain.proceed(original)
        // A null or false config value selects the production logs host.
        val useDebugUrl = SuperManConfig.providerBoolean("debug_server_analysis_debug_url") == true
        // Only the scheme and host are replaced, so path and query carry over unchanged.
        val builder = oriUrl.newBuilder()
            .scheme("https")
            .host(if (useDebugUrl) "logs-dev.example" else "logs.api-service.example")
        val newUrl = builder.build()
        return chain.proceed(original.newBuilder().url(newUrl).build())
    }

    companion object
}
