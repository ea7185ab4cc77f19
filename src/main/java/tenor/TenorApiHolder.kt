package tenor

import app.sticker2.GifProvider
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.utils.DebugUtils
import log.Logger2
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Lazily builds one Retrofit client for the GIF API on first access to api and reuses it
 * afterward, logging full request and response bodies under the Tenor tag.
 */
object TenorApiHolder {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still build the client only
     * once.
     */
    private val apiLazy: Lazy<TenorApi> = lazy { buildApi() }

    val api: TenorApi get() = apiLazy.value

    private fun buildApi(): TenorApi {
        val clientBuilder = HttpApiHelper.buildClient(10_000L)
        val logging = HttpLoggingInterceptor { logTenorMessage(it) }.apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
        clientBuilder.addInterceptor(logging)

        // The base URL is picked once, at build time, so changing the debug preference later does
        // not move an already built client.
        val retrofit = Retrofit.Builder()
            // With the debug preference on, GIFs come from the server chosen in the SuperMan screen, as HttpApiHelper's host.
            .baseUrl(if (DebugUtils.isDebugPref()) DebugUtils.getSuperApiHost() else GifProvider.getApiBaseUrl())
            .client(clientBuilder.build())
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
        return retrofit.create(TenorApi::class.java)
    }

    private fun logTenorMessage(message: String) {
        Logger2.log("Tenor", message)
    }
}
