/*
 * Creates short share links and resolves them back to long links through one lazily built Retrofit
 * service. createDeepLink and createDeepLinkSync add tracking query parameters to a target URL and
 * POST it as {"dest_url": ...}; parseShortUrlResponse reads the short URL from the reply.
 * resolveDeepLink and resolveDeepLinkSync send the last path segment of an incoming link to a GET
 * endpoint, and parseUriResponse turns the reply into a Uri. The async variants report through
 * CreateUrlCallback and ResolveCallback, which also log success or failure analytics events. Every
 * request passes through the shared OkHttpClient, whose interceptors add auth, headers, signing
 * and logging.
 */
package app.deeplink

import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import android.net.Uri
import android.util.Pair
import com.bratelio.sticker.http.CurlLoggingInterceptor
import com.bratelio.sticker.http.HeaderInterceptor
import com.bratelio.sticker.http.HttpInitInterceptor
import com.bratelio.sticker.http.HttpTimingEventListener
import com.bratelio.sticker.http.HttpTimingRecord
import com.bratelio.sticker.http.SignInterceptor
import com.bratelio.sticker.http.TimeoutInterceptor
import com.bratelio.sticker.utils.DebugUtils
import com.bratelio.sticker.utils.StringUtils
import com.bratelio.sticker.utils.UuidUtils
import core.AppContext
import app.flavor.FlavorFlags
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import app.sticker5.ServiceLocator
import log.Logger2
import app.network.interceptor.LogsHostInterceptor
import okhttp3.Cache
import okhttp3.EventListener
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import remoteconfig.AppConfig
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import sharelink.PackLinkHelper.ShareLinkType
import superman.SuperManConfig

object DeepLinkApi {
    /** Callers (Java too) reach the object as DeepLinkApi.instance. */
    @JvmField
    val instance: DeepLinkApi = this

    /**
     * The lazies chain: the first use of service builds retrofit, which pulls in baseUrl and
     * okHttpClient, so no network setup happens until the first request.
     */
    private val okHttpClient by lazy { buildOkHttpClient() }
    private val retrofit by lazy { buildRetrofit() }
    private val baseUrl by lazy { defaultBaseUrl() }
    private val service by lazy { createService() }

    private fun createService(): DeepLinkService {
        return retrofit.create(DeepLinkService::class.java)
    }

    private fun defaultBaseUrl(): String {
        // With the debug preference on, short links go to the server chosen in the SuperMan screen, as HttpApiHelper's host.
        if (ServiceLocator.getService(AppConfig::class.java).isDebugPref()) return DebugUtils.getSuperApiHost()
        return "https://short.links.example"
    }


    private fun buildOkHttpClient(): OkHttpClient {
        val interceptor = HttpLoggingInterceptor()
        // Full request and response bodies are logged only in test mode; otherwise the logging
        // interceptor is silent.
        interceptor.level =
            if (SuperManConfig.isTestMode()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        val init = HttpInitInterceptor()
        // Application interceptors run in the order added, so AuthInterceptor's headers are
        // already on the request when HeaderInterceptor, TimeoutInterceptor and SignInterceptor
        // see it. Each call gets its own HttpTimingEventListener.
        val builder = OkHttpClient.Builder()
            .eventListenerFactory { createEmptyResponse(it) }
            .addInterceptor(AuthInterceptor())
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(TimeoutInterceptor())
            .addInterceptor(SignInterceptor())
            .addInterceptor(interceptor)
        if (FlavorFlags.isStylePersonal() || FlavorFlags.isStickerStudioText())
            builder.addInterceptor(LogsHostInterceptor())
        return builder
            .addInterceptor(CurlLoggingInterceptor())
            .addNetworkInterceptor(init)
            .cache(Cache(File(AppContext.context.cacheDir, "HttpCache"), 50 * 1024 * 1024))
            .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
            .build()
    }

    private fun createEmptyResponse(call: okhttp3.Call): EventListener {
        return HttpTimingEventListener()
    }

    private fun buildRetrofit(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .build()
    }

    /**
     * Returns (true, uri) only when the HTTP status is 2xx, the JSON "code" field reads "200" and
     * result.url is non-empty. Every other case, including a parse exception, gives (false, null).
     */
    fun parseUriResponse(response: Response<ResponseBody?>): Pair<Boolean, Uri?> {
        if (response.isSuccessful) {
            try {
                // string() consumes the body, so the response cannot be read a second time after
                // this.
                val body = response.body()?.string()
                if (!StringUtils.isEmpty(body)) {
                    val jsonObject = JSONObject(body)
                    val code = jsonObject.optString("code")
                    if ("200" == code) {
                        // getJSONObject throws when "result" is missing, and the catch below turns
                        // that into the (false, null) outcome.
                        val result: JSONObject? = jsonObject.getJSONObject("result")
                        if (result != null) {
                            val deeplink = result.optString("url")
                            if (!StringUtils.isEmpty(deeplink)) {
                                val data = Uri.parse(deeplink)
                                if (data != null) {
                                    Logger2.log("DeepLinkApi", "deeplink = $data")
                                    return Pair(true, data)
                                }
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        return Pair(false, null)
    }

    fun createDeepLink(
        shareType: ShareLinkType,
        target: String?,
        source: String?,
        targetUrl: Uri?,
        callback: StatusListener
    ) {
        // A null targetUrl yields a null destUrl, and the callback fails at once with errorCode
        // "Unknown".
        val destUrl = buildDestUrl(shareType, target, source, targetUrl)
        val deepLinkResult = DeepLinkResult()
        deepLinkResult.errorCode = "Unknown"
        deepLinkResult.success = false
        deepLinkResult.url = null
        if (destUrl != null) {
            service.createUrl(destUrlBody(destUrl))
                .enqueue(CreateUrlCallback(callback, deepLinkResult))
        } else callback.onFailure(deepLinkResult)
    }

    /** createDeepLink on the calling thread (not the main thread): the parsed short-link answer. */
    fun createDeepLinkSync(shareType: ShareLinkType, target: String?, source: String?, targetUrl: Uri?): DeepLinkResult {
        // buildDestUrl runs outside the try, so an exception it throws reaches the caller. A
        // missing target gives a default result with success false and errorCode "Unknown".
        val destUrl = buildDestUrl(shareType, target, source, targetUrl) ?: return DeepLinkResult()
        return try {
            // execute() blocks until the server answers.
            parseShortUrlResponse(service.createUrl(destUrlBody(destUrl)).execute())
        } catch (e: Throwable) {
            Logger2.log("DeepLinkApi", "createDeepLinkSync failed: $e")
            DeepLinkResult()
        }
    }

    /** resolveDeepLink on the calling thread (not the main thread): the long link, or null. */
    fun resolveDeepLinkSync(dynamicLink: Uri?): Uri? {
        val target = dynamicLink?.pathSegments?.lastOrNull() ?: return null
        if ("launch" == target) return null
        return try {
            parseUriResponse(service.resolve(target).execute()).second
        } catch (e: Throwable) {
            Logger2.log("DeepLinkApi", "resolveDeepLinkSync failed: $e")
            null
        }
    }

    private fun destUrlBody(destUrl: String): okhttp3.RequestBody {
        val map = HashMap<String, String>()
        map["dest_url"] = destUrl
        // Produces a one-field JSON object, {"dest_url": destUrl}, sent as application/json.
        val json = org.json.JSONObject(map).toString()
        Logger2.log("DeepLinkApi", "jsonstring = $json")
        return json.toRequestBody("application/json".toMediaTypeOrNull())
    }

    private fun buildDestUrl(shareType: ShareLinkType, target: String?, source: String?, targetUrl: Uri?): String? {
        val destUrl = targetUrl?.toString()?.toHttpUrl()?.newBuilder()
            ?.addQueryParameter("utm_content", target)
            ?.addQueryParameter("utm_campaign", shareType.utmCampaign())
            ?.addQueryParameter("apn", AppContext.context.packageName)
            ?.addQueryParameter(
                "ibi",
                ServiceLocator.getService(AppConfig::class.java).getIosShareId()
            )
            ?.addQueryParameter("utm_medium", "link")
            ?.addQueryParameter("utm_source", source)
            ?.toString()
        Logger2.log("DeepLinkApi", "destUrl = $destUrl")
        return destUrl
    }

    class CreateUrlCallback(private val listener: StatusListener, private var result: DeepLinkResult) :
        Callback<ResponseBody?> {

        override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
            // The error code is the HTTP status for an HttpException, or else the exception's
            // simple class name, such as "SocketTimeoutException". If the name is empty, the
            // preset "Unknown" stays.
            if (t is HttpException) {
                result.errorCode = t.code().toString()
            } else {
                val className = t::class.simpleName
                if (!className.isNullOrEmpty()) {
                    result.errorCode = className
                }
            }
            Analytics.logEvent(
                "DeepLink_Api_Fail", AnalyticsParams.of("createUrl")
            )
            listener.onFailure(result)
        }

        override fun onResponse(
            call: Call<ResponseBody?>,
            response: Response<ResponseBody?>
        ) {
            try {
                // Any reply, including an HTTP error, counts as a response here.
                // parseShortUrlResponse then sets errorCode to the HTTP status, for example "500",
                // and success to false.
                result = parseShortUrlResponse(response)
                if (result.success && result.url != null) {
                    Analytics.logEvent(
                        "DeepLink_Api_Succ", AnalyticsParams.of("createUrl")
                    )
                } else {
                    Analytics.logEvent(
                        "DeepLink_Api_Fail", AnalyticsParams.of("createUrl")
                    )
                }
            } catch (ignore: Throwable) {
            } finally {
                // The listener gets onSuccess for every response, whatever was parsed. Callers
                // must check result.success and result.url to tell a short link from a failure.
                listener.onSuccess(result)
            }
        }

    }

    fun parseShortUrlResponse(response: Response<ResponseBody?>): DeepLinkResult {
        val result = DeepLinkResult()
        result.url = null
        // errorCode starts as the HTTP status, so even a successful result carries "200" here.
        result.errorCode = response.code().toString()
        result.success = false
        if (response.isSuccessful) {
            try {
                val body = response.body()?.string()
                if (!StringUtils.isEmpty(body)) {
                    val jsonObject = JSONObject(body)
                    val code = jsonObject.optString("code")
                    // Success needs both the server's own "code" of "200" and a non-empty
                    // result.short_url. A 2xx reply without them returns with success false.
                    if ("200" == code) {
                        val data = jsonObject.getJSONObject("result")
                        if (data != null) {
                            val shortUrl = data.optString("short_url")
                            if (!StringUtils.isEmpty(shortUrl)) {
                                Logger2.log("DeepLinkApi", "short_url = $shortUrl")
                                result.success = true
                                result.url = shortUrl
                                return result
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        } else {
            Logger2.log("DeepLinkApi", "task failed")
        }
        return result
    }

    fun resolveDeepLink(dynamicLink: Uri?, callback: ResultCallback) {
        if (dynamicLink != null) {
            val segs = dynamicLink.pathSegments
            val target = segs.lastOrNull()
            // Placeholder pair. ResolveCallback overwrites it with the parsed response.
            val resource = Pair<Boolean, Uri?>(false, null)
            if ("launch" == target) {
                val code = segs.firstOrNull()
                Analytics.logEvent("DeepLink_From_Launch", AnalyticsParams.of(code))
                callback.onFailure(IllegalStateException("uri code is launch"))
                Logger2.log("DeepLinkApi", "from launch")
                return
            }
            if (target != null) {
                Logger2.log("DeepLinkApi", "start request get")
                service.resolve(target).enqueue(ResolveCallback(resource, callback))
            } else callback.onFailure(Throwable("target null"))
        } else callback.onFailure(Throwable("dynamicLink null"))
    }

    /**
     * Checks only for a "/nl/" substring: "/nl/abc" gives true, "nl/abc" gives false and null
     * gives false.
     */
    fun isNlPath(path: String?): Boolean {
        return path?.contains("/nl/") ?: false
    }


    class AuthInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
            // Each request gets a fresh UUID, and the timing record built from it is passed to
            // getAuthorization to produce the bearer token.
            val uuid = UuidUtils.randomUuid()
            val time = HttpTimingRecord(uuid)
            val sign =
                ServiceLocator.getService(app.network.AppConfig::class.java).getAuthorization(time)
            val abTest =
                ServiceLocator.getService(app.network.AppConfig::class.java).getAbTest()
            // header() replaces any existing value under the same name instead of adding a second
            // one.
            val request = chain.request().newBuilder()
                .header("Authorization", "Bearer $sign")
                .header("OS", "android")
                .header("country", Locale.getDefault().country)
                .header("lang", Locale.getDefault().language)
                .header(
                    "x-sticker-app",
                    ServiceLocator.getService(app.network.AppConfig::class.java).getXStickerApp()
                )
                .header(
                    "x-app-pid",
                    ServiceLocator.getService(app.network.AppConfig::class.java).getXAppId()
                )
            // x-abtest is sent only when the A/B value is non-null and non-empty.
            if (!abTest.isNullOrEmpty()) {
                request.header("x-abtest", abTest)
            }
            return chain.proceed(request.build())
        }

    }

    class ResolveCallback(private var result: Pair<Boolean, Uri?>, private val callback: ResultCallback) :
        Callback<ResponseBody?> {
        override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
            Analytics.logEvent(
                "DeepLink_Api_Fail", AnalyticsParams.of("getUrl")
            )
            callback.onFailure(t)
        }

        override fun onResponse(
            call: Call<ResponseBody?>,
            response: Response<ResponseBody?>
        ) {
            // parseUriResponse catches its own exceptions, so result is always set before the
            // analytics branch.
            result = parseUriResponse(response)
            try {
                if (result.first && result.second != null) {
                    Analytics.logEvent(
                        "DeepLink_Api_Succ", AnalyticsParams.of("getUrl")
                    )
                } else {
                    Analytics.logEvent(
                        "DeepLink_Api_Fail", AnalyticsParams.of("getUrl")
                    )
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            } finally {
                // onSuccess runs for every response. result.first is false when no deep link could
                // be read, and the caller has to check it.
                callback.onSuccess(result)
            }
        }
    }
}
