/*
 * Declares Retrofit suspend endpoints for the Tenor v2 categories, autocomplete, trending-terms,
 * search and featured paths, each decoded into a bean type. Every query parameter except q takes
 * its default from the companion object. That object reads the API key from AppConfig through
 * ServiceLocator, locale and country from the JVM default Locale, and client_key from the app's
 * package name. Because these are getters, each default is recomputed per call. Retrofit leaves a
 * query parameter out of the URL when its value is null, so a null default drops that parameter.
 */
package tenor

import app.sticker5.ServiceLocator
import com.bratelio.sticker.pojo.TenorCategoriesBean
import com.bratelio.sticker.pojo.TenorSearchBean
import com.bratelio.sticker.pojo.TenorSearchSuggestion
import com.bratelio.sticker.pojo.TenorTrendingBean
import core.AppContext
import remoteconfig.AppConfig
import retrofit2.http.GET
import retrofit2.http.Query
import java.util.Locale

interface TenorApi {
    /**
     * Needs no arguments from callers; all five query values come from TenorDefaults at call time.
     */
    @GET("/v2/categories")
    suspend fun fetchCategories(
        @Query("key") key: String = TenorDefaults.apiKey,
        @Query("locale") locale: String? = TenorDefaults.defaultLocale,
        @Query("country") country: String? = TenorDefaults.defaultCountry,
        @Query("country_code") countryCode: String? = TenorDefaults.defaultCountryCode,
        @Query("client_key") clientKey: String? = TenorDefaults.appPackageName,
    ): TenorCategoriesBean

    /**
     * Only q must be supplied; it carries the partial text to complete.
     */
    @GET("/v2/autocomplete")
    suspend fun fetchAutocomplete(
        @Query("key") key: String = TenorDefaults.apiKey,
        @Query("q") q: String,
        @Query("locale") locale: String? = TenorDefaults.defaultLocale,
        @Query("country") country: String? = TenorDefaults.defaultCountry,
        @Query("country_code") countryCode: String? = TenorDefaults.defaultCountryCode,
        @Query("client_key") clientKey: String? = TenorDefaults.appPackageName,
    ): TenorSearchSuggestion

    /**
     * Shares the response type with autocomplete, so callers can handle both suggestion lists the
     * same way.
     */
    @GET("/v2/trending_terms")
    suspend fun fetchTrendingTerms(
        @Query("key") key: String = TenorDefaults.apiKey,
        @Query("locale") locale: String? = TenorDefaults.defaultLocale,
        @Query("country") country: String? = TenorDefaults.defaultCountry,
        @Query("country_code") countryCode: String? = TenorDefaults.defaultCountryCode,
        @Query("client_key") clientKey: String? = TenorDefaults.appPackageName,
    ): TenorSearchSuggestion

    /**
     * Defaults ask for 8 results with random set to true; a null pos and null searchfilter are
     * omitted from the request.
     */
    @GET("/v2/search")
    suspend fun search(
        @Query("q") q: String,
        @Query("key") key: String = TenorDefaults.apiKey,
        @Query("pos") pos: String? = null,
        @Query("limit") limit: Int? = 8,
        @Query("locale") locale: String? = TenorDefaults.defaultLocale,
        @Query("country") country: String? = TenorDefaults.defaultCountry,
        @Query("country_code") countryCode: String? = TenorDefaults.defaultCountryCode,
        @Query("client_key") clientKey: String? = TenorDefaults.appPackageName,
        @Query("random") random: Boolean = true,
        @Query("media_filter") mediaFilter: String? = TenorDefaults.defaultMediaFilter,
        @Query("searchfilter") searchFilter: String? = null,
    ): TenorSearchBean

    /**
     * Unlike search, limit defaults to null, so no limit parameter is sent and the server picks
     * the page size.
     */
    @GET("/v2/featured")
    suspend fun fetchTrending(
        @Query("key") key: String = TenorDefaults.apiKey,
        @Query("pos") pos: String? = null,
        @Query("limit") limit: Int? = null,
        @Query("locale") locale: String? = TenorDefaults.defaultLocale,
        @Query("country") country: String? = TenorDefaults.defaultCountry,
        @Query("country_code") countryCode: String? = TenorDefaults.defaultCountryCode,
        @Query("client_key") clientKey: String? = TenorDefaults.appPackageName,
        @Query("media_filter") mediaFilter: String? = TenorDefaults.defaultMediaFilter,
    ): TenorTrendingBean

    /**
     * Same path, parameters and defaults as fetchCategories, so both build identical requests.
     */
    @GET("/v2/categories")
    suspend fun fetchCategoriesAlt(
        @Query("key") key: String = TenorDefaults.apiKey,
        @Query("locale") locale: String? = TenorDefaults.defaultLocale,
        @Query("country") country: String? = TenorDefaults.defaultCountry,
        @Query("country_code") countryCode: String? = TenorDefaults.defaultCountryCode,
        @Query("client_key") clientKey: String? = TenorDefaults.appPackageName,
    ): TenorCategoriesBean

    /**
     * Mirrors fetchTrending on the same featured path with the same defaults.
     */
    @GET("/v2/featured")
    suspend fun fetchTrendingAlt(
        @Query("key") key: String = TenorDefaults.apiKey,
        @Query("pos") pos: String? = null,
        @Query("limit") limit: Int? = null,
        @Query("locale") locale: String? = TenorDefaults.defaultLocale,
        @Query("country") country: String? = TenorDefaults.defaultCountry,
        @Query("country_code") countryCode: String? = TenorDefaults.defaultCountryCode,
        @Query("client_key") clientKey: String? = TenorDefaults.appPackageName,
        @Query("media_filter") mediaFilter: String? = TenorDefaults.defaultMediaFilter,
    ): TenorTrendingBean

    /**
     * Mirrors fetchAutocomplete; q is still required.
     */
    @GET("/v2/autocomplete")
    suspend fun fetchAutocompleteAlt(
        @Query("key") key: String = TenorDefaults.apiKey,
        @Query("q") q: String,
        @Query("locale") locale: String? = TenorDefaults.defaultLocale,
        @Query("country") country: String? = TenorDefaults.defaultCountry,
        @Query("country_code") countryCode: String? = TenorDefaults.defaultCountryCode,
        @Query("client_key") clientKey: String? = TenorDefaults.appPackageName,
    ): TenorSearchSuggestion

    /**
     * Mirrors fetchTrendingTerms with identical parameters.
     */
    @GET("/v2/trending_terms")
    suspend fun fetchTrendingTermsAlt(
        @Query("key") key: String = TenorDefaults.apiKey,
        @Query("locale") locale: String? = TenorDefaults.defaultLocale,
        @Query("country") country: String? = TenorDefaults.defaultCountry,
        @Query("country_code") countryCode: String? = TenorDefaults.defaultCountryCode,
        @Query("client_key") clientKey: String? = TenorDefaults.appPackageName,
    ): TenorSearchSuggestion

    /**
     * Mirrors search, including the limit of 8 and random set to true.
     */
    @GET("/v2/search")
    suspend fun searchAlt(
        @Query("q") q: String,
        @Query("key") key: String = TenorDefaults.apiKey,
        @Query("pos") pos: String? = null,
        @Query("limit") limit: Int? = 8,
        @Query("locale") locale: String? = TenorDefaults.defaultLocale,
        @Query("country") country: String? = TenorDefaults.defaultCountry,
        @Query("country_code") countryCode: String? = TenorDefaults.defaultCountryCode,
        @Query("client_key") clientKey: String? = TenorDefaults.appPackageName,
        @Query("random") random: Boolean = true,
        @Query("media_filter") mediaFilter: String? = TenorDefaults.defaultMediaFilter,
        @Query("searchfilter") searchFilter: String? = null,
    ): TenorSearchBean

    // Default query values shared by the Tenor requests.
    companion object TenorDefaults {
        /**
         * Looked up on every access, so a changed config value reaches the next request; AppConfig
         * must already be registered with ServiceLocator before any endpoint runs.
         */
        val apiKey: String
            get() = ServiceLocator.getService(AppConfig::class.java).getTenorV2ApiKey()
        /**
         * Joins language and country with an underscore, e.g. language "en" and country "US" give
         * "en_US"; if either part is blank, e.g. "en" with country "", the result is null and the
         * locale parameter is not sent.
         */
        val defaultLocale: String?
            get() = if (Locale.getDefault().language.isNullOrBlank() || Locale.getDefault().country.isNullOrBlank()) null else "${Locale.getDefault().language}_${Locale.getDefault().country}"
        /**
         * Locale's country is an empty string rather than null when unset, so this yields "" and
         * the country parameter is still sent, with an empty value.
         */
        val defaultCountry: String?
            get() = Locale.getDefault().country
        /**
         * Repeats defaultCountry under the second parameter name country_code, so both always
         * carry the same value.
         */
        val defaultCountryCode: String?
            get() = defaultCountry
        /**
         * Comma-separated list naming two media formats for search and featured results.
         */
        val defaultMediaFilter: String
            get() = "gif,nanogif"
        /**
         * Sent as client_key; reads the package name through AppContext, which must be initialised
         * before the first request.
         */
        val appPackageName: String?
            get() = AppContext.get().packageName
    }
}
