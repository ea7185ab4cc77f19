/*
 * Retrofit endpoints for creating a short link and resolving a code. The leading slash makes each
 * path relative to the base URL's host root.
 */
package app.deeplink

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface DeepLinkService {

    @POST("/api/url")
    fun createUrl(@Body body: RequestBody): Call<ResponseBody>

    @GET("/api/code/{code}")
    fun resolve(@Path("code") code: String): Call<ResponseBody>

}
