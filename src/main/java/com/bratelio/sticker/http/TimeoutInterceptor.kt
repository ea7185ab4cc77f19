package com.bratelio.sticker.http

import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * A request with a "custom_timeout" header (ms, set by HttpApiHelper for uploads) gets that
 * connect/read/write timeout; the header itself is not sent.
 */
class TimeoutInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val timeout = request.header("custom_timeout")?.toLongOrNull() ?: return chain.proceed(request)
        if (timeout <= 0) return chain.proceed(request.newBuilder().removeHeader("custom_timeout").build())
        return chain
            .withConnectTimeout(timeout.toInt(), TimeUnit.MILLISECONDS)
            .withReadTimeout(timeout.toInt(), TimeUnit.MILLISECONDS)
            .withWriteTimeout(timeout.toInt(), TimeUnit.MILLISECONDS)
            .proceed(request.newBuilder().removeHeader("custom_timeout").build())
    }
}
