package com.bratelio.sticker.http

import com.calrolin.common.utils.DisplayUtils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Stamps each request with the time it was sent and a signature over method, path, query and
 * that time, so the server can tell a replayed or altered request.
 */
class SignInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val timestamp = System.currentTimeMillis().toString()
        val url = request.url
        val sign = DisplayUtils.hash(request.method + url.encodedPath + (url.encodedQuery ?: "") + timestamp)
        return chain.proceed(
            request.newBuilder()
                .header("x-timestamp", timestamp)
                .header("x-sign", sign ?: "")
                .build()
        )
    }
}
