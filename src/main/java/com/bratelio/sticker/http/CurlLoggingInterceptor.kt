package com.bratelio.sticker.http

import log.Logger2
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/** Logs each request as a curl command line (debug log level), so it can be replayed by hand. */
class CurlLoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val curl = StringBuilder("curl -X ").append(request.method)
        for (name in request.headers.names()) {
            for (value in request.headers.values(name)) {
                curl.append(" -H '").append(name).append(": ").append(value).append('\'')
            }
        }
        request.body?.let { body ->
            body.contentType()?.let { curl.append(" -H 'Content-Type: ").append(it).append('\'') }
            // Multipart uploads are not copied into the log.
            if (body !is okhttp3.MultipartBody) {
                val buffer = Buffer()
                body.writeTo(buffer)
                curl.append(" --data '").append(buffer.readUtf8()).append('\'')
            }
        }
        curl.append(" '").append(request.url).append('\'')
        Logger2.debug("Cloud.Curl", curl.toString())
        return chain.proceed(request)
    }
}
