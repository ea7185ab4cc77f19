package com.bratelio.sticker.http

import app.network.AppConfig
import app.sticker5.ServiceLocator
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the client description headers the AppConfig supplies (app, version, content language,
 * active day and its extra headers) to every request that does not carry them yet.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val config = ServiceLocator.getService(AppConfig::class.java)
        val original = chain.request()
        val builder = original.newBuilder()
        fun add(name: String, value: Any?) {
            if (value != null && original.header(name) == null) builder.header(name, value.toString())
        }
        // The debug preference sends the version chosen in the SuperMan screen.
        add("x-api-version", if (config.isDebugPref()) config.getSuperApiVersion() else config.getApiVersion())
        add("x-app-name", config.getAppName())
        add("x-app-version", config.getAppVersionCode())
        add("x-content-lang", config.getContentLangId())
        add("x-active-day", config.getActiveDay())
        config.getExtraHeaders()?.forEach { (k, v) -> add(k.toString(), v) }
        return chain.proceed(builder.build())
    }
}
