/*
 * Builds one shared OkHttpClient and Retrofit and hands out lazily created StickerApi and
 * AvatarApi services that both use them. Each request passes through the interceptors in the order
 * added: fixed sticker headers and content language, then the bearer token from AuthInterceptor,
 * then full logging through Logger2. Responses are cached on disk up to 10 MB in the app cache
 * directory. The base URL is the debug host when the debug preference is on. The object's fields
 * are built on first access, which calls AppContext.getContext(), so the context must be available
 * by then.
 */
package network

import app.config2.RemoteConfigLoader
import com.bratelio.sticker.utils.DebugUtils
import core.AppContext
import java.io.File
import java.util.concurrent.TimeUnit
import log.Logger2
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * API客户端，负责创建和配置Retrofit实例
 */
object ApiClient {
    /**
     * logMessage方法用于打印日志消息。
     * 它使用Logger2工具类将日志消息进行输出。
     */

    private fun logMessage(message: String) {
        // Every HTTP log line goes under the "avatar" tag, including lines for StickerApi calls.
        Logger2.log("avatar", message)
    }

    // Retrofit实例的配置
    // 添加日志拦截器
    private val loggingInterceptor = HttpLoggingInterceptor { message -> logMessage(message) }.apply {
        // BODY logs request and response headers and full bodies.
        level= HttpLoggingInterceptor.Level.BODY
        // This interceptor is added after AuthInterceptor, so the requests it logs already carry
        // the bearer token, and redaction hides that value in the log.
        redactHeader("Authorization")
    }

    // 添加头部拦截器， 用于添加请求头信息
    private val headerInterceptor = Interceptor { addStickerHeaders(it) }

    // 配置OkHttpClient
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout( 60L, TimeUnit.SECONDS)
        .readTimeout( 60L, TimeUnit.SECONDS)
        .writeTimeout( 60L, TimeUnit.SECONDS)
        .addInterceptor(headerInterceptor) // 添加头部拦截器
        .addInterceptor(AuthInterceptor()) // 添加认证拦截器
        .addInterceptor(loggingInterceptor) // 添加日志拦截器
        .cache(
            Cache(
                File(AppContext.getContext().cacheDir, "http_cache"), // 缓存目录
                10 * 1024 * 1024 // 缓存大小，10MB
            )
        )
        .build()

    // 配置Retrofit
    private val retrofit = Retrofit.Builder()
        // With the debug preference on, the server chosen in the SuperMan screen, as HttpApiHelper's host.
        .baseUrl(if (DebugUtils.isDebugPref()) DebugUtils.getSuperApiHost() + "/" else "https://api.example/") // 设置基础
        .client(okHttpClient) // 设置OkHttpClient
        .addConverterFactory(MoshiConverterFactory.create())
        .build()

    /**
     * Rebuilds each outgoing request; header() replaces any existing value of the same name
     * instead of adding a second one.
     */
    private fun addStickerHeaders(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newRequest = request.newBuilder().apply {
            header("x-sticker-app", "personalSticker")
            header("client_ver", "2100740")
            // Read again on every request rather than once when the client is built.
            header("contentLang", RemoteConfigLoader.getInstance().contentLangId.toString())
        }.build()
        // Hands the rebuilt request to the next interceptor, AuthInterceptor.
        return chain.proceed(newRequest)
    }

    /**
     * retrofit.create runs only on the first read of stickerApi; lazy's default synchronized mode
     * gives concurrent first readers the same instance.
     */
    private val stickerApiLazy:Lazy<StickerApi> = lazy{ // create stickerApi class
        retrofit.create(StickerApi::class.java)
    }
    /**
     *
     *  获取sticker api实例
     */
    val stickerApi: StickerApi get() = stickerApiLazy.value

    /**
     * Shares the same Retrofit, and so the same interceptors and cache, as stickerApi.
     */
    private val avatarApiLazy:Lazy<AvatarApi> = lazy{ // create avatarApi class
        retrofit.create(AvatarApi::class.java)
    }

    /**
     *  获取默认的AvatarApi实例(懒加载),避免重复创建
     */
    val avatarApi: AvatarApi get() = avatarApiLazy.value

    /** Callers reach the client as ApiClient.instance. */
    val instance: ApiClient get() = this


}
