/*
 * An OkHttp interceptor that calls HttpApiBootstrap.init before every request, then passes the
 * request on unchanged.
 */
package com.bratelio.sticker.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class HttpInitInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        HttpApiBootstrap.init();
        return chain.proceed(chain.request());
    }

}
