/*
 * Sends the app's REST calls through one shared OkHttp client and turns each response into a
 * Result. The public get, post, put and delete wrappers put query params and body fields into
 * JSONObjects. They build the URL from AppConfig plus path placeholders, then hand a RequestTask
 * either to an executor (callback form) or to a coroutine dispatcher (suspend form). RequestTask
 * adds a bearer token and app headers, retries on empty tokens and 401 responses, and reports
 * timing to Analytics. Cacheable GET responses are also written to files under cacheDir/AppApi,
 * which fetchSync reads back without network access. The client is built lazily and dropped after
 * an IOException, so the next call builds a fresh one.
 */
package com.bratelio.sticker.http

import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.text.TextUtils
import core.AppContext
import files.Base64Utils
import files.FileBytes
import com.calrolin.common.utils.DisplayUtils
import com.bratelio.sticker.utils.DebugUtils
import com.bratelio.sticker.utils.FileUtils
import com.bratelio.sticker.utils.StringUtils
import com.bratelio.sticker.utils.UuidUtils
import app.network.AppConfig
import app.flavor.FlavorFlags
import app.network.interceptor.LogsHostInterceptor
import app.network.interceptor.PlayIntegrityHostInterceptor
import kotlinx.coroutines.withContext
import log.Logger2
import org.json.JSONObject
import app.sticker5.ServiceLocator
import superman.SuperManConfig
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

object HttpApiHelper {
    /**
     * Reads AppConfig's pkg injection flag once, on first access. Only isPkgInjectionEnabledValue
     * reads it; the body rewriting below checks FlavorFlags.isDetectiveDog instead.
     */
    private val pkgInjectionLazy: Boolean by lazy { readPkgInjectionFlag() }
    /**
     * Single client shared by all requests. getOrCreateClient sets it under the class lock and
     * resetClient clears it.
     */
    private var cachedClient: OkHttpClient? = null
    /** One Cache on cacheDir/HttpCache, shared by every client buildClient makes. */
    private val httpCache: Cache by lazy { Cache(File(AppContext.getContext().cacheDir, "HttpCache"), (50 * 1024 * 1024).toLong()) }
    /**
     * Number of calls currently inside execute() across all tasks. doRequest copies it into the
     * timing record as concurrentCount.
     */
    private val requestCounter = AtomicLong(0)

    /**
     * Works on the JSON that becomes the request body for POST, PUT and DELETE. A "pkg" value the
     * caller already supplied is kept as is.
     */
    private fun addPkgIfMissing(json: JSONObject) {
        if (isPkgInjectionEnabled() && !json.has("pkg")) {
            json.put("pkg", getPackageName())
        }
    }

    /**
     * FormBody can't be changed in place, so when no "pkg" field exists every name/value pair is
     * copied into a new builder and "pkg" is appended last. If a field named "pkg" is already
     * present, the original body is returned untouched.
     */
    private fun addPkgToForm(form: FormBody): RequestBody {
        for (i in 0 until form.size) {
            if (form.name(i) == "pkg") return form
        }
        val builder = FormBody.Builder()
        for (i in 0 until form.size) {
            builder.add(form.name(i), form.value(i))
        }
        builder.add("pkg", getPackageName())
        return builder.build()
    }

    /**
     * Only bodies whose content type contains application/json and whose text starts with "{" are
     * rewritten. Arrays, other content types and anything that fails to read or parse keep the
     * original body, because runCatching swallows the error while result still points at body.
     */
    private fun addPkgToJsonBody(body: RequestBody): RequestBody {
        var result = body
        runCatching {
            val contentType = result.contentType()
            if (contentType?.toString()?.lowercase(Locale.US)?.contains("application/json") == true) {
                // The body is written into an in-memory buffer so its text can be read. The
                // rebuilt body keeps the original content type.
                val buffer = okio.Buffer()
                result.writeTo(buffer)
                val content = buffer.readUtf8()
                if (content.trimStart().startsWith("{")) {
                    val json = JSONObject(content)
                    if (!json.has("pkg")) {
                        json.put("pkg", getPackageName())
                        result = json.toString().toRequestBody(contentType)
                    }
                }
            }
        }
        return result
    }

    /**
     * The part name is found by a substring match on Content-Disposition, so a header such as
     * form-data; name="pkg" counts as present.
     */
    private fun addPkgToMultipart(body: MultipartBody): RequestBody {
        val exists = body.parts.any { part ->
            val headers = part.headers
            val cd = headers?.get("Content-Disposition")
            cd != null && cd.contains("name=\"pkg\"")
        }
        if (exists) return body
        // Parts are reused in their original order under the same multipart type, and the new
        // "pkg" form-data part goes at the end.
        val builder = MultipartBody.Builder().setType(body.type)
        for (part in body.parts) {
            builder.addPart(part)
        }
        builder.addFormDataPart("pkg", getPackageName())
        return builder.build()
    }

    /**
     * Dispatches on the body's class: FormBody and MultipartBody each get their own merge, and
     * every other body goes through the JSON path, which leaves non-JSON bodies as they are.
     */
    private fun applyPkgToBody(body: RequestBody): RequestBody {
        if (!isPkgInjectionEnabled()) return body
        return when (body) {
            is FormBody -> addPkgToForm(body)
            is MultipartBody -> addPkgToMultipart(body)
            else -> addPkgToJsonBody(body)
        }
    }

    private fun readPkgInjectionFlag(): Boolean = ServiceLocator.getService(AppConfig::class.java).getPkgInjectionFlag()

    // ==============================================================
    // Cached response lookup (no network access)
    // ==============================================================

    @JvmStatic
    fun fetchSync(function: String, params: Map<String, Any?>?, placeholders: Map<String, String>? = null, ignoreExpiry: Boolean = true): String? {
        // Rebuilds the exact query URL that a GET with the same function, params and placeholders
        // would use, so it finds the file putCache wrote for that request. Passing 0 makes
        // getCache use AppConfig's expiry; with ignoreExpiry true, a stale file is still returned.
        // Any exception yields null.
        return runCatching {
            val jsonBody = JSONObject()
            if (!params.isNullOrEmpty()) {
                // Android's JSONObject.put removes the key when the value is null, so null params
                // never reach the query string.
                for ((k, v) in params) jsonBody.put(k, v)
            }
            val url = buildUrl(function, placeholders)
            getCache(buildQueryUrl(url, jsonBody), 0, ignoreExpiry)
        }.getOrNull()
    }

    private fun obtainCachePath(key: String): String? {
        // Files live in cacheDir/AppApi/<key>. A single mkdir is enough because cacheDir itself
        // already exists.
        val cacheDir = AppContext.getContext().cacheDir.absolutePath + "/AppApi"
        val dir = File(cacheDir)
        // Returns null when the directory is missing and can't be created; getCache and putCache
        // then skip the file cache.
        if (!dir.exists() && !dir.mkdir()) {
            Logger2.warn("Cloud.HttpApiHelper", "obtainCachePath: create cache dir failed")
            return null
        }
        return cacheDir + "/" + key
    }

    /**
     * Double-checked creation: the unlocked read covers the common case, and the second check
     * under the lock stops two threads from each building a client. timeoutMs only takes effect
     * for the call that builds the client; later calls get the existing one whatever they pass.
     */
    private fun getOrCreateClient(timeoutMs: Long): OkHttpClient? {
        val client = cachedClient
        if (client != null) return client
        synchronized(HttpApiHelper::class.java) {
            if (cachedClient == null) {
                cachedClient = buildClient(timeoutMs).build()
            }
            return cachedClient
        }
    }

    // ==============================================================
    // Public API
    // ==============================================================

    @JvmStatic
    fun get(function: String, params: Map<String, Any?>? = null, placeholders: Map<String, String>? = null, cache: Boolean = false, priority: Long = 0, callback: ResultCallback) {
        // 100 marks GET: params go into the query string and no body is built. As with the other
        // callback wrappers, the listener is called on the executor thread.
        request(function, params, null, placeholders, 100, cache, priority, callback)
    }

    /**
     * Suspends until the request finishes and returns the Result instead of calling back.
     * Failures, including exceptions caught in requestSuspend, come back as a Result with a
     * non-success code.
     */
    @JvmStatic
    suspend fun getSuspend(function: String = "", params: Map<String, Any?>? = null, placeholders: Map<String, String>? = null, cache: Boolean = false, priority: Long = 0): Result {
        return requestSuspend(function, params, null, placeholders, 100, cache, priority)
    }

    /**
     * 101 marks POST: bodyParams become the JSON body, with "pkg" added when injection is on.
     */
    @JvmStatic
    fun post(function: String, params: Map<String, Any?>? = null, bodyParams: Map<String, Any?>? = null, placeholders: Map<String, String>? = null, cache: Boolean = false, priority: Long = 0, callback: ResultCallback) {
        request(function, params, bodyParams, placeholders, 101, cache, priority, callback)
    }

    /**
     * Sends a body the caller built, after applyPkgToBody. A customTimeout above 0 is sent as the
     * custom_timeout header.
     */
    @JvmStatic
    fun postBody(function: String, params: Map<String, Any?>?, body: RequestBody, placeholders: Map<String, String>?, cache: Boolean, priority: Long, customTimeout: Long, callback: ResultCallback) {
        requestBody(function, params, body, placeholders, 101, cache, priority, customTimeout, callback)
    }

    @JvmStatic
    suspend fun postBodySuspend(function: String = "", params: Map<String, Any?>? = null, body: RequestBody, placeholders: Map<String, String>? = null, cache: Boolean = false, priority: Long = 0): Result {
        return requestBodySuspend(function, params, body, placeholders, 101, cache, priority)
    }

    @JvmStatic
    suspend fun postSuspend(function: String = "", params: Map<String, Any?>? = null, bodyParams: Map<String, Any?>? = null, placeholders: Map<String, String>? = null, cache: Boolean = false, priority: Long = 0): Result {
        return requestSuspend(function, params, bodyParams, placeholders, 101, cache, priority)
    }

    /**
     * 102 marks PUT; bodyParams are sent as a JSON body, as with POST.
     */
    @JvmStatic
    fun put(function: String, params: Map<String, Any?>?, bodyParams: Map<String, Any?>?, placeholders: Map<String, String>?, cache: Boolean, priority: Long, callback: ResultCallback) {
        request(function, params, bodyParams, placeholders, 102, cache, priority, callback)
    }

    /**
     * Goes through requestWithBody with cache off and priority 0.
     */
    @JvmStatic
    fun putBody(function: String, params: Map<String, Any?>?, body: RequestBody, placeholders: Map<String, String>?, customTimeout: Long, callback: ResultCallback) {
        requestWithBody(function, params, body, placeholders, 102, false, 0, customTimeout, callback)
    }

    @JvmStatic
    suspend fun putSuspend(function: String = "", params: Map<String, Any?>? = null, bodyParams: Map<String, Any?>? = null, placeholders: Map<String, String>? = null, cache: Boolean = false, priority: Long = 0): Result {
        return requestSuspend(function, params, bodyParams, placeholders, 102, cache, priority)
    }

    /**
     * 103 marks DELETE; bodyParams are sent as a JSON body, as with POST.
     */
    @JvmStatic
    fun delete(function: String, params: Map<String, Any?>?, bodyParams: Map<String, Any?>?, placeholders: Map<String, String>?, cache: Boolean, priority: Long, callback: ResultCallback) {
        request(function, params, bodyParams, placeholders, 103, cache, priority, callback)
    }

    @JvmStatic
    suspend fun deleteSuspendBody(function: String = "", params: Map<String, Any?>? = null, body: RequestBody, placeholders: Map<String, String>? = null, cache: Boolean = false, priority: Long = 0): Result {
        return requestBodySuspend(function, params, body, placeholders, 103, cache, priority)
    }

    /**
     * Placeholders fill path segments written as :key or {key}; params still go into the query
     * string.
     */
    @JvmStatic
    fun deleteWithPathParams(function: String, params: Map<String, Any?>, placeholders: Map<String, String>, callback: ResultCallback) {
        request(function, params, null, placeholders, 103, false, 0, callback)
    }

    @JvmStatic
    fun cancelAll() {
        // Cancels queued and running calls on the shared client, including synchronous execute()
        // calls. Those throw IOException, so executeForResult also resets the client. If no client
        // exists yet, one is built here with a 20 s connect timeout.
        runCatching {
            val client = getOrCreateClient(20_000)
            client?.dispatcher?.cancelAll()
        }
    }

    /** Drops the responses the client keeps in its HTTP cache (cacheDir/HttpCache). */
    @JvmStatic
    fun clearCache() {
        // Only the OkHttp cache is cleared; the files under cacheDir/AppApi that fetchSync reads
        // stay in place.
        runCatching {
            httpCache.evictAll()
        }.onFailure { Logger2.e("Cloud.HttpApiHelper", "clearCache: ", it) }
    }

    // ==============================================================
    // Client lifecycle
    // ==============================================================

    private fun resetClient() {
        // This runs after an IOException in executeForResult, so the next request builds a new client.
        if (cachedClient == null) return
        synchronized(HttpApiHelper::class.java) {
            // The cache stays open: it is shared with the next client and calls still running.
            cachedClient?.connectionPool?.evictAll()
            cachedClient = null
        }
    }

    private fun isPkgInjectionEnabled(): Boolean = FlavorFlags.isDetectiveDog()

    // ==============================================================
    // Client builder
    // ==============================================================

    @JvmStatic
    fun buildClient(timeoutMs: Long = 10_000L): OkHttpClient.Builder {
        // In test mode the full bodies are logged, unless the debug_http_basic provider flag is
        // set, in which case only BASIC lines are logged. Outside test mode nothing is logged.
        val logging = HttpLoggingInterceptor()
        logging.setLevel(
            if (SuperManConfig.isTestMode() && SuperManConfig.providerBoolean("debug_http_basic") == true)
                HttpLoggingInterceptor.Level.BASIC
            else if (SuperManConfig.isTestMode())
                HttpLoggingInterceptor.Level.BODY
            else
                HttpLoggingInterceptor.Level.NONE
        )
        val initInterceptor = HttpInitInterceptor()
        // Application interceptors run in the order they are added, so the header, timeout and
        // signing interceptors change the request before the logging, host and curl interceptors
        // see it. A new HttpTimingEventListener is created for each call.
        val builder = OkHttpClient.Builder()
            .eventListenerFactory { call -> HttpTimingEventListener() }
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(TimeoutInterceptor())
            .addInterceptor(SignInterceptor())
            .addInterceptor(logging)
            .addInterceptor(LogsHostInterceptor())
        builder.addInterceptor(PlayIntegrityHostInterceptor())
        return builder
            .addInterceptor(CurlLoggingInterceptor())
            .addNetworkInterceptor(initInterceptor)
            .cache(httpCache)
            .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
    }

    // ==============================================================
    // Core request dispatch
    // ==============================================================

    private fun request(function: String, params: Map<String, Any?>?, bodyParams: Map<String, Any?>?, placeholders: Map<String, String>?, requestType: Int, cache: Boolean, priority: Long, listener: ResultCallback) {
        // params become the query string (jsonBody), and bodyParams fill the object named headers,
        // which is sent as the JSON body, not as HTTP headers. Any exception before dispatch
        // reaches the listener as code -1002.
        try {
            val jsonBody = JSONObject()
            if (!params.isNullOrEmpty()) {
                for ((k, v) in params) jsonBody.put(k, v)
            }
            val headers = JSONObject()
            if (!bodyParams.isNullOrEmpty()) {
                for ((k, v) in bodyParams) headers.put(k, v)
            }
            addPkgIfMissing(headers)
            val url = buildUrl(function, placeholders)
            execRequest(function, url, requestType, 0, 3, jsonBody, headers, null, cache, priority, listener)
        } catch (e: Exception) {
            Logger2.e("Cloud.HttpApiHelper", "request: ", e)
            listener.onFailure(Result().apply { setCode(-1002); setMsg(e.message) })
        }
    }

    /**
     * Same split as request, but an error comes back as the return value with code -1002.
     */
    private suspend fun requestSuspend(function: String, params: Map<String, Any?>?, bodyParams: Map<String, Any?>?, placeholders: Map<String, String>?, requestType: Int, cache: Boolean, priority: Long): Result {
        return try {
            val jsonBody = JSONObject()
            if (!params.isNullOrEmpty()) {
                for ((k, v) in params) jsonBody.put(k, v)
            }
            val headers = JSONObject()
            if (!bodyParams.isNullOrEmpty()) {
                for ((k, v) in bodyParams) headers.put(k, v)
            }
            addPkgIfMissing(headers)
            val url = buildUrl(function, placeholders)
            execRequestSuspend(function, url, requestType, 0, 3, jsonBody, headers, null, cache, priority)
        } catch (e: Exception) {
            Logger2.e("Cloud.HttpApiHelper", "requestSuspend: ", e)
            Result().apply { setCode(-1002); setMsg(e.message) }
        }
    }

    /**
     * The caller's body takes the place of the bodyParams JSON, so an empty JSONObject is passed
     * for it. customTimeout is forwarded for the custom_timeout header.
     */
    private fun requestBody(function: String, params: Map<String, Any?>?, body: RequestBody, placeholders: Map<String, String>?, requestType: Int, cache: Boolean, priority: Long, customTimeout: Long, listener: ResultCallback) {
        try {
            val jsonBody = JSONObject()
            if (!params.isNullOrEmpty()) {
                for ((k, v) in params) jsonBody.put(k, v)
            }
            val modifiedBody = applyPkgToBody(body)
            val url = buildUrl(function, placeholders)
            execRequest(function, url, requestType, customTimeout, 3, jsonBody, JSONObject(), modifiedBody, cache, priority, listener)
        } catch (e: Exception) {
            Logger2.e("Cloud.HttpApiHelper", "request: ", e)
            listener.onFailure(Result().apply { setCode(-1002); setMsg(e.message) })
        }
    }

    /**
     * Public twin of requestBody with the same steps; putBody uses it for PUT.
     */
    @JvmStatic
    fun requestWithBody(function: String, params: Map<String, Any?>?, body: RequestBody, placeholders: Map<String, String>?, requestType: Int, cache: Boolean, priority: Long, customTimeout: Long, callback: ResultCallback) {
        try {
            val jsonBody = JSONObject()
            if (!params.isNullOrEmpty()) {
                for ((k, v) in params) jsonBody.put(k, v)
            }
            val modifiedBody = applyPkgToBody(body)
            val url = buildUrl(function, placeholders)
            execRequest(function, url, requestType, customTimeout, 3, jsonBody, JSONObject(), modifiedBody, cache, priority, callback)
        } catch (e: Exception) {
            Logger2.e("Cloud.HttpApiHelper", "request: ", e)
            callback.onFailure(Result().apply { setCode(-1002); setMsg(e.message) })
        }
    }

    /**
     * Used by postBodySuspend and deleteSuspendBody. The timeout passed on is 0, so no
     * custom_timeout header is sent.
     */
    private suspend fun requestBodySuspend(function: String, params: Map<String, Any?>?, body: RequestBody, placeholders: Map<String, String>?, requestType: Int, cache: Boolean, priority: Long): Result {
        return try {
            val jsonBody = JSONObject()
            if (!params.isNullOrEmpty()) {
                for ((k, v) in params) jsonBody.put(k, v)
            }
            val modifiedBody = applyPkgToBody(body)
            val url = buildUrl(function, placeholders)
            execRequestSuspend(function, url, requestType, 0, 3, jsonBody, null, modifiedBody, cache, priority)
        } catch (e: Exception) {
            Logger2.e("Cloud.HttpApiHelper", "requestSuspend: ", e)
            Result().apply { setCode(-1002); setMsg(e.message) }
        }
    }

    /**
     * The task runs on ExecutorPool's default executor, and its run() calls listener.onSuccess or
     * onFailure from that thread.
     */
    private fun execRequest(function: String, url: String, method: Int, customTimeout: Long, priority: Int, params: JSONObject, headers: JSONObject?, body: RequestBody?, cache: Boolean, timeoutWindow: Long, listener: ResultCallback) {
        Logger2.debug("Cloud.HttpApiHelper", "execRequest function=$function; url=$url; method=$method; params=$params")
        val task = RequestTask(function, url, method, customTimeout, priority, params, headers, body, cache, timeoutWindow, listener)
        ExecutorPool.getDefaultExecutor().execute(task)
    }

    private suspend fun execRequestSuspend(function: String, url: String, method: Int, customTimeout: Long, priority: Int, params: JSONObject, headers: JSONObject?, body: RequestBody?, cache: Boolean, timeoutWindow: Long): Result {
        Logger2.debug("Cloud.HttpApiHelper", "execRequest function=$function; url=$url; method=$method; params=$params")
        // executeForResult blocks inside OkHttp's execute(), so it runs on the HTTP dispatcher
        // instead of the caller's context.
        return withContext(HttpDispatchers.getDispatcher()) {
            RequestTask(function, url, method, customTimeout, priority, params, headers, body, cache, timeoutWindow).executeForResult()
        }
    }

    // ==============================================================
    // URL builder
    // ==============================================================

    private fun buildUrl(api: String, placeholders: Map<String, String>?): String {
        val appConfig = ServiceLocator.getService(AppConfig::class.java)
        val streamConf = appConfig.getHttpApisConf()
        // With the debug preference on, requests go to the server chosen in the SuperMan screen.
        val host = if (appConfig.isDebugPref()) DebugUtils.getSuperApiHost() else streamConf.host
        // The URL is host + "/" + version + api, with no separator between version and api. For
        // example, host h, version v2 and api /users/:id give h/v2/users/:id.
        var url = TextUtils.concat(host, "/", streamConf.version, api).toString()
        placeholders?.let { map ->
            for ((key, value) in map) {
                // Each placeholder key replaces both forms. For example, ".../users/:id" with "id"
                // to "42" becomes ".../users/42".
                if (StringUtils.containsAny(url, ":$key")) {
                    url = url.replace(":$key", value)
                }
                if (StringUtils.containsAny(url, "{$key}")) {
                    url = url.replace("{$key}", value)
                }
            }
        }
        return url
    }

    // ==============================================================
    // Cache (file-based)
    // ==============================================================

    private fun getCache(url: String, expireMs: Long, ignoreExpiry: Boolean): String? {
        // Returns the cached text for the URL, or null when the URL is empty, no file exists, the
        // file has expired, its content is empty or reading fails.
        if (StringUtils.isEmpty(url)) return null
        // The file name is the hash of the full URL including its query string, the same key
        // putCache uses.
        val key = DisplayUtils.hash(url)
        Logger2.i("Cloud.HttpApiHelper", "getCache: key=$key; url=$url")
        return runCatching {
            val path = obtainCachePath(key!!) ?: return null
            val file = File(path)
            if (!file.exists()) return null
            val expire = if (expireMs == 0L) ServiceLocator.getService(AppConfig::class.java).getApiCacheExpire() else expireMs
            // A file is stale when it was modified more than expire ms ago. With expire 60000 and
            // a file written 90 s ago, now - 60000 is later than lastModified, so null is
            // returned.
            if (!ignoreExpiry && System.currentTimeMillis() - expire > file.lastModified()) {
                return null
            }
            // Content that reads back empty is deleted, so the next lookup doesn't find the same
            // useless file.
            Base64Utils.asString(FileBytes.read(file)).also { content ->
                if (StringUtils.isEmpty(content)) {
                    file.delete()
                    return null
                }
            }
        }.getOrElse { e ->
            Logger2.e("Cloud.HttpApiHelper", "getCache: ", e)
            null
        }
    }

    private fun putCache(url: String, data: String) {
        // Empty responses and the literal "[]" aren't written, so they never replace an earlier
        // cached file.
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(data) || StringUtils.equalsText(data, "[]")) return
        val key = DisplayUtils.hash(url)
        Logger2.i("Cloud.HttpApiHelper", "putCache: key=$key; url=$url")
        val path = obtainCachePath(key!!)
        if (StringUtils.isEmpty(path)) return
        // Stores the response text as its UTF-8 bytes under the hashed key.
        FileUtils.writeBytes(path, data.toByteArray())
    }

    private fun getPackageName(): String {
        return AppContext.getContext().packageName
    }

    /**
     * Appends every key of params to preUrl as an encoded query parameter and keeps any query
     * preUrl already has. Values are converted with optString, so numbers and booleans are sent as
     * their text form.
     */
    @JvmStatic
    fun buildQueryUrl(preUrl: String, params: JSONObject): String {
        val uri = Uri.parse(preUrl).buildUpon().let { builder ->
            val keys = params.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = params.optString(key) ?: continue
                builder.appendQueryParameter(key, value)
            }
            builder.build()
        }
        return uri.toString()
    }

    /**
     * Exposes the lazily read AppConfig flag. The first read resolves AppConfig through
     * ServiceLocator.
     */
    @JvmStatic
    fun isPkgInjectionEnabledValue(): Boolean {
        return pkgInjectionLazy
    }

    /**
     * One request with its own retry loop. run() is the executor's entry point and reports through
     * the listener, while the suspend path calls executeForResult directly.
     */
    class RequestTask(
        private val mFunction: String,
        private val mUrl: String,
        private val method: Int,
        private val customTimeout: Long,
        private var priority: Int,
        private val mParams: JSONObject,
        private val headers: JSONObject? = null,
        private val body: RequestBody? = null,
        cache: Boolean,
        private val timeoutWindow: Long,
        private val listener: ResultCallback? = null
    ) : Runnable, Comparable<RequestTask> {
        /**
         * Only GET responses can be cached. For POST, PUT and DELETE the cache flag is ignored and
         * a no-cache Cache-Control header is set.
         */
        private val canCache = cache && method == 100

        override fun run() {
            val result = executeForResult()
            // result.isSuccess decides the listener branch, and exceptions already turned into
            // Results reach onFailure.
            if (result.isSuccess()) {
                listener?.onSuccess(result)
            } else {
                listener?.onFailure(result)
            }
        }

        /**
         * Orders tasks by ascending priority, so a lower value sorts first wherever tasks are
         * ordered.
         */
        override fun compareTo(other: RequestTask): Int {
            return priority - other.priority
        }

        /**
         * Runs the whole chain of attempts on the current thread and turns each outcome into a
         * Result. The query URL is built once and reused by every retry.
         */
        fun executeForResult(): Result {
            val beginTime = System.currentTimeMillis()
            recordStart()
            val requestId = UuidUtils.randomUuid()
            val timingRecord = HttpTimingRecord(requestId)
            val r = Result()
            r.setInfo("$mUrl > $mParams")
            Logger2.infoFormat("Cloud.HttpApiHelper", "%s() Request body = %s", mUrl, mParams.toString())
            var result = r
            try {
                val builtUrl = buildQueryUrl(mUrl, mParams)
                // When FlavorFlags.isStyleSticker or isFacetoon is on, retries after a 401 are
                // bounded by AppConfig's getAuthRetryCount(5). Otherwise doRequest shares one
                // budget of 2 between empty tokens and 401 responses.
                result = if (FlavorFlags.isStyleSticker() || FlavorFlags.isFacetoon()) {
                    doRequestMulti(timingRecord, builtUrl, r, 2, ServiceLocator.getService(AppConfig::class.java).getAuthRetryCount(5))
                } else {
                    doRequestSingle(timingRecord, builtUrl, r, 2)
                }
                Logger2.debug("Cloud.HttpApiHelper", result.toString())
            } catch (e: IOException) {
                Logger2.exception("Cloud.HttpApiHelper", e)
                r.setCode(Result.CODE_IO_ERROR)
                r.setMsg(e.message)
                r.setError(e.javaClass.getName())
                result = r
                Logger2.infoFormat("Cloud.HttpApiHelper", "http *%s* error : params *IO* error; url : %s ; detail : %s", mUrl, mParams.toString(), e.message)
                resetClient()
            } catch (e: Exception) {
                // Any other exception becomes CODE_UNKNOW_ERROR and leaves the client in place.
                result = r.apply { setCode(Result.CODE_UNKNOW_ERROR); setMsg(e.message); setError(e.javaClass.getName()) }
                Logger2.infoFormat("Cloud.HttpApiHelper", "http *%s* error : invoke *unknow* error; url : %s ; detail : %s", mUrl, mParams.toString(), e.message)
            }
            // Metrics are recorded for failures as well as successes. The elapsed time is measured
            // from before the first token lookup.
            recordMetrics(timingRecord, result, beginTime)
            return result
        }

        /**
         * Sends one start event for each executeForResult call, not one for each retry.
         */
        private fun recordStart() {
            if (!canRecord()) return
            Logger2.debug("Cloud.HttpApiHelper", "RecordTime Start -> $mFunction")
            Analytics.trackEventWithMap("HttpApi_Request_Start", hashMapOf("portal" to portalName()))
        }

        /**
         * Sends one success or failure event with the bucketed total time and the per-phase values
         * gathered in timingRecord. Failures add the error class, the Result code and the network
         * type.
         */
        private fun recordMetrics(timingRecord: HttpTimingRecord, r: Result, beginTime: Long) {
            if (!canRecord()) return
            val elapsed = System.currentTimeMillis() - beginTime
            val bucket = bucketElapsed(elapsed)
            val params = AnalyticsParams.create(portalName())
                .put("time", bucket)
                .put("dns_time", timingRecord.dnsTime.toString())
                .put("connect_time", timingRecord.connectTime.toString())
                .put("login_time", timingRecord.loginTime.toString())
                .put("login_count", timingRecord.loginCount.toString())
                .put("token_time", timingRecord.tokenTime.toString())
                .put("token_count", timingRecord.tokenCount.toString())
                .put("concurrent_count", timingRecord.concurrentCount.toString())
                .put("request_h_time", timingRecord.requestHeaderTime.toString())
                .put("request_b_time", timingRecord.requestBodyTime.toString())
                .put("response_h_time", timingRecord.responseHeaderTime.toString())
                .put("response_b_time", timingRecord.responseBodyTime.toString())
                .put("server_time", timingRecord.serverTime.toString())
            if (r.isSuccess()) {
                Logger2.debug("Cloud.HttpApiHelper", "RecordTime Success -> $mFunction : $bucket")
                Analytics.trackEvent("HttpApi_Request_Success", params)
            } else {
                Logger2.debug("Cloud.HttpApiHelper", "RecordTime Failed  -> $mFunction : $bucket")
                params.put("error", r.getError() ?: "")
                params.put("code", r.getCode().toString())
                params.put("n_status", networkType(AppContext.getContext()))
                Analytics.trackEvent("HttpApi_Request_Fail", params)
            }
        }

        /**
         * For example, method 101 with function "/login" gives "Post:/login". The number is the
         * request-type code used throughout the file.
         */
        private fun portalName(): String {
            return when (method) {
                100 -> "Get:$mFunction"
                101 -> "Post:$mFunction"
                102 -> "Put:$mFunction"
                103 -> "Delete:$mFunction"
                else -> "Unknown:$mFunction"
            }
        }

        /**
         * Returns true, so start and finish events are sent for every request.
         */
        private fun canRecord(): Boolean {
            return true
        }

        /**
         * Adding 1 after integer division rounds whole seconds up. So 0–999 ms gives "=1s", 18500
         * ms gives "=19s", 19000 ms gives "<25s", and 49000 ms or more gives ">>50s".
         */
        private fun bucketElapsed(ms: Long): String {
            val sec = (ms / 1000).toInt() + 1
            return when {
                sec < 20 -> "=${sec}s"
                sec < 25 -> "<25s"
                sec < 35 -> "<35s"
                sec < 50 -> "<50s"
                else -> ">>50s"
            }
        }

        /**
         * Reports the active network as W (Wi-Fi), M (cellular), E (ethernet) or U (other). It
         * reports N when there is no active network or its capabilities are unavailable.
         */
        private fun networkType(context: Context): String {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = cm.activeNetwork ?: return "N"
            val caps = cm.getNetworkCapabilities(network) ?: return "N"
            return when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "W"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "M"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "E"
                else -> "U"
            }
        }

        /**
         * Entry point without the separate 401 limit: the one retryCount budget covers both empty
         * tokens and 401 responses.
         */
        private fun doRequestSingle(timingRecord: HttpTimingRecord, url: String, r: Result, retryCount: Int): Result {
            return doRequest(timingRecord, url, r, retryCount)
        }

        /**
         * Entry point with the separate 401 limit: retryCount covers empty tokens and maxRetries
         * covers 401 responses.
         */
        private fun doRequestMulti(timingRecord: HttpTimingRecord, url: String, r: Result, retryCount: Int, maxRetries: Int): Result {
            return doRequestWithAuthLimit(timingRecord, url, r, retryCount, maxRetries)
        }

        /** Single HTTP request attempt. Retries on 401/empty auth. */
        private fun doRequest(timingRecord: HttpTimingRecord, url: String, r: Result, retryCount: Int): Result {
            // For POST, PUT and DELETE an explicit body wins; otherwise the headers JSON is
            // serialized as an application/json body. GET sends no body, and unknown method codes
            // are built like GET.
            val request = Request.Builder().apply {
                when (method) {
                    100 -> url(url)
                    101 -> url(url).post(body ?: headers.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                    102 -> url(url).put(body ?: headers.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                    103 -> url(url).delete(body ?: headers.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                    else -> url(url)
                }
            }
            // A forced refresh is asked for only once: the flag is cleared right after
            // getAuthToken, so a later empty-token retry reads the token normally.
            val getForceRefresh = r.isForceRefreshAuth()
            val getTime = ServiceLocator.getService(AppConfig::class.java).getAuthToken(timingRecord, getForceRefresh)
            if (getForceRefresh) {
                r.setForceRefreshAuth(false)
            }
            // An empty token costs one retry. With retryCount 2 the token is asked for at most
            // three times before -401 "auth empty" is returned.
            if (StringUtils.isEmpty(getTime)) {
                if (retryCount <= 0) {
                    r.setCode(-401)
                    r.setMsg("auth empty")
                    return r
                }
                return doRequest(timingRecord, url, r, retryCount - 1)
            }
            request.header("Authorization", "Bearer $getTime")
            request.header("OS", "android")
            // Retry carries the remaining budget, so across resends the server sees 2, then 1,
            // then 0.
            request.header("Retry", retryCount.toString())
            ServiceLocator.getService(AppConfig::class.java).getXStickerApp().let { request.header("x-sticker-app", it) }
            ServiceLocator.getService(AppConfig::class.java).getXAppId().let { request.header("x-app-pid", it) }
            Locale.getDefault().country.let { request.header("country", it) }
            Locale.getDefault().language.let { request.header("lang", it) }
            // A null list throws here, and executeForResult reports it as -1006. An empty list sends no
            // x-user-sub header.
            ServiceLocator.getService(AppConfig::class.java).getUserSubs()!!.let { ids ->
                if (ids.isNotEmpty()) {
                    val joined = ids.joinToString(",")
                    Logger2.debug("Cloud.HttpApiHelper", "splitList = $joined")
                    request.header("x-user-sub", joined)
                }
            }
            // x-abtest is sent only when AppConfig returns a non-empty value.
            ServiceLocator.getService(AppConfig::class.java).getAbTest()?.let { req ->
                if (!TextUtils.isEmpty(req)) request.header("x-abtest", req)
            }
            if (customTimeout > 0) {
                request.header("custom_timeout", customTimeout.toString())
            }
            // no-cache makes OkHttp revalidate with the server instead of serving a stored
            // response, while cacheable GETs may be answered from httpCache.
            if (!canCache) {
                request.cacheControl(CacheControl.Builder().noCache().build())
            }
            val okRequest = request.build()
            // The logged headers leave out Authorization, so the token doesn't appear in the log.
            Logger2.i("Cloud.HttpApiHelper", "request: url=${okRequest.url}; headers=${okRequest.headers.newBuilder().removeAll("Authorization").build()}; params=$mParams; retry=$retryCount; with cache=$canCache")
            // This configured timeout reaches the client only if this call is the one that builds
            // it.
            val timeout = ServiceLocator.getService(AppConfig::class.java).getHttpApisConf().timeout
            // concurrentCount includes this request. The counter goes down once execute returns a
            // response or throws.
            timingRecord.concurrentCount = requestCounter.addAndGet(1)
            val client = getOrCreateClient(timeout)!!
            client.newCall(okRequest).run {
                com.bratelio.sticker.http.HttpTimingEventListener.attach(this, timingRecord)
                // The return inside use leaves doRequest and closes the response first. A 401
                // retry runs while this response is still open, after the counter has already
                // dropped.
                runCatching { execute() }.onFailure { requestCounter.decrementAndGet() }.getOrThrow().use { resp ->
                    requestCounter.decrementAndGet()
                    return if (resp.isSuccessful) {
                        // The body is read in full as a string. The cache file is keyed by this
                        // query URL, the same one fetchSync rebuilds.
                        resp.body!!.string().let { content ->
                            Logger2.i("Cloud.HttpApiHelper", "Response body = $content")
                            val success = Result()
                            success.setInfo("$url > $mParams")
                            success.setCode(Result.CODE_SUCCESS)
                            success.setMsg("success online")
                            success.setContent(content)
                            if (canCache) {
                                putCache(url, content)
                            }
                            success
                        }
                    } else {
                        Logger2.debug("Cloud.HttpApiHelper", "request failed: code=${resp.code}")
                        // On a 401 with retries left, the request starts over with
                        // retryCount - 1. The forced token refresh is flagged on r,
                        // so the next attempt asks getAuthToken for a fresh token.
                        if (resp.code == 401 && retryCount > 0) {
                            timingRecord.reset()
                            ServiceLocator.getService(AppConfig::class.java).onAuthExpired()
                            r.setForceRefreshAuth(true)
                            doRequest(timingRecord, url, r, retryCount - 1)
                        } else {
                            // Failure codes are the negated HTTP status with the response's status
                            // message. For example, 404 becomes -404, and a 401 with no retries
                            // left becomes -401.
                            r.setCode(-resp.code)
                            r.setMsg(resp.message)
                            r
                        }
                    }
                }
            }
        }

        /** Like doRequest, but 401 retries are bounded by authRetries and no x-user-sub header is sent. */
        private fun doRequestWithAuthLimit(timingRecord: HttpTimingRecord, url: String, r: Result, retryCount: Int, authRetries: Int): Result {
            // The body follows the same rules as in doRequest: an explicit body wins, and
            // otherwise the headers JSON is sent.
            val request = Request.Builder().apply {
                when (method) {
                    100 -> url(url)
                    101 -> url(url).post(body ?: headers.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                    102 -> url(url).put(body ?: headers.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                    103 -> url(url).delete(body ?: headers.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                    else -> url(url)
                }
            }
            val getForceRefresh = r.isForceRefreshAuth()
            val getTime = ServiceLocator.getService(AppConfig::class.java).getAuthToken(timingRecord, getForceRefresh)
            if (getForceRefresh) {
                r.setForceRefreshAuth(false)
            }
            // Empty tokens draw on retryCount, as in doRequest, independently of authRetries.
            if (StringUtils.isEmpty(getTime)) {
                if (retryCount <= 0) {
                    r.setCode(-401)
                    r.setMsg("auth empty")
                    return r
                }
                return doRequestWithAuthLimit(timingRecord, url, r, retryCount - 1, authRetries)
            }
            request.header("Authorization", "Bearer $getTime")
            request.header("OS", "android")
            request.header("Retry", retryCount.toString())
            ServiceLocator.getService(AppConfig::class.java).getXStickerApp().let { request.header("x-sticker-app", it) }
            ServiceLocator.getService(AppConfig::class.java).getXAppId().let { request.header("x-app-pid", it) }
            Locale.getDefault().country.let { request.header("country", it) }
            Locale.getDefault().language.let { request.header("lang", it) }
            ServiceLocator.getService(AppConfig::class.java).getAbTest()?.let { req ->
                if (!TextUtils.isEmpty(req)) request.header("x-abtest", req)
            }
            if (customTimeout > 0) {
                request.header("custom_timeout", customTimeout.toString())
            }
            if (!canCache) {
                request.cacheControl(CacheControl.Builder().noCache().build())
            }
            val okRequest = request.build()
            Logger2.i("Cloud.HttpApiHelper", "request: url=${okRequest.url}; headers=${okRequest.headers.newBuilder().removeAll("Authorization").build()}; params=$mParams; retry=$retryCount; with cache=$canCache")
            val timeout = ServiceLocator.getService(AppConfig::class.java).getHttpApisConf().timeout
            timingRecord.concurrentCount = requestCounter.addAndGet(1)
            val client = getOrCreateClient(timeout)!!
            client.newCall(okRequest).run {
                com.bratelio.sticker.http.HttpTimingEventListener.attach(this, timingRecord)
                runCatching { execute() }.onFailure { requestCounter.decrementAndGet() }.getOrThrow().use { resp ->
                    requestCounter.decrementAndGet()
                    return if (resp.isSuccessful) {
                        resp.body!!.string().let { content ->
                            Logger2.i("Cloud.HttpApiHelper", "Response body = $content")
                            val success = Result()
                            success.setInfo("$url > $mParams")
                            success.setCode(Result.CODE_SUCCESS)
                            success.setMsg("success online")
                            success.setContent(content)
                            if (canCache) {
                                putCache(url, content)
                            }
                            success
                        }
                    } else {
                        Logger2.debug("Cloud.HttpApiHelper", "request failed: code=${resp.code}")
                        // Each 401 uses up one authRetries. From executeForResult this starts at
                        // getAuthRetryCount(5), and the 401 path ends once it reaches 0.
                        // retryCount for empty tokens is passed through unchanged.
                        if (resp.code == 401 && authRetries > 0) {
                            timingRecord.reset()
                            ServiceLocator.getService(AppConfig::class.java).onAuthExpired()
                            r.setForceRefreshAuth(true)
                            if (!FlavorFlags.isStyleSticker() && !FlavorFlags.isFacetoon()) {
                                doRequestWithAuthLimit(timingRecord, url, r, retryCount, 3)
                            } else {
                                doRequestWithAuthLimit(timingRecord, url, r, retryCount, authRetries - 1)
                            }
                        } else {
                            // Same negated-status result as in doRequest, returned once the 401
                            // budget is used up or the status isn't 401.
                            r.setCode(-resp.code)
                            r.setMsg(resp.message)
                            r
                        }
                    }
                }
            }
        }
    }
}
